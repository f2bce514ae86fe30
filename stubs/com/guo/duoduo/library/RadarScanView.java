// Stand-in for com.guo.duoduo.library.RadarScanView (radar animation library): a View that draws a turning sweep.
package com.guo.duoduo.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

public class RadarScanView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float angle;

    public RadarScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        paint.setShader(new SweepGradient(w / 2f, h / 2f, Color.TRANSPARENT, 0xCC00BCD4));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        canvas.save();
        canvas.rotate(angle, cx, cy);
        canvas.drawCircle(cx, cy, Math.min(cx, cy), paint);
        canvas.restore();
        angle = (angle + 3) % 360;
        postInvalidateOnAnimation();
    }
}
