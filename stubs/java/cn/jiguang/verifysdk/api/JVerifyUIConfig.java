// Stand-in for the operator one-tap sign-in SDK (not served here): the look of its auth page. The
// stand-in shows no page, so the Builder only keeps what it is given.
package cn.jiguang.verifysdk.api;

import android.view.View;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class JVerifyUIConfig {
    private final Map<String, Object> settings;

    private JVerifyUIConfig(Map<String, Object> settings) {
        this.settings = settings;
    }

    public static class Builder {
        private final Map<String, Object> settings = new LinkedHashMap<>();

        private Builder keep(String name, Object... values) {
            settings.put(name, values.length == 1 ? values[0] : Arrays.asList(values));
            return this;
        }

        public Builder setSloganTextColor(int color) { return keep("sloganTextColor", color); }
        public Builder setLogoOffsetY(int offsetY) { return keep("logoOffsetY", offsetY); }
        public Builder setNumFieldOffsetY(int offsetY) { return keep("numFieldOffsetY", offsetY); }
        public Builder setPrivacyState(boolean checked) { return keep("privacyState", checked); }
        public Builder setLogoImgPath(String path) { return keep("logoImgPath", path); }
        public Builder setNavTransparent(boolean transparent) { return keep("navTransparent", transparent); }
        public Builder setNavReturnImgPath(String path) { return keep("navReturnImgPath", path); }
        public Builder setCheckedImgPath(String path) { return keep("checkedImgPath", path); }
        public Builder setNumberColor(int color) { return keep("numberColor", color); }
        public Builder setLogBtnImgPath(String path) { return keep("logBtnImgPath", path); }
        public Builder setLogBtnTextColor(int color) { return keep("logBtnTextColor", color); }
        public Builder setLogBtnText(String text) { return keep("logBtnText", text); }
        public Builder setLogBtnOffsetY(int offsetY) { return keep("logBtnOffsetY", offsetY); }
        public Builder setLogBtnWidth(int width) { return keep("logBtnWidth", width); }
        public Builder setLogBtnHeight(int height) { return keep("logBtnHeight", height); }
        public Builder setAppPrivacyColor(int baseColor, int linkColor) { return keep("appPrivacyColor", baseColor, linkColor); }
        public Builder setAppPrivacyOne(String name, String url) { return keep("appPrivacyOne", name, url); }
        public Builder setAppPrivacyTwo(String name, String url) { return keep("appPrivacyTwo", name, url); }
        public Builder setPrivacyText(String before, String after) { return keep("privacyText", before, after); }
        public Builder setPrivacyCheckboxHidden(boolean hidden) { return keep("privacyCheckboxHidden", hidden); }
        public Builder setPrivacyTextCenterGravity(boolean center) { return keep("privacyTextCenterGravity", center); }
        public Builder setPrivacyTextSize(int size) { return keep("privacyTextSize", size); }

        public Builder addCustomView(View view, boolean finishFlag, JVerifyUIClickCallback callback) {
            return keep("customView", view, finishFlag, callback);
        }

        /**
         * build copies the kept settings into a map that nothing here reads, and
         * setCustomUIWithConfig only stores the result; in the real SDK this config styles the
         * one-tap auth page.
         */
        public JVerifyUIConfig build() {
            return new JVerifyUIConfig(new LinkedHashMap<>(settings));
        }
    }
}
