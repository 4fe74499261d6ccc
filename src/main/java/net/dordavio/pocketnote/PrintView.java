/*
 * A View that draws a set of bitmaps at given points and can copy the whole result into one
 * Bitmap. Callers fill bmp, xPoint and yPoint, call setBitmap to redraw, then use getPrintBitmap
 * to capture the drawing cache.
 */
package net.dordavio.pocketnote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class PrintView extends View {
    /**
     * xPoint and yPoint must be at least as long as bmp. Entry i draws bmp[i] with its top-left
     * corner at (xPoint[i], yPoint[i]).
     */
    public Bitmap[] bmp = null;
    public int[] xPoint;
    public int[] yPoint;
    public PrintView(Context context) {
        super(context);
    }

    public void setBitmap() {
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bmp != null) {
            for (int i = 0; i < bmp.length; i++)
                canvas.drawBitmap(bmp[i], xPoint[i], yPoint[i], null);
        }
        super.onDraw(canvas);
    }

    /**
     * Returns null if the capture throws. The cache is switched off again either way.
     */
    public Bitmap getPrintBitmap() {
        Bitmap bmp = null;
        try {
            this.setDrawingCacheEnabled(true);
            bmp = Bitmap.createBitmap(this.getDrawingCache());
        } catch (Exception e) {
            e.toString();
        } finally {
            this.setDrawingCacheEnabled(false);
        }
        return bmp;
    }
}
