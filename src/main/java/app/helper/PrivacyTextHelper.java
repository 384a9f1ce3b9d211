/*
 * Builds a consent sentence for a login authorization page from up to four agreement names, makes
 * each name a tappable link, and positions the view that holds it. setupPrivacyText stores the
 * context and page config in static fields, assembles privacyText from prefixes and clause names,
 * attaches one ClickableSpan per present agreement, calls adjustViewLayout on the container, and
 * puts the result on the TextView. A later tap goes through onClauseClicked, which reads the
 * static pageConfig and appContext, so setupPrivacyText must run first. Each new call overwrites
 * this shared state for every link already shown.
 */
package app.helper;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.config.SdkConfig;
import app.support.ErrorMessages;
import app.support.LogUtil;
import app.support.MessageResolver;
import app.support.SystemUtils;
import app.support.ToastUtils;

/**
 * 设置协议
 */
public class PrivacyTextHelper
{
    /**
     * 隐私协议2文本内容
     */
    public static String clause2Text;

    /**
     * 隐私协议1文本内容
     */
    public static String clause1Text;

    /**
     * 隐私协议3文本内容
     */
    public static String clause3Text;

    /**
     * 处理隐私协议文本
     */
    public static String privacyText;

    /**
     * 协议Spannablestring
     */
    public static SpannableStringBuilder spanBuilder;

    /**
     * 上下文
     */
    public static Context appContext;

    /**
     * 配置页面ui的bean类
     */
    public static AuthPageConfig pageConfig;

    /**
     * 设置协议文本并监听
     * @param authPageConfig 配置文件
     * @param context 上下文
     * @param textView 设置文本view
     * @param name 协议名称
     * @param url  协议链接url
     */
    public static void setupPrivacyText(final AuthPageConfig authPageConfig, Context context, TextView textView,
                                        final String name,
                                        final String clause1Name,
                                        final String clause2Name,
                                        final String clause3Name,
                                        final String url,
                                        final String clause1Url,
                                        final String clause2Url,
                                        final String clause3Url,final int protocolColor, final int normalTextColor,
                                        View dialogView, int marginTop, int marginBottom, int marginLeft, final String appName) {
        // Kept in statics because the span click handlers reach the context and config only
        // through onClauseClicked; a later call replaces both for links created earlier.
        appContext = context;
        pageConfig = authPageConfig;
        // The prefixes and suffix start as null and are filled only inside the branch below, so
        // their final values depend on what MessageResolver.isEmpty returns for null.
        String agreePrefix = null;
        String clause1Prefix = null;
        String clause2Prefix = null;
        String clause3Prefix = null;
        String authSuffix = null;
        try {
            // If authPageConfig is null, getClass throws NullPointerException here; the outer
            // catch absorbs it, so no spans are built, no layout change happens and the TextView
            // keeps its previous text.
            authPageConfig.getClass();
            if (MessageResolver.isEmpty(null) && MessageResolver.isEmpty(null) && MessageResolver.isEmpty(null)
                    && MessageResolver.isEmpty(null) && MessageResolver.isEmpty(null)) {
                clause1Prefix = "和";
                clause2Prefix = "、";
                clause3Prefix = "、";
                agreePrefix = "同意";
                // The sentence ends with the host app's name, obtained from SystemUtils through
                // the context.
                authSuffix = "并授权" + SystemUtils.getAppName(context) + "获取本机号码";

            }
            // Each optional clause adds its separator plus the name wrapped in 《》, or an empty
            // string when the name is empty, so a missing clause adds no text and later gets no
            // span.
            clause1Text = (MessageResolver.isNotEmpty(clause1Name) ? (clause1Prefix + "《" + clause1Name + "》") : "");
            clause2Text = (MessageResolver.isNotEmpty(clause2Name) ? (clause2Prefix + "《" + clause2Name + "》") : "");
            clause3Text = (MessageResolver.isNotEmpty(clause3Name) ? (clause3Prefix + "《" + clause3Name + "》") : "");
            // Example: name 用户协议, clause1Name 隐私政策 and the other two names empty give
            // 同意《用户协议》和《隐私政策》 followed by the authorization suffix.
            privacyText = (agreePrefix + "《" + name + "》" + clause1Text + clause2Text + clause3Text + authSuffix);

            // A fresh builder replaces the shared field on every call; the finally block empties
            // it again once the TextView has been given the text.
            spanBuilder = new SpannableStringBuilder();
            spanBuilder.append(privacyText);

            // Span for the main agreement: a tap passes url and name with status 0, while
            // clickableSpan2 to clickableSpan4 pass statuses 1 to 3 for the three clauses; any
            // exception is printed and logged rather than thrown.
            ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        onClauseClicked(url, name, 1,0);

                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.logWarn("ExceptionShanYanTask", "clickableSpan1 Exception_e=", e);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Runs each time the link is drawn: it drops the underline, paints the link in
                    // protocolColor and removes any shadow; a failure only prints the stack trace,
                    // leaving the default link style.
                    try {
                        if (authPageConfig != null) {
                            authPageConfig.getClass();
                        }

                        ds.setUnderlineText(false); //设置不带下划线
                        ds.setColor(protocolColor); //设置协议字体颜色
                        ds.clearShadowLayer();  //消除阴影

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            ClickableSpan clickableSpan2 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        authPageConfig.getClass();
                        onClauseClicked(clause1Url, clause1Name, 1,1);

                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.logWarn("ExceptionShanYanTask", "clickableSpan2 Exception_e=", e);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    try {
                        if (authPageConfig != null) {
                            authPageConfig.getClass();
                        }

                        ds.setUnderlineText(false); //设置不带下划线
                        ds.setColor(protocolColor); //设置协议字体颜色
                        ds.clearShadowLayer();  //消除阴影

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            ClickableSpan clickableSpan3 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        authPageConfig.getClass();
                        onClauseClicked(clause2Url, clause2Name, 1,2);

                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.logWarn("ExceptionShanYanTask", "clickableSpan3 Exception_e=", e);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    try {
                        if (authPageConfig != null) {
                            authPageConfig.getClass();
                        }

                        ds.setUnderlineText(false); //设置不带下划线
                        ds.setColor(protocolColor); //设置协议字体颜色
                        ds.clearShadowLayer();  //消除阴影

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            ClickableSpan clickableSpan4 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        authPageConfig.getClass();
                        onClauseClicked(clause3Url, clause3Name, 1,3);

                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.logWarn("ExceptionShanYanTask", "clickableSpan4 Exception_e=", e);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    try {
                        if (authPageConfig != null) {
                            authPageConfig.getClass();
                        }

                        ds.setUnderlineText(false); //设置不带下划线
                        ds.setColor(protocolColor); //设置协议字体颜色
                        ds.clearShadowLayer();  //消除阴影

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // The main name is looked up in the assembled text, and the start moves back one
            // character to take in the opening 《; the end adds two for both brackets. For
            // 同意《用户协议》, indexOf returns 3, so the span runs from 2 up to 8 exclusive, covering
            // 《用户协议》.
            int protocolStartIndex = privacyText.indexOf(name) - 1;
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the link.
            spanBuilder.setSpan(clickableSpan1, protocolStartIndex, (protocolStartIndex + name.length() + 2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Only clauses with non-empty text get a span; after the assignments above the clause
            // text is never null, so the length test is what decides.
            if ((clause1Text != null) && (clause1Text.length() > 0)) {
                // The clause name is searched from the last character of the main name onward, so
                // text in the leading part of the sentence is not matched.
                spanBuilder.setSpan(clickableSpan2, privacyText.indexOf(clause1Name, protocolStartIndex + name.length()),
                        privacyText.indexOf(clause1Name, protocolStartIndex + name.length()) + clause1Name.length() + 2,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if ((clause2Text != null) && (clause2Text.length() > 0)) {
                spanBuilder.setSpan(clickableSpan3, privacyText.indexOf(clause2Name, protocolStartIndex + name.length()),
                        privacyText.indexOf(clause2Name, protocolStartIndex + name.length()) + clause2Name.length() + 2,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if ((clause3Text != null) && (clause3Text.length() > 0)) {
                spanBuilder.setSpan(clickableSpan4, privacyText.indexOf(clause3Name, protocolStartIndex + name.length()),
                        privacyText.indexOf(clause3Name, protocolStartIndex + name.length()) + clause3Name.length() + 2,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // The container is positioned before the text is set; adjustViewLayout reads
            // dialogView's existing layout params, so the view must already have them.
            adjustViewLayout(context, dialogView, marginTop, marginBottom, marginLeft, authPageConfig);

            // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the links
            // are only coloured. The transparent highlight stops a coloured background appearing
            // on the pressed link, and normalTextColor applies to all text outside the spans.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setTextColor(normalTextColor);
            textView.setHighlightColor(Color.TRANSPARENT);
            textView.setGravity(Gravity.CENTER);
            textView.setText(spanBuilder);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, emptying the shared builder's text and spans so
            // the static field does not keep them after the call.
            if (spanBuilder != null) {
                spanBuilder.clear();
                spanBuilder.clearSpans();
            }
        }
    }

    /**
     * 调整虚拟view布局
     *
     * @param context      上下文
     * @param view         虚拟view
     * @param marginTop    顶部外边距
     * @param marginBottom 底部外边距
     * @param marginLeft   左侧外边距
     */
    public static void adjustViewLayout(Context context, View view, float marginTop, float marginBottom, float marginLeft,
                                  AuthPageConfig authPageConfig) {
        // Width and height are forced to WRAP_CONTENT on the existing params before they are
        // copied, so the new params start from wrap-content size.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(layoutParams);
        // A value of -1 means the margin is unset; all three conversions run anyway, but an unset
        // value's result is never used below.
        int topMargin = dpToPx(context, marginTop);
        int bottomMargin = dpToPx(context, marginBottom);
        int leftMargin = dpToPx(context, marginLeft);

        // An unset marginTop anchors the view to the parent's bottom with marginBottom as its
        // bottom margin; a set marginTop anchors it to the top with no bottom margin. These top
        // and bottom margins carry into the RelativeLayout params, while left and right are
        // overwritten there.
        if ((marginLeft == -1.0D) && (marginTop == -1.0D)) {
            marginLayoutParams.setMargins(0, 0, 0, bottomMargin);
        } else if ((marginLeft != -1.0D) && (marginTop == -1.0D)) {
            marginLayoutParams.setMargins(leftMargin, 0, 0, bottomMargin);
        } else if ((marginLeft == -1.0D) && (marginTop != -1.0D)) {
            marginLayoutParams.setMargins(0, topMargin, 0, 0);
        } else if ((marginLeft != -1.0D) && (marginTop != -1.0D)) {
            marginLayoutParams.setMargins(leftMargin, topMargin, 0, 0);
        }
        // An unset left centers the view with 40 dp left and 60 dp right margins. A set left pins
        // it left with marginLeft on both sides.
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(marginLayoutParams);
        if ((marginLeft == -1.0D) && (marginTop == -1.0D)) {
            relativeLayoutParams.leftMargin = ToastUtils.dpToPx(context, 40.0F);
            relativeLayoutParams.rightMargin = ToastUtils.dpToPx(context, 60.0F);
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if ((marginLeft != -1.0D) && (marginTop == -1.0D)) {
            relativeLayoutParams.leftMargin = ToastUtils.dpToPx(context, marginLeft);
            relativeLayoutParams.rightMargin = ToastUtils.dpToPx(context, marginLeft);
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if ((marginLeft == -1.0D) && (marginTop != -1.0D)) {
            relativeLayoutParams.leftMargin = ToastUtils.dpToPx(context, 40.0F);
            relativeLayoutParams.rightMargin = ToastUtils.dpToPx(context, 60.0F);
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if ((marginLeft != -1.0D) && (marginTop != -1.0D)) {
            relativeLayoutParams.leftMargin = ToastUtils.dpToPx(context, marginLeft);
            relativeLayoutParams.rightMargin = ToastUtils.dpToPx(context, marginLeft);
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        // A privacyTextWidth of -1 keeps the wrap-content width; any other value is converted from
        // dp and fixes the width.
        int privacyTextWidth = authPageConfig.privacyTextWidth;
        if (privacyTextWidth != -1) {
            relativeLayoutParams.width = ToastUtils.dpToPx(context, privacyTextWidth);
        }
        view.setLayoutParams(relativeLayoutParams);
    }

    /**
     * dp转换为px
     *
     * @param context 上下文
     * @param dpValue dp值         *这里的dp应该和布局中的dp值保持一致
     * @return dp值 * 屏幕密度 + 0.5
     */
    public static int dpToPx(Context context, float dpValue) {
        // density is the display's pixels-per-dp factor; adding 0.5 before the int cast rounds
        // non-negative results half up, e.g. 10 dp at density 2.75 gives 27.5 + 0.5 = 28. Negative
        // results are truncated toward zero, so -1 dp at density 2 gives -1.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 协议点击事件
     *  @param url 协议跳转url
     * @param name 协议名称
     */
    public static void onClauseClicked(String url, String name, int page, int status) {
        int counter = SdkConfig.counter;
        // Depends on the static pageConfig and appContext set by setupPrivacyText; before that
        // call pageConfig is null and this throws NullPointerException, which the span's onClick
        // catch logs. Only when clausePageEnabled is true does a tap open the clause page with the
        // given url and name; otherwise nothing happens.
        if (pageConfig.clausePageEnabled) {
            ErrorMessages.openClausePage(appContext, url, name);
        }
    }
}
