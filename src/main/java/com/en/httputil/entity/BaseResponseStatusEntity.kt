/*
 * Holds the result status of a network request, with errcode and message set only by the
 * constructors that take them.
 */
package com.en.httputil.entity

open class BaseResponseStatusEntity {
    //网络请求的状态
    var success: Boolean
    /**
     * Empty unless the three-argument constructor supplies a code.
     */
    var errcode: String = ""
    var message: String = ""

    constructor(success: Boolean) {
        this.success = success
    }

    constructor(success: Boolean, message: String) {
        this.success = success
        this.message = message
    }

    constructor(success: Boolean, message: String, errcode: String) {
        this.success = success
        this.errcode = errcode
        this.message = message
    }
}
