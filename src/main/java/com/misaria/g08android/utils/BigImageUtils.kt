/*
 * getOpenglRenderLimitValue caches the device's maximum texture side after the first call.
 * queryMaxTextureSize sets up a temporary EGL display, context and 1x1 pbuffer only to ask GLES20
 * for GL_MAX_TEXTURE_SIZE, then tears them down again. Every failure along the way returns 0,
 * which the getter replaces with 4096.
 */
package com.misaria.g08android.utils

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.GLES20

/** Largest texture side OpenGL renders; wider/taller images need tiling (scaled-down start). */
object BigImageUtils {
    private const val DEFAULT_LIMIT = 4096
    /**
     * 0 means not yet queried. After the first call the value is never 0 again, because a failed
     * query caches 4096.
     */
    private var limit = 0

    fun getOpenglRenderLimitValue(): Int {
        if (limit == 0) limit = queryMaxTextureSize().takeIf { it > 0 } ?: DEFAULT_LIMIT
        return limit
    }

    private fun queryMaxTextureSize(): Int {
        val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        val version = IntArray(2)
        // eglInitialize writes the EGL major and minor version into version[0] and version[1].
        if (display == null || display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) return 0
        try {
            val configs = arrayOfNulls<EGLConfig>(1)
            val count = IntArray(1)
            // Asks for an ES 2 capable config with pbuffer support, since there is no window to
            // render into.
            val attrs = intArrayOf(EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE)
            if (!EGL14.eglChooseConfig(display, attrs, 0, configs, 0, 1, count, 0) || count[0] == 0) return 0
            val context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0)
            val surface = EGL14.eglCreatePbufferSurface(display, configs[0], intArrayOf(EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE), 0)
            val size = IntArray(1)
            // glGetIntegerv needs a current context; if making it current fails, size stays 0 and
            // the caller falls back to 4096.
            if (EGL14.eglMakeCurrent(display, surface, surface, context)) {
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, size, 0)
                // Releases the context before the surface and context are destroyed.
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
            }
            EGL14.eglDestroySurface(display, surface)
            EGL14.eglDestroyContext(display, context)
            return size[0]
        } finally {
            // Runs on every path after a successful initialize, including the early return when no
            // config matches.
            EGL14.eglTerminate(display)
        }
    }
}
