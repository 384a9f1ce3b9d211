/*
 * Detaches a view hierarchy depth first, clearing click listeners and removing each group's
 * children once its descendants are handled.
 */
package app.support;

import android.view.View;
import android.view.ViewGroup;

public class ViewCleaner {
    public static void clearViewTree(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            try {
                int count = viewGroup.getChildCount();
                // Children are cleared before removeAllViews because the loop needs the references
                // that removal drops.
                for (int index = 0; index < count; index++) {
                    View childView = viewGroup.getChildAt(index);
                    clearViewTree(childView);
                }
                viewGroup.removeAllViews();
                viewGroup.setOnClickListener(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            view.setOnClickListener(null);
        }
    }

}
