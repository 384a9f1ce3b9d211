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
        // Ticks t_2, hides w_2 and shows x_2; nothing happens unless both t_2 and w_2 are
        // non-null.
        if (activity.t_2 != null && activity.w_2 != null) {
            activity.t_2.setChecked(true);
            activity.w_2.setVisibility(View.GONE);
            activity.x_2.setVisibility(View.VISIBLE);
        }
    }
}
