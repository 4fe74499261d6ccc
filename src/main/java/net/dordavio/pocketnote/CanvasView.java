/*
 * Freehand drawing surface that paints strokes into an offscreen bitmap and records each touch
 * point so the strokes can be replayed later. inputStart must run after layout: it builds the
 * bitmap, its canvas and the pen, and turns input on. onTouchEvent then builds a smoothed Path
 * through touch_start, touch_move and touch_up, commits each finished stroke to the bitmap, and
 * appends a record to five parallel lists. setPenData replays those lists onto the bitmap and
 * clearPenData empties them. changePen turns the public pen fields into the paint's color and
 * width.
 */
package net.dordavio.pocketnote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class CanvasView extends View {
    private static final float MINP = 0.25f;
    private static final float MAXP = 0.75f;
    /**
     * Movement under 4 px on both axes since the last accepted point is ignored, which keeps tiny
     * jitter out of the path.
     */
    private static final float TOUCH_TOLERANCE = 4;

    public int penType = 1;
    public int pen1Size = 3;
    public int pen1ColorTag = 1;
    public int pen2Size = 3;
    public int pen2ColorTag = 1;
    public int eraseSize = 3;
    private int eraseColor = Color.WHITE;

    /**
     * Committed strokes live here; onDraw blits it and then draws the stroke in progress on top.
     */
    public Bitmap mBitmap;
    private Canvas mCanvas;

    /**
     * Set by allErase, and cleared again by any touch and by setPenData.
     */
    public boolean allEraseFlag = false;
    private boolean inputFlag = false;                     // 入力処理をするかどうかのフラグ

    // 現在選択されているペンデータ
    private int _selectColor = 0;
    private int _selectSize = 0;

    // ペンデータ保存用
    private ArrayList<Float> _x = new ArrayList();
    /**
     * _x, _y, _type, _color and _size are parallel lists. Index i in each one describes the same
     * recorded point, so every add or remove must touch all five together.
     */
    private ArrayList<Float> _y = new ArrayList();
    private ArrayList<Integer> _type = new ArrayList();              // 1:ペンを置いた, 2:描いた, 3:ペンを上げた
    private ArrayList<Integer> _color = new ArrayList();
    private ArrayList<Integer> _size = new ArrayList();

    private Path mPath;
    private Paint mBitmapPaint;
    private Paint mPaint;

    private float mX, mY;

    private CanvasListener _listener;

    public CanvasView(Context c) {
        super(c);

        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        mPaint = new Paint();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Exceptions are swallowed, so a failed draw leaves the view blank instead of crashing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            if (mBitmap != null)
                canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
            if (mPath != null && mPaint != null)
                canvas.drawPath(mPath, mPaint);
        } catch (Exception e1) {
            e1.toString();
        }
    }

    private void touch_start(float x, float y) {
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;

    }

    /**
     * The control point is the last accepted point and the end is the midpoint. From (10,10) to
     * (20,10) the path curves to (15,10), and mX becomes 20.
     */
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }

    /**
     * mCanvas is only created in inputStart or allErase. Touches only get here after inputStart
     * has set inputFlag, so that canvas already exists.
     */
    private void touch_up() {
        mPath.lineTo(mX, mY);
        // commit the path to our offscreen
        mCanvas.drawPath(mPath, mPaint);
        // kill this so we don't double draw
        mPath.reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning false while input is off leaves the event unconsumed, so other views can
        // handle it.
        if (inputFlag==false)
            return false;

        float x = event.getX();
        float y = event.getY();

        allEraseFlag = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                invalidate();
                // Each down and move stores its coordinates with the pen color and width chosen at
                // that moment, so replay reproduces pen changes made between strokes.
                _x.add(_x.size(), x);
                _y.add(_y.size(), y);
                _type.add(1);
                _color.add(_selectColor);
                _size.add(_selectSize);
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                invalidate();
                _x.add(_x.size(), x);
                _y.add(_y.size(), y);
                _type.add(2);
                _color.add(_selectColor);
                _size.add(_selectSize);
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                invalidate();
                // Pen-up stores (0,0); replay ignores these coordinates and closes the stroke at
                // the last point reached.
                _x.add(0f);
                _y.add(0f);
                _type.add(3);
                _color.add(_selectColor);
                _size.add(_selectSize);
                break;
        }
        // The listener is called for every action, including ones not matched above, so
        // setListener must run before input starts.
        _listener.handWriteInput(x, y);
        return true;
    }

    /**
     * Creates the bitmap only once, at the view's current size. Before layout the size is zero,
     * creation throws, the exception is caught and input stays off. The Path and Paints are
     * rebuilt here, so changePen must run after them.
     */
    public void inputStart(){
        try {
            if (mBitmap == null)
                mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);

            mPath = new Path();
            mBitmapPaint = new Paint(Paint.DITHER_FLAG);
            mPaint = new Paint();
            changePen();
            inputFlag = true;
        }
        catch(Exception e1){
            e1.toString();
        }
    }

    public void inputEnd(){
        inputFlag = false;
    }

    /**
     * Width examples at size 3: pen 1 gives 3, pen 2 gives 15 and the eraser gives 9. Sizes below
     * 1 are clamped to 1 and written back to the field. The eraser paints white rather than
     * clearing pixels. Any other penType leaves color and width at 0.
     */
    public void changePen(){
        int color = 0;
        int strokeWidth = 0;
        switch (this.penType) {
            case 1:
                color = Utility.getColor(pen1ColorTag);

                if (pen1Size< 1)
                    pen1Size = 1;
                strokeWidth = pen1Size;
                break;
            case 2:
                color = Utility.getColor(pen2ColorTag);

                if (pen2Size< 1)
                    pen2Size = 1;
                strokeWidth = pen2Size*5;
                break;
            case 3:
                color = eraseColor;
                if (eraseSize< 1)
                    eraseSize = 1;
                strokeWidth = eraseSize*3;
                break;
        }
        _selectColor = color;
        _selectSize = strokeWidth;
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(strokeWidth);
    }

    /**
     * Replaces the bitmap with a blank one of the current size but keeps the recorded pen data.
     */
    public void allErase(){
        allEraseFlag = true;
        mBitmap = null;
        mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        mPath.reset();
        invalidate();
    }

    public void setListener(CanvasListener listener){
        _listener = listener;
    }


    /**
     * Replays the recorded points onto the bitmap with the same touch helpers. It needs mCanvas to
     * exist already.
     */
    public void setPenData(){
        try {
            if (_type.size()==0)
                return;
            int dataCount = _type.size();

            // とりあえずペンを上げるまでの直前に時点のものは削除
            _x.remove(_x.size()-1);
            _y.remove(_y.size()-1);
            _type.remove(_type.size()-1);
            _color.remove(_color.size()-1);
            _size.remove(_size.size()-1);

            if (_type.size()<3){
                clearPenData();
                allEraseFlag = false;
                return;
            }

            // drawOK is true while a stroke is open. A type-1 record that arrives while a stroke
            // is still open first closes that stroke at its last point.
            Boolean drawOK = false;
            mPath.reset();
            for (int i=0;i<_x.size();i++){
                switch(_type.get(i)){
                    case 1:
                        if (drawOK){
                            mPath.lineTo(mX, mY);
                            if (mBitmap!=null)
                                mCanvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
                            mCanvas.drawPath(mPath, mPaint);
                        }

                        drawOK = true;
                        mPaint.setColor(_color.get(i));
                        mPaint.setStrokeWidth(_size.get(i));
                        touch_start(_x.get(i), _y.get(i));
                        if (mBitmap!=null)
                            mCanvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
                        mCanvas.drawPath(mPath, mPaint);
                        break;
                    case 2:
                        drawOK = true;
                        mPaint.setColor(_color.get(i));
                        mPaint.setStrokeWidth(_size.get(i));
                        // touch_move applies the same 4 px tolerance as live drawing, so the
                        // replay skips the same small moves.
                        touch_move(_x.get(i), _y.get(i));

                        if (mBitmap!=null)
                            mCanvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
                        mCanvas.drawPath(mPath, mPaint);
                        break;
                    case 3:
                        mPaint.setColor(_color.get(i));
                        mPaint.setStrokeWidth(_size.get(i));
                        mPath.lineTo(mX, mY);
                        if (mBitmap != null)
                            mCanvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
                        mCanvas.drawPath(mPath, mPaint);
                        drawOK = false;
                        break;
                }

            }
            // After replay, mPaint keeps the color and width of the last record, not necessarily
            // the pen chosen in changePen.
            mPath.reset();

            allEraseFlag = false;

        } catch (Exception e1) {
            Utility.catchError("setPenData",e1);
        }
    }

    public void clearPenData(){
        try {

            _x.clear();
            _y.clear();
            _type.clear();
            _color.clear();
            _size.clear();

        } catch (Exception e1) {
            Utility.catchError("clearPenData",e1);
        }
    }

}
