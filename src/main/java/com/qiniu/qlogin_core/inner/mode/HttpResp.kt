/*
 * Mutable holder for one HTTP reply's fields, each starting zero or empty.
 */
package com.qiniu.qlogin_core.inner.mode

class HttpResp {
    var httpCode = 0
    var bzCode = 0
    var message = ""
    var requestID = ""
    var data = ""
}
