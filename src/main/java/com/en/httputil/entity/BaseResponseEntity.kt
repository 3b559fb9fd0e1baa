/*
 * Generic response wrapper that adds a typed data payload to the success flag, message and error
 * code inherited from the status entity; data is always set by the constructors.
 */
package com.en.httputil.entity

open class BaseResponseEntity<T> : BaseResponseStatusEntity {

    var data: T

    constructor(success: Boolean, data: T) : super(success) {
        this.data = data
    }

    constructor(success: Boolean, message: String, data: T) : super(success, message) {
        this.data = data
    }

    constructor(success: Boolean, message: String, errcode: String, data: T) : super(success, message, errcode) {
        this.data = data
    }
}
