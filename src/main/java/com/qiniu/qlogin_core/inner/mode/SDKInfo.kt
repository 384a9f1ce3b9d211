package com.qiniu.qlogin_core.inner.mode

/**
 * One provider entry of the init response.
 */
class SDKInfo {
    var provider = ""
    var app_id = ""
    var app_key = ""
    var current = false
}
