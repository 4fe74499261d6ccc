/*
 * Draws a light-gray dashed ruled grid, with horizontal lines only or horizontal and vertical
 * lines, into a cached bitmap that onDraw paints. drawLine rebuilds the bitmap at the given size
 * and invalidates. endproc frees it, after which nothing is drawn until drawLine runs again.
 */
package net.dordavio.pocketnote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class MainView extends View {
    // 0:線なし, 1:横線のみ, 2:横線と縦線
    public int _drawlineType = 2;

    private Bitmap bitmap = null;

    /**
     * Line spacing in pixels, recalculated on each drawLine call.
     */
    public int fontHeight = 35;

    public MainView(Context context) {
        super(context);
    }

    /**
     * Spacing comes from Utility.baseLength: divided by 14 on a smartphone, otherwise divided by
     * 30 with a floor of 35. A baseLength of 1200 gives 40, and 900 gives 30, which is raised to
     * 35. The spacing must stay positive for the loops below to end.
     */
    public void drawLine(int width, int height) {
        if (Utility.smartphoneFlag)
            this.fontHeight = Utility.baseLength / 14;
        else {
            this.fontHeight = Utility.baseLength / 30;
            if (this.fontHeight < 35)
                this.fontHeight = 35;
        }
        Paint mPaint = new Paint();
        DashPathEffect dash = new DashPathEffect(new float[]{5, 5}, 0);
        mPaint.setPathEffect(dash);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(1);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.rgb(188, 185, 185));      // ライトグレー
        Path path = new Path();
        bitmap = null;
        // A new bitmap is allocated on every call, sized to the width and height passed in.
        bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        int y;
        int x;

        // 横
        if (_drawlineType != 0) {
            // Lines start at 0 and repeat every fontHeight pixels while below the height: height
            // 100 at spacing 35 gives y = 0, 35 and 70.
            for (y = 0; y < height; y += this.fontHeight) {
                path.moveTo(0, y);  // 線を描く開始位置を指定
                path.lineTo(width, y);  // 位置を移動しながら座標を指定して線をつなげる
                canvas.drawPath(path, mPaint);
            }
        }

        // 縦線
        if (_drawlineType == 2) {
            for (x = 0; x < width; x += this.fontHeight) {
                path.moveTo(x, 0);  // 線を描く開始位置を指定
                path.lineTo(x, height);  // 位置を移動しながら座標を指定して線をつなげる
                canvas.drawPath(path, mPaint);
            }
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The cached grid is drawn before super.onDraw, so the view's own drawing lands on top.
        if (bitmap != null)
            canvas.drawBitmap(bitmap, 0, 0, null);

        super.onDraw(canvas);
    }

    /**
     * Recycles the grid bitmap. If it is already null, the resulting exception is swallowed.
     */
    public void endproc() {
        try {
            bitmap.recycle();
            bitmap = null;
        } catch (Exception e1) {
            e1.toString();
        }
    }
}
