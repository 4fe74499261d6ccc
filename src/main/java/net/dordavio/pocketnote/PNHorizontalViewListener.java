/*
 * Callback through which PNHorizontalScrollView hands on each touch event it receives in
 * onTouchEvent.
 */
package net.dordavio.pocketnote;

import android.view.MotionEvent;

public interface PNHorizontalViewListener {
    void onHorizontalTouchEvent(MotionEvent event);
}
