package app.helper;

/**
 * 授权页UI配置。Sizes are dp and text sizes sp unless noted; -1 means "not set" where the page or
 * LayoutHelper treats it so.
 */
public class AuthPageConfig {
    // 窗口
    public float dimAmount = -1f; // -1 keeps the window's dim
    public String enterAnim, exitAnim; // anim resource names, null = default transition
    public boolean fitsSystemWindows = true;
    public boolean finishOnBack = true;
    // The page's own box starts checked, because QuickLoginPage lays its own box over the page
    // and only then clicks the page's login button.
    public boolean defaultChecked = true;
    public String privacyToastText; // null = "请勾选协议"
    public int statusBarColor = 0xFFFFFFFF;
    public int privacyStatusBarColor = 0xFFFFFFFF;
    // 弹窗模式
    public boolean windowSizeEnabled;
    public int windowWidth, windowHeight, windowX, windowY;
    public boolean windowAlignBottom; // pins the dialog to the bottom
    // 协议
    public float privacyTextSize = 12f;
    public float lineSpacingAdd = -1f, lineSpacingMult = -1f;
    public int clauseColor = 0xFF3973FF; // link colour
    public int privacyTextColor = 0xFF666666; // text colour
    public int privacyMarginTop = -1;
    public int privacyMarginBottom = 30;
    public int privacyMarginLeft = -1;
    public int privacyTextWidth = -1; // -1 = wrap
    public boolean clausePageEnabled = true;
    // 复选框
    public int paddingLeft, paddingTop, paddingRight, paddingBottom;
    public int checkboxRowX = -1; // dx of the checkbox row
    public int checkboxRowY = -1; // dy of the checkbox row
    public int checkboxWidth = 15, checkboxHeight = 15;
    // 标题栏
    public int titleBarColor = 0xFFFFFFFF;
    public boolean titleBarTransparent;
    public String titleText = "";
    public int titleTextColor = 0xFF333333;
    public float titleTextSize = 17f;
    // back: top margin (-1 = centred), right margin (-1 = at the left), image width, image height
    public int backMarginTop = -1, backMarginRight = -1, backWidth = 25, backHeight = 25;
    // Top offsets are dp from the top of the page body and leave room for the 48 dp title bar.
    // logo, phone: left (-1 = centred), top, bottom offset (-1 = from the top), width, height
    public int logoX = -1, logoY = 80, logoMarginBottom = -1, logoWidth = 70, logoHeight = 70;
    public int phoneX = -1, phoneY = 170, phoneMarginBottom = -1, phoneWidth = -1, phoneHeight = -1;
    public int phoneTextColor = 0xFF333333;
    public float phoneTextSize = 24f;
    // 登录按钮: left, top, bottom offset, width (-1 = full width less 47 dp each side), height
    public int loginLeft = -1, loginTop = 240, loginMarginBottom = -1, loginWidth = -1, loginHeight = 45;
    public String loginText = "本机号码一键登录";
    public int loginTextColor = 0xFFFFFFFF;
    public float loginTextSize = 16f;
    public int loginBackgroundColor = 0xFF3973FF; // -1 keeps the layout background
    // identify, slogan: left (-1 = centred), top, bottom offset (-1 = from the top)
    public int identifyLeft = -1, identifyTop = 210, identifyMarginBottom = -1;
    public int identifyTextColor = 0xFF999999;
    public float identifyTextSize = 12f;
    public int sloganLeft = -1, sloganTop = 300, sloganMarginBottom = -1;
    public int sloganTextColor = 0xFF999999;
    public float sloganTextSize = 12f;
    public boolean sloganHidden;

    /**
     * 由 OneKeyLoginImpl 按 QUIConfig 填写
     */
    public static class UiConfigBuilder {
        public float dimAmount = -1f;
        public boolean dialogMode;
        public int dialogWidth, dialogHeight, dialogX, dialogY;
        public boolean dialogBottom;
        public String actInAnim, actOutAnim;
        public boolean quiEnabled;
    }

    public AuthPageConfig(UiConfigBuilder builder) {
        dimAmount = builder.dimAmount;
        windowSizeEnabled = builder.dialogMode;
        windowWidth = builder.dialogWidth;
        windowHeight = builder.dialogHeight;
        windowX = builder.dialogX;
        windowY = builder.dialogY;
        windowAlignBottom = builder.dialogBottom;
        enterAnim = builder.actInAnim;
        exitAnim = builder.actOutAnim;
    }

    /**
     * Drops the texts and animation names; the numbers stay as they are.
     */
    public void release() {
        enterAnim = null;
        exitAnim = null;
        privacyToastText = null;
        titleText = null;
        loginText = null;
    }

    @Override
    public String toString() {
        return "AuthPageConfig{" +
                "dimAmount=" + dimAmount +
                ", windowSizeEnabled=" + windowSizeEnabled +
                ", windowWidth=" + windowWidth +
                ", windowHeight=" + windowHeight +
                ", windowX=" + windowX +
                ", windowY=" + windowY +
                ", windowAlignBottom=" + windowAlignBottom +
                ", enterAnim=" + enterAnim +
                ", exitAnim=" + exitAnim +
                ", defaultChecked=" + defaultChecked +
                '}';
    }
}
