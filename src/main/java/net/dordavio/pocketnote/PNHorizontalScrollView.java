/*
 * A HorizontalScrollView whose touch handling depends on the shared Utility._currentObjectTag and
 * Utility.mapTouch. Interception hands some gestures to the child views, depending on the tag. Its
 * own onTouchEvent passes each event to the optional listener from setListener, then puts the
 * scroll position back when the tag is 1000 or more.
 */
package net.dordavio.pocketnote;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class PNHorizontalScrollView extends HorizontalScrollView {
    public PNHorizontalScrollView(Context context) {
        super(context);
        _context = context;
    }

    private PNHorizontalViewListener _listener;

    public void setListener(PNHorizontalViewListener _pnHorizontalViewListener) {
        _listener = _pnHorizontalViewListener;
    }

    private Context _context = null;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While an object is being manipulated, leave the touch to the child views
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            // With tag 20000, down, up, move and pointer-up are all left uncaptured. With tag
            // 10000, only moves are left to the children, and only while Utility.mapTouch is true.
            case MotionEvent.ACTION_DOWN:
                if (Utility._currentObjectTag == 20000) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (Utility._currentObjectTag == 20000) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Utility._currentObjectTag == 20000) {
                    return false;
                } else if (Utility._currentObjectTag == 10000 && Utility.mapTouch) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (Utility._currentObjectTag == 20000) {
                    return false;
                }
                break;
        }
        // Every other combination, including ACTION_CANCEL, falls back to the normal
        // HorizontalScrollView decision.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The offsets are taken before super handles the event, so they can be written back below
        // and undo any scroll the gesture caused.
        int x = this.getScrollX();
        int y = this.getScrollY();
        super.onTouchEvent(ev);
        try {
            if (_listener != null) {
                _listener.onHorizontalTouchEvent(ev);
            }
            // Tags below 1000 keep whatever scroll the event produced. A tag of 1000 or more, such
            // as 10000 or 20000, snaps back to the saved offsets.
            if (Utility._currentObjectTag < 1000) {
                //何もしない
            } else {
                this.setScrollX(x);
                this.setScrollY(y);
            }
        } catch (Exception e) {
            e.toString();
        }
        // Returns true in every case, so this view keeps receiving the rest of the gesture.
        return true;
    }
}
