/*
 * A View that only carries public position and size fields for other code, and adds no drawing or
 * behaviour of its own.
 */
package net.dordavio.pocketnote;

import android.content.Context;
import android.view.View;

public class PNView extends View {
    public int _realX = 0;
    public int _realY = 0;
    public int _width = 0;
    public int _height = 0;

    public PNView(Context context) {
        super(context);
    }
}
