package com.xx.baseuilibrary.util;

import android.content.res.Resources;

public class FontCompatUtils {
    /**
     * The font scale the system is set to (1 = normal size).
     */
    public static float getFontScalePercent() {
        return Resources.getSystem().getConfiguration().fontScale;
    }
}
