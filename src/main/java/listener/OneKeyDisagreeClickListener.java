package listener;

import android.view.View;

import com.chuanglan.shanyan_sdk.view.ShanYanOneKeyActivity;

/**
 * fileName: OneKeyDisagreeClickListener
 * <p>
 * des:不同意
 */
public class OneKeyDisagreeClickListener  implements View.OnClickListener{

    public final ShanYanOneKeyActivity activity;

    public OneKeyDisagreeClickListener(ShanYanOneKeyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Unticks privacyCheckBox, then shows privacyCheckboxRoot and hides privacyDialog; nothing happens unless both privacyCheckBox and privacyDialog are
        // non-null.
        if (activity.privacyCheckBox != null && activity.privacyDialog != null) {
            activity.privacyCheckBox.setChecked(false);
            activity.privacyCheckboxRoot.setVisibility(View.VISIBLE);
            activity.privacyDialog.setVisibility(View.GONE);
        }
    }
}
