/*
 * A VideoView that fills the space its parent gives it rather than keeping the video's aspect
 * ratio; the listener and key overrides only pass through to VideoView.
 */
package listener;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.VideoView;

public class MeasuredVideoView extends VideoView {
    public MeasuredVideoView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
    }

    public MeasuredVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With a preferred size of zero, getDefaultSize returns the spec's size in EXACTLY and
        // AT_MOST modes and 0 in UNSPECIFIED mode, so the aspect-based size from super is
        // replaced.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public void setOnPreparedListener( MediaPlayer.OnPreparedListener onPreparedListener) {
        super.setOnPreparedListener(onPreparedListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
