/*
 * Plays a GIF by repeatedly rendering the current Movie frame into a bitmap-backed canvas and
 * setting that bitmap as a view's background. The shared instance holds the view, canvas, paint,
 * frame bitmap and movie. drawFrame reads canvas, movie and frame, so they must be non-null before
 * frameTask runs. frameTask then reposts itself on the handler every 16 ms until view is set to
 * null.
 */
package app.support;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;

public class GifAnimator {

    public static final int WHITE = Color.parseColor("#FFFFFF");
    public volatile static GifAnimator instance = null;
    public View view;
    public Canvas canvas;
    public Paint paint;
    public Bitmap frame;
    public Movie movie;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so that thread needs one,
     * and frameTask runs on it.
     */
    public Handler handler = new Handler();


    public static GifAnimator getInstance() {
        if (instance == null) {
            synchronized (GifAnimator.class) {
                if (instance == null) {
                    instance = new GifAnimator();
                }
            }
        }
        return instance;
    }


    public Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            try {
                drawFrame(GifAnimator.this);
                if (view != null) {
                    handler.postDelayed(frameTask, 16);
                }
            } catch (Exception e) {
                // The catch does not repost, so any exception ends the animation loop.
                e.printStackTrace();
                LogUtil.logWarn("ExceptionShanYanTask", "GifDecoder  Exception_e=", e);
            }

        }
    };

    public static void drawFrame(GifAnimator animator) {
        animator.canvas.save();
        animator.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        animator.paint.setColor(WHITE);
        animator.paint.setStyle(Paint.Style.FILL);
        animator.paint.setAntiAlias(true);
        animator.paint.setDither(true);
        animator.canvas.drawPaint(animator.paint);

        // Draw the current GIF frame onto the bitmap-backed canvas
        animator.movie.setTime((int) (System.currentTimeMillis() % animator.movie.duration()));
        animator.movie.draw(animator.canvas, 0, 0);

        BitmapDrawable drawable = new BitmapDrawable(animator.frame);
        if (animator.view != null) {
            animator.view.setBackground(drawable);
        }
        animator.canvas.restore();
    }
}
