/*
 * Renders drawables into bitmaps and makes enlarged or blurred copies. The blur shrinks the image
 * to an eighth of the target size, box-averages it there, then scales it back up with filtering,
 * which softens the result further.
 */
package com.quanodex.applock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class LockUtil {

    private static final int BLUR_SCALE = 8;
    private static final int BLUR_RADIUS = 2;

    /**
     * Sets the drawable's bounds to 0,0,w,h as a side effect. w and h must be positive for
     * createBitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * An enlarged copy, half as big again; throws IllegalArgumentException on an empty bitmap.
     */
    public static Bitmap big(Bitmap bitmap) {
        // Integer division rounds down, so 3x3 becomes 4x4 and 1x1 stays 1x1.
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 3 / 2, bitmap.getHeight() * 3 / 2, true);
    }

    /**
     * Shrinks the bitmap, averages each pixel with its neighbours, and shows it w x h in the view.
     */
    public static void blur(Context context, Bitmap bitmap, ImageView view, int w, int h) {
        // Each side is clamped to 1 so tiny targets still work: w 1080 gives 135, and w 5 gives 1.
        int sw = Math.max(1, w / BLUR_SCALE), sh = Math.max(1, h / BLUR_SCALE);
        int[] in = new int[sw * sh], out = new int[sw * sh];
        Bitmap.createScaledBitmap(bitmap, sw, sh, true).getPixels(in, 0, sw, 0, 0, sw, sh);
        for (int y = 0; y < sh; y++) {
            for (int x = 0; x < sw; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The 5x5 window is clipped at the borders, so a corner pixel averages 9 pixels
                // and an interior one averages 25.
                for (int yy = Math.max(0, y - BLUR_RADIUS); yy <= Math.min(sh - 1, y + BLUR_RADIUS); yy++) {
                    for (int xx = Math.max(0, x - BLUR_RADIUS); xx <= Math.min(sw - 1, x + BLUR_RADIUS); xx++) {
                        int p = in[yy * sw + xx];
                        a += Color.alpha(p);
                        r += Color.red(p);
                        g += Color.green(p);
                        b += Color.blue(p);
                        n++;
                    }
                }
                // n is at least 1 because the window always includes the pixel itself.
                out[y * sw + x] = Color.argb(a / n, r / n, g / n, b / n);
            }
        }
        Bitmap small = Bitmap.createBitmap(out, sw, sh, Bitmap.Config.ARGB_8888);
        view.setImageBitmap(Bitmap.createScaledBitmap(small, w, h, true));
    }
}
