/*
 * Draws a background rectangle and a fill whose width is currentProgress's share of maxProgress;
 * the tick runnable moves the progress forward through the view's message queue.
 */
package co.mobiwise.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress bar drawn behind a row, filling from left to right. With auto progress on it advances
 * by itself, one step every 10 ms, until it is full.
 */
public class ProgressLayout extends View {

    private final Paint backPaint = new Paint();
    private final Paint fillPaint = new Paint();
    private int maxProgress = 100;
    private int currentProgress;
    private boolean autoProgress;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Reposts itself every 10 ms; from 0 to a max of 100 that is 100 steps, about one
            // second.
            if (autoProgress && currentProgress < maxProgress) {
                setCurrentProgress(currentProgress + 1);
                postDelayed(this, 10);
            }
        }
    };

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        backPaint.setColor(0xFFF5F5F5);
        fillPaint.setColor(0xFFC8E6C9);
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setAutoProgress(boolean autoProgress) {
        this.autoProgress = autoProgress;
        // Removing any pending tick first keeps two chains from running when auto progress is
        // turned on twice.
        removeCallbacks(tick);
        if (autoProgress) post(tick);
    }

    public void setCurrentProgress(int currentProgress) {
        // Clamps into 0..max: with max 100, -5 becomes 0 and 150 becomes 100.
        this.currentProgress = Math.max(0, Math.min(currentProgress, maxProgress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), backPaint);
        // The float cast keeps the fraction: width 200, progress 25 and max 100 fill to 50 px.
        canvas.drawRect(0, 0, (float) getWidth() * currentProgress / maxProgress, getHeight(), fillPaint);
    }
}
