/*
 * Draws one outlined or filled shape (rectangle, circle or triangle) inset a few pixels from the
 * view's edges, and can copy itself to a Bitmap. onDraw picks the paint from _colorTag and the
 * shape from _boxType on each draw, so callers set those fields and then invalidate.
 */
package net.dordavio.pocketnote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

public class BoxView extends View {
    public int _frontBackType = 2;
    public String _frontBackDateTime = "20160101000000000";
    public int _colorTag = 0;
    public int _boxType = 0;

    public int _width = 0;
    public int _height = 0;
    public int _realX = 0;
    public int _realY = 0;

    public BoxView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // Tag 0 gives a black outline; any other tag fills the shape with the color
        // Utility.getColor returns for that tag.
        if (_colorTag==0){
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.BLACK);
        }
        else{
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Utility.getColor(_colorTag));
        }
        // 1:四角, 2:円, 3:三角
        switch (_boxType){
            case 1:
                canvas.drawRect(new Rect(2, 2, getWidth()-2, getHeight()-2), mPaint);
                break;
            case 2:
                // Both centre coordinates come from the width alone: width 100 gives r 46 and
                // centre (50,50), leaving a 4 px margin.
                int r = (getWidth()-8)/2;
                canvas.drawCircle( r+4, r+4, r, mPaint);
                break;
            case 3:

                // The triangle is inset 4 px: with width 100 and height 80, w is 92 and h is 72,
                // giving apex (50,4) and base corners (96,76) and (4,76).
                Path path = new Path();
                int w = getWidth()-8;
                int h = getHeight()-8;

                path.moveTo(w/2+4, 4);  // 線を描く開始位置を指定
                path.lineTo(w+4, h+4);
                path.lineTo(4, h+4);
                path.lineTo(w/2+4,4);
                canvas.drawPath(path, mPaint);
                break;
        }
    }

    /**
     * Copies the drawing cache and disables the cache again in finally. It returns null if the
     * copy throws.
     */
    public Bitmap getBitmap(){
        Bitmap bitmap=null;
        try{
            this.setDrawingCacheEnabled(true);
            bitmap = Bitmap.createBitmap(this.getDrawingCache());
        }
        catch(Exception e1){
            e1.toString();
        }
        finally{
            this.setDrawingCacheEnabled(false);
        }
        return bitmap;
    }
}
