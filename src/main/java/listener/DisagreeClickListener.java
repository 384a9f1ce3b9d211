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
        // Unticks the privacy box, then shows the checkbox row and hides the privacy dialog;
        // nothing happens unless both the box and the dialog are non-null.
        if (activity.privacyCheckBox != null && activity.privacyDialog != null) {
            activity.privacyCheckBox.setChecked(false);
            activity.privacyCheckboxRoot.setVisibility(View.VISIBLE);
            activity.privacyDialog.setVisibility(View.GONE);
        }
    }
}
