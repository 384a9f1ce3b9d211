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
        // Ticks the privacy box, hides the privacy dialog and shows the checkbox row; nothing
        // happens unless both the box and the dialog are non-null.
        if (activity.privacyCheckBox != null && activity.privacyDialog != null) {
            activity.privacyCheckBox.setChecked(true);
            activity.privacyDialog.setVisibility(View.GONE);
            activity.privacyCheckboxRoot.setVisibility(View.VISIBLE);
        }
    }
}
