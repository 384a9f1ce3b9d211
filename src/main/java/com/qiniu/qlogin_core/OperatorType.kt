package com.qiniu.qlogin_core

/**
 * 运营商相关信息的枚举
 */
internal enum class OperatorType(val privacyURL : String, val privacyName : String, val identifyTip: String) {
     /**
     * 中国移动
     */
     CMCC("http://wap.cmpassport.com/resources/html/contract.html", "《中国移动认证服务条款》", "中国移动提供认证服务"),
     /**
     * 中国联通
     */
     CUCC("https://ms.zzx9.cn/html/oauth/protocol2.html", "《中国联通服务与隐私协议条款》", "中国联通提供认证服务"),
     /**
     * 中国电信
     */
     CTCC("https://e.189.cn/sdk/agreement/detail.do?hidetop=true", "《天翼服务及隐私协议 》", "中国电信提供认证服务"),
    /**
     * 未知
     */
    UNKNOWN_OPERATOR("", "", "")
}
