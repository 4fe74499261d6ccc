/*
 * Button that shrinks its text size after each measure with a positive width. It counts only two
 * thirds of the label's measured width against the button's width.
 */
package net.dordavio.pocketnote;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.Button;

public class PNButton2 extends Button {
    private Paint mPaint = new Paint();


    public PNButton2(Context context) {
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
     * Steps down 1 px per pass with a floor of 6 px, stopping once the reduced text width fits the
     * measured width.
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
     * Because only two thirds is counted, a label measuring 150 px counts as 100 and fits a 100 px
     * button, so text may run about 1.5 times the width.
     */
    float getTextWidth(final float textSize) {

        // 引数textSizeで描いた場合の文字列の幅の2/3を計算
        this.mPaint.setTextSize(textSize);
        return this.mPaint.measureText(getText().toString())/3*2;
    }
}
