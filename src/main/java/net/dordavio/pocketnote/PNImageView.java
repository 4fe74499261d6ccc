/*
 * An ImageView holding public position, size and ordering fields for other code to set. The view
 * itself does not read them.
 */
package net.dordavio.pocketnote;

import android.content.Context;
import android.widget.ImageView;

public class PNImageView extends ImageView {
    public int _frontBackType = 2;
    public String _frontBackDateTime = "20160101000000000";
    public float _realx = 0;
    public float _realy = 0;
    public float _widthValue = 0;
    public float _heightValue = 0;

    public PNImageView(Context context) {
        super(context);
    }
}
