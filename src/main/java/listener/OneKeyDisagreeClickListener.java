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
        // Unticks t_2, then shows x_2 and hides w_2; nothing happens unless both t_2 and w_2 are
        // non-null.
        if (activity.t_2 != null && activity.w_2 != null) {
            activity.t_2.setChecked(false);
            activity.x_2.setVisibility(View.VISIBLE);
            activity.w_2.setVisibility(View.GONE);
        }
    }
}
