// Stand-in for the CMCC number-login SDK's auth page theme (not the real SDK): the page's
// opening and closing animations, whether its privacy box starts checked, its login-click
// listener and the page class that loginAuth starts.
package com.cmic.gen.sdk.view;

public class GenAuthThemeConfig {
    final String actIn;
    final String actOut;
    final String closeIn;
    final String closeOut;
    final boolean privacyState;
    final GenLoginClickListener loginClickListener;
    /** Class name of the page GenAuthnHelper.loginAuth starts. */
    public final String authPageActivity;

    GenAuthThemeConfig(Builder builder) {
        actIn = builder.actIn;
        actOut = builder.actOut;
        closeIn = builder.closeIn;
        closeOut = builder.closeOut;
        privacyState = builder.privacyState;
        loginClickListener = builder.loginClickListener;
        authPageActivity = builder.authPageActivity;
    }

    public static class Builder {
        private String actIn;
        private String actOut;
        private String closeIn;
        private String closeOut;
        private boolean privacyState;
        private GenLoginClickListener loginClickListener;
        private String authPageActivity = "com.cmic.gen.sdk.view.GenLoginAuthActivity";

        /** Names of the anim resources the page opens with. */
        public Builder setAuthPageActIn(String actIn, String actOut) {
            this.actIn = actIn;
            this.actOut = actOut;
            return this;
        }

        /** Names of the anim resources the page closes with. */
        public Builder setAuthPageActOut(String closeIn, String closeOut) {
            this.closeIn = closeIn;
            this.closeOut = closeOut;
            return this;
        }

        public Builder setPrivacyState(boolean checked) {
            this.privacyState = checked;
            return this;
        }

        public Builder setLogBtnClickListener(GenLoginClickListener listener) {
            this.loginClickListener = listener;
            return this;
        }

        public Builder setAuthPageActivity(String className) {
            this.authPageActivity = className;
            return this;
        }

        public GenAuthThemeConfig build() {
            return new GenAuthThemeConfig(this);
        }
    }
}
