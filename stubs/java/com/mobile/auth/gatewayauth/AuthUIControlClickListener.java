// Stand-in for the Aliyun one-click login SDK (not served here): clicks on the authorisation page (code, context, JSON).
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonObj);
}
