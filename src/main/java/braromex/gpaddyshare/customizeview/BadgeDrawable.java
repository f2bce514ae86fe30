/*
 * Draws a count badge: a red filled circle with the number in bold white, placed in the top-right
 * corner of the drawable's bounds. setCount stores the text, shows the badge only for positive
 * counts and asks for a redraw. draw returns at once while the badge is hidden.
 */
package braromex.gpaddyshare.customizeview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import braromex.gpaddyshare.filetransfer.R;

public class BadgeDrawable extends Drawable {

    private float textSize;
    private Paint circlePaint;
    private Paint textPaint;
    private Rect textBounds = new Rect();

    private String text = "";
    /**
     * The badge stays hidden until setCount receives a positive number.
     */
    private boolean visible = false;

    public BadgeDrawable(Context context) {
        Resources r = context.getResources();
        textSize = r.getDimension(R.dimen.badge_text_size);

        circlePaint = new Paint();
        circlePaint.setColor(Color.RED);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCount(int count) {
        text = Integer.toString(count);
        // Zero or a negative count hides the badge, but its text is still stored.
        visible = count > 0;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!visible) {
            return;
        }

        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;

        // The radius is a quarter of the shorter side less a little margin. For 48x48 bounds: min
        // 48, half 24, minus 1 gives 23, halved gives 11.5; cx = 48-11.5-1 = 35.5 and cy = 12.5.
        float radius = ((Math.min(width, height) / 2) - 1) / 2;
        float cx = width - radius - 1;
        float cy = radius + 1;

        canvas.drawCircle(cx, cy, radius, circlePaint);

        textPaint.getTextBounds(text, 0, text.length(), textBounds);  // Ask the font how big it is
        float textHeight = textBounds.bottom - textBounds.top;        // Get the height

        // The baseline is moved down by half the glyph height so the digits sit centred on cy;
        // centre alignment on the paint handles the horizontal centring.
        float textY = cy + (textHeight / 2f);                         // Figure out the position
        canvas.drawText(text, cx, textY, textPaint);                  // Draw the text
    }

    @Override
    public void setAlpha(int alpha) {}

    @Override
    public void setColorFilter(ColorFilter cf) {}

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
