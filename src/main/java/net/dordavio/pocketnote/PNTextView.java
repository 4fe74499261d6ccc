/*
 * A TextView that shrinks its own text to fit. After each measure with a positive width, it steps
 * the size down one pixel from the current size until a private Paint reports the text no wider
 * than the view, and it stops at 6 px.
 */
package net.dordavio.pocketnote;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

public class PNTextView extends TextView {
    public PNTextView(Context context) {
        super(context);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getMeasuredWidth() > 0) {
            shrinkTextSize();
        }
    }

    private void shrinkTextSize() {
        float textSize = getTextSize();
        // The loop starts from getTextSize(), so the size can only fall across measures, and text
        // that later gets shorter keeps the smaller size. Example: 20 px text measuring 130 px in
        // a 100 px view is lowered until it measures 100 or less.
        while (getMeasuredWidth() < getTextWidth(textSize)) {
            textSize--;
            if (textSize <= 6) {
                textSize = 6;
                break;
            }
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    private Paint mPaint = new Paint();

    float getTextWidth(float textSize) {
        mPaint.setTextSize(textSize);
        return mPaint.measureText(this.getText().toString());
    }
}
