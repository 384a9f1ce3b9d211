/*
 * Handles the back button of a web page screen: it steps the activity's WebView back through its
 * history when it can, and otherwise closes the activity.
 */
package listener;

import android.view.View;
import android.webkit.WebView;

/**
 * fileName: BackClickListener
 * <p>
 * des:H5点击返回按钮的监听 若是页面中还有页面，则返回上一层，否则直接finish该页面
 */
public class BackClickListener implements View.OnClickListener {
    public final WebActivity activity;

    public BackClickListener(WebActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        WebView webView = activity.webView;
        // A null WebView also closes the activity instead of failing.
        if (webView != null){
            if (webView.canGoBack()){
                activity.webView.goBack();
            }else {
                activity.finish();
            }
        }else {
            activity.finish();
        }
    }
}
