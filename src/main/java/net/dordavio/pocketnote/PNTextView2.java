/*
 * A TextView that fits its text to the measured width. On every measure it restarts at 32 px and
 * steps down one pixel until the text fits, never going below 6 px. When Utility.smartphoneFlag is
 * set, the measured text width counts as two thirds, so the text stays larger than a plain fit
 * would allow.
 */
package net.dordavio.pocketnote;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

public class PNTextView2 extends TextView {
    public PNTextView2(Context context) {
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
        // Because the loop restarts at a fixed 32 rather than the current size, the text can grow
        // back after a wider measure.
        float textSize = 32;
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
        float retValue = mPaint.measureText(this.getText().toString());
        if (Utility.smartphoneFlag) {
            // Example: text measuring 150 px counts as (150 / 3) × 2 = 100 px, so it fits a view
            // 100 px wide.
            retValue = (retValue / 3) * 2;
        }
        return retValue;
    }
}
