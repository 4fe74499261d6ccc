/*
 * Horizontal scroll view that can be told to stop intercepting touches and reports each scroll
 * step's direction to a listener. scrollDisabled controls whether onInterceptTouchEvent takes
 * touches from children. isAnimation and base_width decide whether onScrollChanged calls
 * scrollHorizontal.
 */
package net.dordavio.pocketnote;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class HorizontalScrollViewForList extends HorizontalScrollView {
    private HorizontalScrollViewForListListener _listener;
    private int x_down = 0;
    private int x_up = 0;
    /**
     * onScrollChanged reports only positions strictly between 0 and twice this width.
     */
    int base_width = 0;
    boolean scrollDisabled = false;             // スクロールを禁止するかどうかのフラグ
    /**
     * While true, onScrollChanged reports nothing, so scrolls made by code while it is set cause
     * no callbacks.
     */
    boolean isAnimation = false;

    private Context _context;


    public HorizontalScrollViewForList(Context context) {
        super(context);
        _context = context;
    }

    public void setListener(HorizontalScrollViewForListListener listener) {
        _listener = listener;
    }

    /**
     * While scrolling is disabled, down, move, up and pointer-up return false, so children keep
     * the gesture and this view never starts a drag. Otherwise the decision is left to
     * HorizontalScrollView. ACTION_UP falls through into the pointer-up case, which makes the same
     * check.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // タッチを処理させるメソッド
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    if (scrollDisabled)
                        return false;
                }
                break;
                case MotionEvent.ACTION_MOVE: {
                    if (scrollDisabled)
                        return false;
                }
                break;
                case MotionEvent.ACTION_POINTER_DOWN: {
                }
                break;
                case MotionEvent.ACTION_UP: {
                    if (scrollDisabled)
                        return false;

                }
                case MotionEvent.ACTION_POINTER_UP: {
                    if (scrollDisabled)
                        return false;
                }
                break;
            }
            return super.onInterceptTouchEvent(ev);

        } catch (Exception e1) {
            Utility.catchError("onInterceptTouchEvent", e1);
        }
        // Reached only when an exception is caught, so a failure never steals the touch.
        return false;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        try {
            if (isAnimation)
                return;
            // With base_width 300, x 150 is reported but x 0 or 600 is not.
            if (x <= 0 || x >= base_width*2)
                return;

            // An unchanged x also counts as leftward and reports -1.
            if (oldx < x)      // 右方向へ移動中
                _listener.scrollHorizontal(1);
            else        // 左方向へ移動中
                _listener.scrollHorizontal(-1);

        } catch (Exception e1) {
            Utility.catchError("onScrollChanged",e1);
        }
    }


}
