package app.helper;

import android.widget.RelativeLayout;

// 自定义控件设置类
public class CustomViewSetting {

    /**
     * Output is built from fixed values, not object state, so every instance prints the same
     * text.
     */
    @Override
    public String toString() {
        return "CLCustomViewSetting{" +
                "marginLeft=" + 0 +
                ", marginRight=" + 0 +
                ", marginTop=" + 0 +
                ", marginBottom=" + 0 +
                ", width=" + (-1) +
                ", height=" + (-1) +
                ", verticalRule=" + RelativeLayout.ALIGN_PARENT_TOP +
                ", horizontalRule=" + RelativeLayout.CENTER_HORIZONTAL +
                ", isFinish=" + false +
                ", type=" + false +
                ", view=" + null +
                ", shanYanCustomInterface=" + null +
                '}';
    }
}
