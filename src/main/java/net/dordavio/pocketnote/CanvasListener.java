/*
 * Callback that receives the coordinates of every touch event CanvasView handles.
 */
package net.dordavio.pocketnote;

import java.util.EventListener;

public interface CanvasListener extends EventListener
{
    public void handWriteInput(float x, float y);
}
