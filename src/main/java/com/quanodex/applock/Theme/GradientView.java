/*
 * Draws a two-colour linear gradient across the whole view. Each setter stores its value and calls
 * invalidate. onDraw rebuilds the shader from the current size, direction, colours and alphas, so
 * both changes and resizes show on the next draw.
 */
package com.quanodex.applock.Theme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Fills its area with a linear gradient from the start colour to the end colour.
 */
public class GradientView extends View {

    public enum GradientDirection {
        LEFT_TO_RIGHT, RIGHT_TO_LEFT, TOP_TO_BOTTOM, BOTTOM_TO_TOP
    }

    private final Paint paint = new Paint();
    private int start = Color.WHITE;
    private int end = Color.BLACK;
    /**
     * Fractions from 0 to 1 that replace each colour's own alpha in withAlpha.
     */
    private float alphaStart = 1;
    private float alphaEnd = 1;
    private GradientDirection direction = GradientDirection.TOP_TO_BOTTOM;

    public GradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStart(int start) {
        this.start = start;
        invalidate();
    }

    public void setEnd(int end) {
        this.end = end;
        invalidate();
    }

    public void setAlphaStart(float alphaStart) {
        this.alphaStart = alphaStart;
        invalidate();
    }

    public void setAlphaEnd(float alphaEnd) {
        this.alphaEnd = alphaEnd;
        invalidate();
    }

    public void setDirection(GradientDirection direction) {
        this.direction = direction;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // Each direction moves one endpoint to the far edge and leaves the other coordinates at 0.
        // RIGHT_TO_LEFT runs from (w,0) to (0,0), and TOP_TO_BOTTOM runs from (0,0) to (0,h).
        float x0 = direction == GradientDirection.RIGHT_TO_LEFT ? w : 0;
        float y0 = direction == GradientDirection.BOTTOM_TO_TOP ? h : 0;
        float x1 = direction == GradientDirection.LEFT_TO_RIGHT ? w : 0;
        float y1 = direction == GradientDirection.TOP_TO_BOTTOM ? h : 0;
        paint.setShader(new LinearGradient(x0, y0, x1, y1, withAlpha(start, alphaStart),
                withAlpha(end, alphaEnd), Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, paint);
    }

    private static int withAlpha(int color, float alpha) {
        // Keeps the RGB bits and puts the scaled alpha in the top byte: alpha 0.5 rounds to 128,
        // giving 0x80.
        return (Math.round(alpha * 255) << 24) | (color & 0xFFFFFF);
    }
}
