/*
 * Converts dp settings into Android layout parameters and window attributes, and tints the system
 * bars from an AuthPageConfig. Each RelativeLayout helper reads the view's current params, forces
 * a base size, builds MarginLayoutParams whose margins depend on which arguments equal -1, and
 * wraps them in fresh RelativeLayout.LayoutParams. It then adds alignment rules chosen by the same
 * case and sets the result back, so the view must already have layout params, and the rules only
 * act inside a RelativeLayout parent. Every dp argument goes through ToastUtils.dpToPx. The two
 * tint methods differ only in which colour field they read, and each falls back to
 * setTransparentStatusBar when an exception occurs.
 */
package app.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import app.support.LogUtil;
import app.support.ToastUtils;

/**
 * Holds no fields and has only static methods, so calls share nothing but the views and windows
 * passed in.
 */
public class LayoutHelper {
    /**
     * Any exception is printed and swallowed; a view with no layout params throws at the first
     * read, before anything is changed, so its size stays as it was.
     */
    public static void setViewSize(Context context,View view,int width,int height){
        try {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = ToastUtils.dpToPx(context,height);
            layoutParams.width = ToastUtils.dpToPx(context,width);
            // The same params object is set back because setLayoutParams is what makes the view
            // request a new layout.
            view.setLayoutParams(layoutParams);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    // A value of -1 means "not set" for every dp argument.
    public static void applyFullWidthRelativeLayout(Context context, View view, int marginLeft, int marginTop, int marginBottom, int width,int height) {
        // The view's current params object is changed in place before it is copied, so it must be
        // non-null; this method catches nothing, unlike setViewSize.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

        // The copy carries over only width and height, and the four branches below cover every
        // case, so exactly one of them writes all four margins.
        ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(params);
        // All three pixel values are computed even when their argument is -1; only the ones the
        // chosen case needs are used.
        int topPx = ToastUtils.dpToPx(context, marginTop);
        int leftPx = ToastUtils.dpToPx(context, marginLeft);
        int bottomPx = ToastUtils.dpToPx(context, marginBottom);
        // marginLeft == -1 centres horizontally, and marginBottom != -1 anchors to the bottom and
        // ignores marginTop.
        if (marginLeft == -1 && marginBottom == -1) {
            // Example: marginLeft -1, marginTop 20 and marginBottom -1 give a 20 dp top margin,
            // with the rules below aligning the view to the parent top and centring it
            // horizontally.
            marginParams.setMargins(0, topPx, 0, 0);
        } else if (marginLeft == -1 && marginBottom != -1) {
            marginParams.setMargins(0, 0, 0, bottomPx);
        } else if (marginLeft != -1 && marginBottom == -1) {
            marginParams.setMargins(leftPx, topPx, 0, 0);
        } else if (marginLeft != -1 && marginBottom != -1) {
            marginParams.setMargins(leftPx, 0, 0, bottomPx);
        }
        // Params built from MarginLayoutParams start with no rules, so placement comes only from
        // the rules added below.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
        // A height of -1 keeps the WRAP_CONTENT height set above.
        if (height != -1) {
            layoutParams.height = ToastUtils.dpToPx(context, height);
        }
        // When width is -1 the view fills the parent less 47 dp on each side, and this overwrites
        // any left margin taken from marginLeft.
        if (width == -1) {
            layoutParams.leftMargin = ToastUtils.dpToPx(context, 47.0F);
            layoutParams.rightMargin = ToastUtils.dpToPx(context, 47.0F);
        } else {
            // A fixed width keeps whatever margins the cases above chose, with no right margin.
            layoutParams.width = ToastUtils.dpToPx(context, width);
        }
        // The rules mirror the margin cases, so a bottom margin pairs with ALIGN_PARENT_BOTTOM and
        // a left margin with ALIGN_PARENT_LEFT, and each margin is measured from the edge the view
        // is aligned to.
        if (marginLeft == -1 && marginBottom == -1) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if (marginLeft == -1 && marginBottom != -1) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if (marginLeft != -1 && marginBottom == -1) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (marginLeft != -1 && marginBottom != -1) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        view.setLayoutParams(layoutParams);
    }

    /**
     * Uses the same margin and rule cases as the full-width variant, but with WRAP_CONTENT on both
     * axes; for example, marginLeft 16, marginTop -1 and marginBottom 24 put the view 16 dp from
     * the left and 24 dp from the bottom of the parent.
     */
    public static void applyWrapRelativeLayout(Context context, View view, int marginLeft, int marginTop, int marginBottom, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

        ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(params);
        int topPx = ToastUtils.dpToPx(context, marginTop);
        int leftPx = ToastUtils.dpToPx(context, marginLeft);
        int bottomPx = ToastUtils.dpToPx(context, marginBottom);
        if (marginLeft == -1 && marginBottom == -1) {
            marginParams.setMargins(0, topPx, 0, 0);
        } else if (marginLeft == -1 && marginBottom != -1) {
            marginParams.setMargins(0, 0, 0, bottomPx);
        } else if (marginLeft != -1 && marginBottom == -1) {
            marginParams.setMargins(leftPx, topPx, 0, 0);
        } else if (marginLeft != -1 && marginBottom != -1) {
            marginParams.setMargins(leftPx, 0, 0, bottomPx);
        }
        // The new params start without rules, so any alignment the view had before is not carried
        // over.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
        if (height != -1) {
            layoutParams.height = ToastUtils.dpToPx(context, height);
        }
        // Unlike the full-width variant, width == -1 leaves the width at WRAP_CONTENT with no
        // side margins.
        if (width != -1) {
            layoutParams.width = ToastUtils.dpToPx(context, width);
        }
        if (marginLeft == -1 && marginBottom == -1) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if (marginLeft == -1 && marginBottom != -1) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if (marginLeft != -1 && marginBottom == -1) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (marginLeft != -1 && marginBottom != -1) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        view.setLayoutParams(layoutParams);
    }

    /**
     * Positions a container and resizes a separate ImageView in one call; the container keeps
     * WRAP_CONTENT on both axes, while imageWidth and imageHeight apply only to imageView.
     */
    public static void applyImageRelativeLayout(Context context, View view, int marginLeft, int marginTop, int marginRight, int imageWidth, int imageHeight, ImageView imageView) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

        ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(params);
        int topPx = ToastUtils.dpToPx(context, marginTop);
        int leftPx = ToastUtils.dpToPx(context, marginLeft);
        int rightPx = ToastUtils.dpToPx(context, marginRight);
        // This variant keys on marginTop rather than marginLeft, and has a right margin instead of
        // a bottom one: marginTop == -1 centres vertically, and marginRight != -1 aligns right.
        if (marginTop == -1 && marginRight == -1) {
            // Example: marginTop -1, marginRight -1 and marginLeft 12 give a 12 dp left margin,
            // and the rules below place the view at the parent's left edge, centred vertically.
            marginParams.setMargins(leftPx, 0, 0, 0);
        } else if (marginTop == -1 && marginRight != -1) {
            // Whenever marginRight is set, here and in the last case, marginLeft is dropped.
            marginParams.setMargins(0, 0, rightPx, 0);
        } else if (marginTop != -1 && marginRight == -1) {
            marginParams.setMargins(leftPx, topPx, 0, 0);
        } else if (marginTop != -1 && marginRight != -1) {
            marginParams.setMargins(0, topPx, rightPx, 0);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
        // imageWidth and imageHeight size the image, not the view, and -1 falls back to
        // WRAP_CONTENT on each axis.
        ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
        if (imageHeight != -1) {
            // Both image axes are written explicitly, so -1 resets an earlier fixed size to
            // WRAP_CONTENT rather than keeping it.
            imageParams.height = ToastUtils.dpToPx(context, imageHeight);
        } else {
            imageParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        }

        if (imageWidth == -1) {
            imageParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        } else {
            imageParams.width = ToastUtils.dpToPx(context, imageWidth);
        }
        // imageView must already have layout params, since nothing in this method catches the
        // resulting exception.
        imageView.setLayoutParams(imageParams);

        if (marginTop == -1 && marginRight == -1) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        } else if (marginTop == -1 && marginRight != -1) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        } else if (marginTop != -1 && marginRight == -1) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (marginTop != -1 && marginRight != -1) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        view.setLayoutParams(layoutParams);
    }

    /**
     * Placement follows the same four cases as applyWrapRelativeLayout but sets no size.
     */
    public static void applyMarginLayout(Context context, View view, int marginLeft, int marginTop, int marginBottom) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

        // getLayoutParams returns the object just set to WRAP_CONTENT above, so the copy starts
        // from that size.
        ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        int topPx = ToastUtils.dpToPx(context, marginTop);
        int leftPx = ToastUtils.dpToPx(context, marginLeft);
        int bottomPx = ToastUtils.dpToPx(context, marginBottom);
        if (marginLeft == -1 && marginBottom == -1) {
            marginParams.setMargins(0, topPx, 0, 0);
        } else if (marginLeft == -1 && marginBottom != -1) {
            marginParams.setMargins(0, 0, 0, bottomPx);
        } else if (marginLeft != -1 && marginBottom == -1) {
            marginParams.setMargins(leftPx, topPx, 0, 0);
        } else if (marginLeft != -1 && marginBottom != -1) {
            marginParams.setMargins(leftPx, 0, 0, bottomPx);
        }
        // Unlike the other placement helpers, nothing here overrides the WRAP_CONTENT size before
        // the rules are added.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
        if (marginLeft == -1 && marginBottom == -1) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if (marginLeft == -1 && marginBottom != -1) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if (marginLeft != -1 && marginBottom == -1) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (marginLeft != -1 && marginBottom != -1) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        view.setLayoutParams(layoutParams);
    }

    /**
     * Pads the layout and offsets it with margins so that its content, not its outer edge, lands
     * dx and dy from the parent's left and top; -1 for either means no offset on that axis.
     */
    public static void applyPaddingAndMargins(Context context, RelativeLayout layout, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, int dx, int dy) {
        try {
            // The cast fails if the layout's parent does not use RelativeLayout params, and null
            // params fail at the copy below; both happen before setPadding, so the catch leaves
            // the layout untouched.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();

            // Only width and height survive this copy; the margins are replaced below, and the
            // earlier rules are not carried into the new params.
            ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(layoutParams);
            int paddingLeftPx = ToastUtils.dpToPx(context, paddingLeft);
            int paddingTopPx = ToastUtils.dpToPx(context, paddingTop);
            int paddingRightPx = ToastUtils.dpToPx(context, paddingRight);
            int paddingBottomPx = ToastUtils.dpToPx(context, paddingBottom);
            int dxPx = ToastUtils.dpToPx(context, dx);
            int dyPx = ToastUtils.dpToPx(context, dy);

            // Padding is applied even when dx and dy are both -1; in that case the margins are
            // zero and the content sits inset by the padding.
            layout.setPadding(paddingLeftPx, paddingTopPx, paddingRightPx, paddingBottomPx);
            // The negative margin cancels the padding so the content edge sits at dx/dy. For
            // example, paddingLeft 10 with dx 30 puts the box at 20 dp and its content at 30 dp.
            if (dx != -1 && dy != -1) {
                // A margin turns negative when the padding exceeds the offset; for example,
                // paddingTop 16 with dy 10 gives a -6 dp top margin, pulling the box past the
                // parent's top.
                marginParams.setMargins(-paddingLeftPx + dxPx, -paddingTopPx + dyPx, 0, 0);
            } else if (dx != -1 && dy == -1) {
                marginParams.setMargins(-paddingLeftPx + dxPx, 0, 0, 0);
            } else if (dx == -1 && dy != -1) {
                marginParams.setMargins(0, -paddingTopPx + dyPx, 0, 0);
            } else if (dx == -1 && dy == -1) {
                marginParams.setMargins(0, 0, 0, 0);
            }
            RelativeLayout.LayoutParams newLayoutParams = new RelativeLayout.LayoutParams(marginParams);
            // A dy of -1 centres the box vertically, and ALIGN_PARENT_LEFT is added in every case,
            // so a dx of -1 leaves the box at the left edge.
            if (dy != -1) {
                newLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else {
                newLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            }
            newLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layout.setLayoutParams(newLayoutParams);
        } catch (Exception e) {
            // An exception raised after setPadding leaves the new padding in place with the old
            // params.
            e.printStackTrace();
        }
    }

    /**
     * Writes into the window's current attribute object, and setAttributes then applies the
     * changes; the application context is used only for the dp conversion.
     */
    public static void setWindowSize(Activity activity, int width, int height, int x, int y, boolean alignBottom) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // All four are dp, as QCmccActivity reads the same dialog settings.
        params.width = ToastUtils.dpToPx(activity.getApplicationContext(), width);
        params.height = ToastUtils.dpToPx(activity.getApplicationContext(), height);
        params.x = ToastUtils.dpToPx(activity.getApplicationContext(), x);
        // With alignBottom, the window is pinned to the bottom and y is ignored; otherwise gravity is
        // left as it was.
        if (alignBottom) {
            // Assigning BOTTOM replaces the whole gravity value, which clears any horizontal
            // gravity set earlier, and params.y keeps whatever value it held before.
            params.gravity = Gravity.BOTTOM;
        } else {
            params.y = ToastUtils.dpToPx(activity.getApplicationContext(), y);
        }
        window.setAttributes(params);
    }

    /**
     * Styles the bars from privacyStatusBarColor. Pure white makes the status bar transparent,
     * with content drawn beneath it and dark icons on Marshmallow and later. Any other colour
     * paints both the status and navigation bars with that colour on Lollipop and later.
     */
    public static void applyStatusBarTint(Window window, AuthPageConfig authPageConfig) {
        try {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            int sdk = Build.VERSION.SDK_INT;
            // setSystemUiVisibility replaces the whole flag set, so this light-status-bar flag
            // survives only in the non-white branch; in the white branch on Lollipop and Lollipop
            // MR1 it is replaced by LAYOUT_FULLSCREEN alone.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            // The check is an exact match on the packed ARGB int, so a white with less than full
            // alpha does not take this branch.
            if (Color.WHITE == authPageConfig.privacyStatusBarColor) {
                if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    if (sdk >= Build.VERSION_CODES.M) {
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    }
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                } else if (sdk >= Build.VERSION_CODES.KITKAT) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            } else {
                // Below Lollipop, a non-white colour leaves the bars unstyled apart from the flag
                // changes made above.
                if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    // Both translucent flags are added and then cleared, so the status and
                    // navigation colours can apply.
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    window.setStatusBarColor(authPageConfig.privacyStatusBarColor);
                    window.setNavigationBarColor(authPageConfig.privacyStatusBarColor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // After the warning is logged, the window falls back to the transparent style, whose
            // own failures are only logged.
            LogUtil.logWarn("ExceptionShanYanTask", "initPrivacySystemBarTint Exception_e=", e);
            setTransparentStatusBar(window);
        }
    }


    /**
     * The body matches applyStatusBarTint step for step, apart from reading statusBarColor and
     * using a different log message.
     */
    public static void applySystemBarTint(Window window, AuthPageConfig authPageConfig) {
        try {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            int sdk = Build.VERSION.SDK_INT;
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            // As in the privacy variant, only an exact Color.WHITE takes the transparent path.
            if (Color.WHITE == authPageConfig.statusBarColor) {
                if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    if (sdk >= Build.VERSION_CODES.M) {
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    }
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                } else if (sdk >= Build.VERSION_CODES.KITKAT) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            } else {
                if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    window.setStatusBarColor(authPageConfig.statusBarColor);
                    // The navigation bar gets the same colour as the status bar.
                    window.setNavigationBarColor(authPageConfig.statusBarColor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logWarn("ExceptionShanYanTask", "initSystemBarTint config Exception_e=", e);
            setTransparentStatusBar(window);
        }
    }

    /**
     * Serves as the fallback for both tint methods and can also be called alone; unlike their
     * white branch, it clears neither FLAG_FULLSCREEN nor the translucent-navigation flag.
     */
    public static void setTransparentStatusBar(Window window) {
        try {
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // LAYOUT_FULLSCREEN lets content draw under the transparent status bar; on
                // Marshmallow and later the next call adds dark icons by replacing the whole flag
                // set.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                if (sdk >= Build.VERSION_CODES.M) {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);

            } else if (sdk >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing further is tried here, so any flags set before the failure remain on the
            // window.
            LogUtil.logWarn("ExceptionShanYanTask", "initSystemBarTint Exception_e=", e);
        }
    }
}
