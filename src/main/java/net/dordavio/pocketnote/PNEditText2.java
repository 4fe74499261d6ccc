/*
 * An EditText that shrinks its text to fit its width. After each measure pass with a positive
 * width, it lowers the text size one pixel at a time until the text fits, with a floor of 6 px.
 * The trial sizes go only to a private Paint, and the view gets a single setTextSize at the end.
 */
package net.dordavio.pocketnote;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.EditText;

public class PNEditText2 extends EditText {
    public PNEditText2(Context context) {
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
        // The whole text is measured as one line. The loop stops at the first size where that
        // width is no more than getMeasuredWidth, or at 6 px however long the text is.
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
