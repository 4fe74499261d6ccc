/*
 * An EditText that carries public position, width, font size, colour tag and ordering fields for
 * other code to read and write, and can copy its current rendering into a new Bitmap.
 */
package net.dordavio.pocketnote;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.EditText;

public class PNEditText extends EditText {
    public int _frontBackType = 2;
    public int _colorTag = 1;
    /**
     * Defaults to a 17-digit string in the same yyyyMMddHHmmssSSS layout that Utility.getMyId
     * produces.
     */
    public String _frontBackDateTime = "20160101000000000";
    public int _realX = 0;
    public int _realY = 0;
    public int _width = 0;
    public float _fontSize = 20;

    public PNEditText(Context context) {
        super(context);
    }

    /**
     * Returns a copy of the drawing cache, or null if building it throws. The finally block turns
     * the cache off again whether or not the copy succeeded.
     */
    public Bitmap getBitmap() {
        Bitmap bmp = null;
        try {
            this.setDrawingCacheEnabled(true);
            bmp = Bitmap.createBitmap(this.getDrawingCache());
        } catch (Exception e) {
            e.toString();
        } finally {
            this.setDrawingCacheEnabled(false);
        }
        return bmp;
    }
}
