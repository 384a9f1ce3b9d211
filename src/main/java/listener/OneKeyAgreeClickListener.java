package listener;

import android.view.View;

import com.chuanglan.shanyan_sdk.view.ShanYanOneKeyActivity;

/**
 * fileName: OneKeyAgreeClickListener
 * <p>
 * des:同意
 */
public class OneKeyAgreeClickListener implements View.OnClickListener {

    public final ShanYanOneKeyActivity activity;

    public OneKeyAgreeClickListener(ShanYanOneKeyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Ticks privacyCheckBox, hides privacyDialog and shows privacyCheckboxRoot; nothing happens unless both privacyCheckBox and privacyDialog are
        // non-null.
        if (activity.privacyCheckBox != null && activity.privacyDialog != null) {
            activity.privacyCheckBox.setChecked(true);
            activity.privacyDialog.setVisibility(View.GONE);
            activity.privacyCheckboxRoot.setVisibility(View.VISIBLE);
        }
    }
}
