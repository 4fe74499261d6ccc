/*
 * Renders the launcher activity under Robolectric with native graphics and saves the drawn window
 * as a PNG. setup() takes the activity through create, start and resume before focus is given, and
 * the decor view is then drawn onto a bitmap of its own size.
 */
package net.dordavio.pocketnote;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the launcher, ListActivity, in Robolectric and writes its screen to
 * target/screen.png (mvn -B test -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        ActivityController<ListActivity> controller = Robolectric.buildActivity(ListActivity.class).setup();
        // Focus is given after setup so the screen is drawn in the focused state a user would see.
        controller.windowFocusChanged(true);
        View screen = controller.get().getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and createBitmap throws on a zero width
        // or height, so the view must already be measured by setup().
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        // The result of mkdirs is ignored, so an existing target folder is fine.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, and the quality value 100 is ignored for that format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
