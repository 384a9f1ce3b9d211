package listener;

import android.view.View;

import com.chuanglan.shanyan_sdk.view.CmccLoginActivity;

/**
 * fileName: AgreeClickListener
 * <p>
 * des:点击同意按钮的监听，勾选复选框
 */
public class AgreeClickListener implements View.OnClickListener {

    public final CmccLoginActivity activity;

    public AgreeClickListener(CmccLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Ticks b0, hides k0 and shows e0; nothing happens unless both b0 and k0 are non-null.
        if (activity.b0 != null && activity.k0 != null) {
            activity.b0.setChecked(true);
            activity.k0.setVisibility(View.GONE);
            activity.e0.setVisibility(View.VISIBLE);
        }
    }
}
