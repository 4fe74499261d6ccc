/*
 * Button that, after each measure with a positive width, lowers its text size until the label fits
 * the measured width.
 */
package net.dordavio.pocketnote;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.Button;

public class PNButton extends Button {
    private Paint mPaint = new Paint();


    public PNButton(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
                             final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if(getMeasuredWidth() > 0.0f){
            this.shrinkTextSize();
        }
    }

    /**
     * Steps down 1 px per pass with a floor of 6 px. A 30 px label that first fits at 24 px ends
     * at 24, and text still too wide at 7 px ends at 6.
     */
    private void shrinkTextSize() {
        float size = getTextSize();
        while (getMeasuredWidth() < getTextWidth(size)) {
            size = size - 1;
            if (size <= 6.0f) {
                size = 6.0f;
                break;
            }
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Measures with a separate default Paint set to the trial size, not with the button's own text
     * paint.
     */
    float getTextWidth(final float textSize) {

        // 引数textSizeで描いた場合の文字列の幅を計算
        this.mPaint.setTextSize(textSize);
        return this.mPaint.measureText(getText().toString());
    }
}
