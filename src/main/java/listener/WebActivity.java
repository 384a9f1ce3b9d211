package listener;

import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of a page that shows a WebView; BackClickListener goes back in webView or closes the page.
 */
public class WebActivity extends AppCompatActivity {
    public WebView webView;
}
