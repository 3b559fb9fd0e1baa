/*
 * Holds one shared string constant, IMAGE_PATH, in a singleton object.
 */
package com.en.libcommon.commonkey

object ImageKey {
    const val IMAGE_PATH = "http"
}
