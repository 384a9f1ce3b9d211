package listener;

import android.view.View;

import com.chuanglan.shanyan_sdk.view.CmccLoginActivity;

/**
 * fileName: DisagreeClickListener
 * <p>
 * des:点击不同意按钮的监听，取消勾选复选框
 */
public class DisagreeClickListener implements View.OnClickListener {

    public final CmccLoginActivity activity;

    public DisagreeClickListener(CmccLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Unticks b0, then shows e0 and hides k0; nothing happens unless both b0 and k0 are
        // non-null.
        if (activity.b0 != null && activity.k0 != null) {
            activity.b0.setChecked(false);
            activity.e0.setVisibility(View.VISIBLE);
            activity.k0.setVisibility(View.GONE);
        }
    }
}
