/*
 * Draws a 2 px straight line between two stored points in a tagged color, with optional arrowheads
 * at the end or at both ends. drawLine stores the points and invalidates, and onDraw rebuilds the
 * whole Path on each draw. getBitmap copies the rendered view.
 */
package net.dordavio.pocketnote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class LineView extends View {
    public int _frontBackType = 2;
    public String _frontBackDateTime = "20160101000000000";
    /**
     * The "min" point is the start and the "max" point the end. Neither has to be the smaller
     * coordinate.
     */
    public int _minX;
    public int _minY;
    public int _maxX;
    public int _maxY;
    public int _colorTag = 1;
    public int _arrowFlag = 0;                                     // 0:矢印なし, 1:終点側に矢印, 2:両端に矢印

    public int _width = 0;
    public int _height = 0;
    public int _realX = 0;
    public int _realY = 0;

    public LineView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(2);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Utility.getColor(_colorTag));
        Path path = new Path();
        path.moveTo(_minX, _minY);  // 線を描く開始位置を指定
        path.lineTo(_maxX, _maxY);  // 位置を移動しながら座標を指定して線をつなげる

        // The arrowhead uses the line's unit vector. For (0,0) to (100,0), ratioX is 1 and ratioY
        // is 0, so the two barbs run from (100,0) to (90,5) and (90,-5).
        if (_arrowFlag>=1){
            // 先端から線上を10戻った点を、線と垂直に+5,-5ずらした位置まで引く
            int diffX = _maxX-_minX;
            int diffY = _maxY-_minY;
            // The endpoints must differ, because a zero distance makes both ratios NaN.
            double distance = Math.sqrt(diffX*diffX+diffY*diffY);
            double ratioX = diffX/distance;
            double ratioY = diffY/distance;

            path.moveTo(_maxX, _maxY);
            path.lineTo((float)(_maxX-ratioY*5-ratioX*10), (float)(_maxY+ratioX*5-ratioY*10));
            path.moveTo(_maxX, _maxY);
            path.lineTo((float)(_maxX+ratioY*5-ratioX*10), (float)(_maxY-ratioX*5-ratioY*10));

        }
        // Flag 2 repeats the barbs at the start point, with the direction reversed so they point
        // away from the line.
        if (_arrowFlag==2){
            // 先端から線上を10戻った点を、線と垂直に+5,-5ずらした位置まで引く
            int diffX = _minX-_maxX;
            int diffY = _minY-_maxY;
            double distance = Math.sqrt(diffX*diffX+diffY*diffY);
            double ratioX = diffX/distance;
            double ratioY = diffY/distance;

            path.moveTo(_minX, _minY);
            path.lineTo((float)(_minX-ratioY*5-ratioX*10), (float)(_minY+ratioX*5-ratioY*10));
            path.moveTo(_minX, _minY);
            path.lineTo((float)(_minX+ratioY*5-ratioX*10), (float)(_minY-ratioX*5-ratioY*10));
        }

        canvas.drawPath(path, mPaint);
    }

    /**
     * Stores the start and end points and schedules a redraw.
     */
    public void drawLine(int x1, int y1, int x2, int y2){
        this._minX = x1;
        this._minY = y1;
        this._maxX = x2;
        this._maxY = y2;
        invalidate();
    }


    /**
     * Copies the view's drawing cache, then turns the cache off again.
     */
    public Bitmap getBitmap(){
        this.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(this.getDrawingCache());
        this.setDrawingCacheEnabled(false);
        return bitmap;
    }
}
