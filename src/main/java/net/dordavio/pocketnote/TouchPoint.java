/*
 * A transparent View that draws a filled circle in its top-left corner. It skips the drawing only
 * on its second onDraw after construction or initialize, because onDraw counts the passes in
 * _counter.
 */
package net.dordavio.pocketnote;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class TouchPoint extends View {

    public TouchPoint(Context c) {
        super(c);
        this.setBackgroundColor(Color.argb(0, 255, 255, 255));
    }

    private int _counter = 0;


    protected void onDraw(Canvas canvas) {
        if (_counter != 1) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(255, 192, 0));
            if (Utility.smartphoneFlag) {
                // On a smartphone the radius is baseLength / 50 with a floor of 10: baseLength
                // 1000 gives 20, and 300 gives 6, which is raised to 10. Elsewhere it is always
                // 10. The circle is centred at (r, r), so it touches the top and left edges.
                int r = (Utility.baseLength / 50);
                if (r < 10) r = 10;
                canvas.drawCircle(r, r, r, paint);
            } else {
                canvas.drawCircle(10, 10, 10, paint);
            }
        }
        _counter++;
    }

    /**
     * Resets the counter to 0, so the next onDraw draws the circle, and requests that redraw.
     */
    public void initialize() {
        _counter = 0;
        this.invalidate();
    }
}
