/*
 * Carries the HTTP status and business code of a rejected request.
 */
package com.qiniu.qlogin_core.inner.http

class NetBzException : RuntimeException {
    private constructor() : super()
    constructor(detailMessage: String?) : super(detailMessage)

    var bzCode = 0

    var httpCode = 0
}
