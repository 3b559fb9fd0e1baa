// Stand-in for the Aliyun one-click login SDK (not served here): keeps the look of an authorisation page it never shows.
package com.mobile.auth.gatewayauth;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

public class AuthUIConfig {
    public final Map<String, Object> values;

    AuthUIConfig(Map<String, Object> values) {
        this.values = values;
    }

    public static class Builder {
        private final Map<String, Object> v = new HashMap<>();

        private Builder put(String key, Object value) {
            v.put(key, value);
            return this;
        }

        public Builder setNavColor(int c) { return put("navColor", c); }
        public Builder setNavHidden(boolean b) { return put("navHidden", b); }
        public Builder setLogoImgDrawable(Drawable d) { return put("logoImg", d); }
        public Builder setSloganText(String s) { return put("sloganText", s); }
        public Builder setSloganTextSize(int n) { return put("sloganTextSize", n); }
        public Builder setLogBtnBackgroundDrawable(Drawable d) { return put("logBtnBackground", d); }
        public Builder setSwitchAccText(String s) { return put("switchAccText", s); }
        public Builder setSwitchAccTextColor(int c) { return put("switchAccTextColor", c); }
        public Builder setSwitchAccTextSize(int n) { return put("switchAccTextSize", n); }
        public Builder setVendorPrivacyPrefix(String s) { return put("vendorPrivacyPrefix", s); }
        public Builder setVendorPrivacySuffix(String s) { return put("vendorPrivacySuffix", s); }
        public Builder setPrivacyState(boolean b) { return put("privacyState", b); }
        public Builder setCheckboxHidden(boolean b) { return put("checkboxHidden", b); }
        public Builder setUncheckedImgDrawable(Drawable d) { return put("uncheckedImg", d); }
        public Builder setCheckedImgPath(String s) { return put("checkedImgPath", s); }
        public Builder setCheckedImgDrawable(Drawable d) { return put("checkedImg", d); }
        public Builder setLogBtnToastHidden(boolean b) { return put("logBtnToastHidden", b); }
        public Builder setPrivacyBefore(String s) { return put("privacyBefore", s); }
        public Builder setPrivacyTextSize(int n) { return put("privacyTextSize", n); }
        public Builder setPrivacyOffsetY_B(int n) { return put("privacyOffsetY_B", n); }
        public Builder setAppPrivacyColor(int base, int link) { put("appPrivacyColorBase", base); return put("appPrivacyColorLink", link); }

        public AuthUIConfig create() {
            return new AuthUIConfig(new HashMap<>(v));
        }
    }
}
