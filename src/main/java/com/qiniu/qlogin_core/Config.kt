package com.qiniu.qlogin_core

/**
 * 持有当前认证界面的UI设置配置类
 */
var qUIConfig: QUIConfig? = null

/**
 * 隐私协议页面，设置勾选框的值
 */
var setPrivacyCheckBoxCall: ((Boolean) -> Unit)? = null

/**
 * 关闭认证页面的相关操作
 */
var closeActivityCall: (() -> Unit)? = null
