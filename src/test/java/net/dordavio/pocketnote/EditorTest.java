/*
 * Robolectric tests that drive the note editor the way a user would and check what it keeps.
 * Robolectric records the intents an activity starts but does not launch them, so the helpers
 * build each next activity from the recorded intent and deliver results by hand. After each click,
 * touch or result, the main looper is drained so that posted work runs. The tests then read state
 * back from views, from the app's SQLite database and from shared preferences. Several editors may
 * be alive in one test and share the database, the preferences and the static
 * `Utility._currentObjectTag`, so the order of steps matters. A shadow of `PdfDocument`'s native
 * calls turns each page into a bitmap, so PDF output can be decoded and checked.
 */
package net.dordavio.pocketnote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The note editor driven as a user does: from ListActivity's +, through the toolbar, touches on
 * the page and the operation buttons, then the note reopened in a new MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = EditorTest.DevicePdf.class)
public class EditorTest {

    /**
     * The device's PDF engine, which Robolectric lacks: each page is drawn into a bitmap and the
     * document is written as one JPEG image per page.
     */
    @org.robolectric.annotation.Implements(android.graphics.pdf.PdfDocument.class)
    public static class DevicePdf {
        /**
         * Finished pages in the order `nativeFinishPage` was called; `nativeWriteTo` writes them
         * in that order.
         */
        private final ArrayList<android.graphics.Bitmap> pages = new ArrayList<>();

        /**
         * Hands the document a handle, which it passes back to the other native calls; none of
         * them reads it.
         */
        @org.robolectric.annotation.Implementation
        protected long nativeCreateDocument() {
            return 1;
        }

        /**
         * Makes a white bitmap of the page's size and returns a native canvas that draws into it.
         * The graphics mode is NATIVE, so what the app draws on the page canvas lands in real
         * pixels that the tests can read.
         */
        @org.robolectric.annotation.Implementation
        protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) throws Exception {
            android.graphics.Bitmap page = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
            page.eraseColor(android.graphics.Color.WHITE);
            // Static because this method is static; the next `nativeFinishPage` picks the bitmap
            // up from here, so a page has to be finished before another is started.
            started = page;
            // `nInitRaster` is private, so it is reached by reflection; it is given the bitmap's
            // native handle.
            java.lang.reflect.Method raster = android.graphics.Canvas.class.getDeclaredMethod("nInitRaster", long.class);
            raster.setAccessible(true);
            return (long) raster.invoke(null, page.getNativeInstance());
        }

        private static android.graphics.Bitmap started;

        @org.robolectric.annotation.Implementation
        protected void nativeFinishPage(long document) {
            // Files the page most recently started; it does not use `document`.
            pages.add(started);
        }

        /**
         * Writes a short PDF-like text, with one image stream per page, each holding a JPEG at
         * quality 90; `chunk` is not used.
         */
        @org.robolectric.annotation.Implementation
        protected void nativeWriteTo(long document, java.io.OutputStream out, byte[] chunk) throws java.io.IOException {
            // `/Count` is the number of finished pages; the PDF test looks for `/Count 1`.
            StringBuilder pdf = new StringBuilder("%PDF-1.4\n1 0 obj << /Type /Pages /Count " + pages.size() + " >> endobj\n");
            // ISO-8859-1 maps each char to one byte, so the text and the JPEG bytes stay byte for
            // byte what the test reads back.
            out.write(pdf.toString().getBytes("ISO-8859-1"));
            for (android.graphics.Bitmap page : pages) {
                java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
                page.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
                // `/MediaBox` carries the bitmap's pixel size, and `/Length` the JPEG's byte
                // count. The text `stream` and a newline come right before the image bytes, which
                // is the marker the PDF test searches for.
                out.write(("<< /Type /Page /MediaBox [0 0 " + page.getWidth() + " " + page.getHeight() + "] >>\n"
                        + "<< /Subtype /Image /Filter /DCTDecode /Length " + jpeg.size() + " >> stream\n").getBytes("ISO-8859-1"));
                jpeg.writeTo(out);
                out.write("\nendstream\n".getBytes("ISO-8859-1"));
            }
            out.write("%%EOF\n".getBytes("ISO-8859-1"));
        }

        /**
         * Nothing to release; the bitmaps stay in `pages`.
         */
        @org.robolectric.annotation.Implementation
        protected void nativeClose(long document) {
        }
    }

    /** A new note from the list's + button; the title screen it opens is left with Cancel. */
    static ActivityController<MainActivity> newNote() {
        // `setup()` runs the list activity through create, start and resume, so its views exist
        // before the click.
        ActivityController<ListActivity> list = Robolectric.buildActivity(ListActivity.class).setup();
        list.windowFocusChanged(true);
        list.get().findViewById(2).performClick();
        // This consumes the intent the click started. Robolectric does not launch it, so the
        // editor is built from it here.
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        return show(Robolectric.buildActivity(MainActivity.class, intent).setup());
    }

    /** Back to the list, then the note's title tapped under Others, as a user reopens it. */
    static ActivityController<MainActivity> reopen(MainActivity old) {
        // The old editor's id 2 is clicked first, so anything it does on leaving runs before the
        // list is read again.
        old.findViewById(2).performClick();
        // A fresh list activity is built, so its rows reflect what is now in the database.
        ActivityController<ListActivity> list = Robolectric.buildActivity(ListActivity.class).setup();
        list.windowFocusChanged(true);
        android.widget.ListView titles = list.get().findViewById(101);
        // Tries rows from 0 upward and stops only when a row's intent names this note; the note
        // has to be listed for the loop to end. Each `getNextStartedActivity` takes the intent of
        // that same click.
        for (int i = 0; ; i++) {
            titles.performItemClick(null, i, i);
            Intent intent = shadowOf(list.get()).getNextStartedActivity();
            if (old._documentId.equals(intent.getStringExtra("documentId"))) {
                return show(Robolectric.buildActivity(MainActivity.class, intent).setup());
            }
        }
    }

    /**
     * Shared last step for any new editor: focus is given as on a device, then queued main-looper
     * work is run before the test acts.
     */
    static ActivityController<MainActivity> show(ActivityController<MainActivity> controller) {
        controller.windowFocusChanged(true);
        idle();
        return controller;
    }

    /** The title screen opened from the editor, a page size chosen in it and OK pressed. */
    static void pageSize(MainActivity main, int size) {
        // Id 4 opens the title screen for a result. The intent is then built into a real
        // `TitleActivity`, and its result is handed back by hand.
        click(main, 4);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<TitleActivity> screen = Robolectric.buildActivity(TitleActivity.class, intent).setup();
        screen.windowFocusChanged(true);
        idle();
        TitleActivity title = screen.get();
        ((android.widget.EditText) title.findViewById(11)).setText("Sized");
        // `size` is both the row index and the item id.
        android.widget.ListView sizes = title.findViewById(34);
        // The row's own view is passed, unlike the other item clicks, which pass null.
        // `getChildAt(size)` is only non-null if that row has been laid out.
        sizes.performItemClick(sizes.getChildAt(size), size, size);
        title.findViewById(2).performClick();
        // Robolectric does not route results between separately built activities, so
        // `TitleActivity`'s result intent is given to the editor with `RESULT_OK`, whatever code
        // the title screen set.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(title).getResultIntent());
        idle();
    }

    static void idle() {
        // With Robolectric's paused looper, posted tasks wait until this runs them, so every
        // helper that acts ends here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The page container, id 100, is where all touches are sent.
     */
    static MainScrollView page(Activity activity) {
        return (MainScrollView) activity.findViewById(100);
    }

    /**
     * Idles after the click, so any popup or dialog the click shows exists for the next helper.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void touch(View view, int action, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // Down time and event time are equal and the meta state is 0. A DOWN and an UP built here
        // moments apart read as a short tap.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        // Dispatched from the page container, so it reaches the view under (x, y) through normal
        // touch routing. `recycle()` then returns the event to the pool.
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A short tap on the page at (x, y) of the visible page. */
    static void tap(Activity activity, float x, float y) {
        touch(page(activity), MotionEvent.ACTION_DOWN, x, y);
        touch(page(activity), MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /**
     * Down, a move to the midpoint, a move to the end, then up. For example, (35,45)→(85,95) moves
     * through (60,70); the text test expects the picked object to shift by the same +50, +50.
     */
    static void drag(Activity activity, float x1, float y1, float x2, float y2) {
        touch(page(activity), MotionEvent.ACTION_DOWN, x1, y1);
        touch(page(activity), MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(page(activity), MotionEvent.ACTION_MOVE, x2, y2);
        touch(page(activity), MotionEvent.ACTION_UP, x2, y2);
        idle();
    }

    /** Clicks view id in the latest popup window (colour cells 9001-9025, box shapes 400-402). */
    static void clickInPopup(int id) {
        // Always the popup shown last, so this must follow the click that opened it.
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
        idle();
    }

    /**
     * Presses the positive button of the dialog shown last; the cast needs a support-library
     * `AlertDialog`.
     */
    static void confirm() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Depth-first, with a parent before its children and children in index order. The tests read
     * that order as back to front, so `get(0)` is the view drawn first.
     */
    static <T extends View> ArrayList<T> find(View root, Class<T> type) {
        ArrayList<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    static Cursor query(Context context, String sql, String... args) {
        // Opens the app's own database file by name, so the tests see rows the editor has written.
        SQLiteDatabase db = context.openOrCreateDatabase("pocketnote.db", Context.MODE_PRIVATE, null);
        return db.rawQuery(sql, args);
    }

    /**
     * Only valid for views whose parent is a `RelativeLayout`; otherwise the cast throws.
     */
    static RelativeLayout.LayoutParams params(View v) {
        return (RelativeLayout.LayoutParams) v.getLayoutParams();
    }

    @Test
    public void pageTypeAndToolbarSideAreKeptPerNoteAndAsDefault() {
        MainActivity main = newNote().get();
        // The first `MainView` under the page is the paper whose line type is checked.
        MainView paper = find(page(main), MainView.class).get(0);
        assertEquals(2, paper._drawlineType);                       // grid by default
        click(main, 208);                                           // ruled
        assertEquals(1, paper._drawlineType);
        View toolbar = main.findViewById(10);
        // Taken before moving, so that the later check shows the toolbar really did start away
        // from the left edge.
        int right = params(toolbar).leftMargin;
        click(main, 210);                                           // << moves the toolbar left
        assertEquals(0, params(toolbar).leftMargin);
        assertTrue(right > 0);

        // A second editor opened while the first is still alive; its toolbar already sits at the
        // left, so the side is carried to new notes.
        MainActivity second = newNote().get();
        click(second, 209);                                         // plain for the second note
        assertEquals(0, params(second.findViewById(10)).leftMargin);

        // The ruled note is reopened after plain was chosen in the second note, yet it keeps
        // ruled, so the type is stored per note.
        MainActivity again = reopen(main).get();
        assertEquals(1, find(page(again), MainView.class).get(0)._drawlineType);
        // The new note takes ruled, not the plain last pressed, so reopening the ruled note counts
        // as using it.
        assertEquals(1, find(page(newNote().get()), MainView.class).get(0)._drawlineType);   // the last one used
    }

    @Test
    public void titleScreenFromTheEditorChangesHeaderAndPageSize() {
        MainActivity main = newNote().get();
        // Print width before the change, to compare with after it.
        int width = page(main)._printWidth;
        click(main, 4);
        Intent title = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(TitleActivity.class.getName(), title.getComponent().getClassName());
        // The title screen's result is built by hand; `documentSize` 2 is expected to give a wider
        // page.
        Intent result = new Intent().putExtra("documentName", "Trip").putExtra("documentDate", "20260105").putExtra("documentSize", 2);
        shadowOf(main).receiveResult(title, Activity.RESULT_OK, result);
        idle();
        assertEquals("Trip", ((android.widget.TextView) main.findViewById(3)).getText().toString());
        assertTrue(page(main)._printWidth > width);                 // A4 landscape
        // The paper view's width follows the page's print width.
        assertEquals(page(main)._printWidth, find(page(main), MainView.class).get(0).getLayoutParams().width);
    }

    @Test
    public void deleteFromTheEditorRemovesTheNoteAndItsObjects() {
        // One object is placed first, so the `objectList` row exists before the delete and the
        // later count of 0 shows it was removed.
        MainActivity main = newNote().get();
        click(main, 205);
        tap(main, 40, 40);
        clickInPopup(400);
        String id = main._documentId;
        assertEquals(1, query(main, "select * from objectList where id=?", id).getCount());
        // Id 6 asks for a confirmation before deleting; after it, the editor finishes and both
        // tables lose their rows for this id.
        click(main, 6);
        confirm();
        assertTrue(main.isFinishing());
        assertEquals(0, query(main, "select * from documentList where id=?", id).getCount());
        assertEquals(0, query(main, "select * from objectList where id=?", id).getCount());
    }

    @Test
    public void textIsTypedRecolouredResizedMovedAndBackOnReopen() {
        MainActivity main = newNote().get();
        click(main, 202);
        // The tap places a new text at (30,40); its tag 1000 is the first text's, index 0.
        tap(main, 30, 40);
        PNEditText text = page(main)._pnTextView.get(0);
        assertEquals(1000, Utility._currentObjectTag);
        assertTrue(text.hasFocus());
        // Read before any change, so the size ratio can be checked after reopening.
        float placedSize = text.getTextSize();                      // shown as stored from the start
        assertEquals(Utility.getColor(text._colorTag), text.getCurrentTextColor());
        text.setText("Hello");
        click(main, 302);
        clickInPopup(9025);                                         // red
        click(main, 316);                                           // font size + 0.5
        click(main, 305);                                           // width + 10
        // Starts inside the text at (35,45) and moves it by +50, +50, so it is expected back at
        // (80,90).
        drag(main, 35, 45, 85, 95);

        PNEditText back = page(reopen(main).get())._pnTextView.get(0);
        assertEquals("Hello", back.getText().toString());
        assertEquals(25, back._colorTag);
        assertEquals(20.5f, back._fontSize, 0);
        // The shown size scales with `_fontSize`: the font starts at 20 and one +0.5 press gives
        // 20.5. A placed size of 40 px would come back as 40 / 20 × 20.5 = 41 px.
        assertEquals(placedSize / 20 * 20.5f, back.getTextSize(), 0.01);
        assertEquals(Utility.getColor(25), back.getCurrentTextColor());
        // One +10 press gives 210, so the text starts 200 wide.
        assertEquals(210, params(back).width);
        assertEquals(80, params(back).leftMargin);
        assertEquals(90, params(back).topMargin);
    }

    @Test
    public void pictureIsPickedScaledAndBackOnReopen() throws Exception {
        MainActivity main = newNote().get();
        click(main, 203);
        // A tap at (20,30) opens the document picker; the tap's x later shows up as the image's
        // left margin.
        tap(main, 20, 30);
        Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.getAction());
        // A 40×20 blue picture: its 2:1 shape is checked on the placed view, and its size and
        // colour are checked on the stored bitmap.
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(40, 20, android.graphics.Bitmap.Config.ARGB_8888);
        picture.eraseColor(android.graphics.Color.BLUE);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        android.net.Uri uri = android.net.Uri.parse("content://media/picture/1");
        // The editor reads the picked URI through its content resolver, which returns these PNG
        // bytes.
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(uri, () -> new java.io.ByteArrayInputStream(png.toByteArray()));
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        PNImageView image = page(main)._imageView.get(0);
        int width = params(image).width;
        // Height is half the width, so the placed image keeps the picture's 2:1 ratio.
        assertEquals(width / 2, params(image).height);
        // A tap inside the placed image selects it; 2000 is the first picture's tag.
        tap(main, 25, 35);
        assertEquals(2000, Utility._currentObjectTag);
        click(main, 303);                                           // scale up

        PNImageView back = page(reopen(main).get())._imageView.get(0);
        // Scale up multiplies the width by 1.1 and rounds; for example, 200 becomes 220.
        assertEquals(Math.round(width * 1.1f), params(back).width);
        assertEquals(20, params(back).leftMargin);
        android.graphics.Bitmap stored = ((android.graphics.drawable.BitmapDrawable) back.getDrawable()).getBitmap();
        // The stored bitmap is still 40 px wide, and its centre (20,10) is blue, so the picture
        // itself is saved, not the scaled view.
        assertEquals(40, stored.getWidth());
        assertEquals(android.graphics.Color.BLUE, stored.getPixel(20, 10));
    }

    @Test
    public void lineGetsArrowsColourAndLengthAndIsBackOnReopen() {
        MainActivity main = newNote().get();
        click(main, 204);
        // The first tap sets the start point, and the touch point stays shown until the second tap
        // ends the line.
        tap(main, 40, 40);
        assertTrue(page(main)._showTouchPoint);
        tap(main, 140, 100);
        assertFalse(page(main)._showTouchPoint);
        // (90,70) is the exact midpoint of (40,40) and (140,100); 3000 is the first line's tag.
        tap(main, 90, 70);                                          // on the line
        assertEquals(3000, Utility._currentObjectTag);
        click(main, 312);                                           // double arrow
        click(main, 302);
        clickInPopup(9008);                                         // blue
        // The line keeps its slope and start: its end x goes from 140 to 150, and y rises by 10 ×
        // 60 / 100 = 6, to 106.
        click(main, 318);                                           // longer

        LineView back = page(reopen(main).get())._lineView.get(0);
        assertEquals(2, back._arrowFlag);
        assertEquals(8, back._colorTag);
        // Stored points are offsets from `_realX`/`_realY`, so the sums give page positions; the
        // start stays at x 40.
        assertEquals(40, back._realX + back._minX);
        assertEquals(150, back._realX + back._maxX);
        assertEquals(106, back._realY + back._maxY);
    }

    @Test
    public void boxIsChosenFilledResizedAndBackOnReopen() {
        MainActivity main = newNote().get();
        // Width is read only after the new size has been applied.
        pageSize(main, 1);                                          // A4 portrait: its row is objectNo 1
        int width = page(main)._printWidth;
        click(main, 205);
        tap(main, 50, 60);
        clickInPopup(402);                                          // triangle
        BoxView box = page(main)._boxView.get(0);
        // The triangle's starting width, compared after the height change and the scale.
        int side = params(box).width;
        // A tap inside the box selects it; 4000 is the first box's tag.
        tap(main, 55, 65);
        assertEquals(4000, Utility._currentObjectTag);
        click(main, 302);
        clickInPopup(9012);                                         // green
        click(main, 307);                                           // height + 10
        // Scaling comes after the +10 height, so with a starting side of 100 the width becomes 110
        // and the height (100 + 10) × 1.1 = 121. The check on height assumes it started equal to
        // the width.
        click(main, 303);                                           // scale up

        MainActivity again = reopen(main).get();
        assertEquals(width, page(again)._printWidth);
        BoxView back = page(again)._boxView.get(0);
        assertEquals(3, back._boxType);
        assertEquals(12, back._colorTag);
        assertEquals(Math.round(side * 1.1f), params(back).width);
        // The box stays at the tapped x 50 after scaling, so scale changes size only.
        assertEquals(Math.round((side + 10) * 1.1f), params(back).height);
        assertEquals(50, params(back).leftMargin);
    }

    @Test
    public void frontBackOrderAndTagsAfterADeleteHold() {
        MainActivity main = newNote().get();
        click(main, 205);
        // Three boxes from the first shape in the popup, placed at (20,20), (90,90) and (160,160),
        // so they do not overlap.
        for (int i = 0; i < 3; i++) {
            tap(main, 20 + i * 70, 20 + i * 70);
            clickInPopup(400);
        }
        // A copy in creation order, which stays fixed while the editor reorders its views.
        ArrayList<BoxView> boxes = new ArrayList<>(page(main)._boxView);
        // At (25,25) only the first box is under the tap.
        tap(main, 25, 25);                                          // the first, at the back
        click(main, 309);                                           // to the front
        tap(main, 165, 165);                                        // the third
        click(main, 310);                                           // to the back
        // After the moves, back to front is third, second, first.
        ArrayList<BoxView> order = find(page(main), BoxView.class);
        assertEquals(boxes.get(2), order.get(0));
        assertEquals(boxes.get(1), order.get(1));
        assertEquals(boxes.get(0), order.get(2));

        // The middle box is deleted, after a confirmation.
        tap(main, 95, 95);                                          // the second
        click(main, 326);
        confirm();
        assertEquals(2, page(main)._boxView.size());
        // `_boxView` keeps creation order, not drawing order. With the second box gone, the third
        // moves from index 2 to 1, so its tag is 4001.
        tap(main, 165, 165);                                        // the third is now index 1
        assertEquals(4001, Utility._currentObjectTag);
        // A colour tag of 0 leaves only the outline; the check is on the same view object, taken
        // from the copy.
        click(main, 301);                                           // clear: an outline only
        assertEquals(0, boxes.get(2)._colorTag);

        MainActivity again = reopen(main).get();
        ArrayList<BoxView> reloaded = find(page(again), BoxView.class);
        assertEquals(2, reloaded.size());
        // The drawing order survives reopening: the box at 160 is still found first, at the back.
        assertEquals(160, params(reloaded.get(0)).leftMargin);      // the third stays at the back
        assertEquals(20, params(reloaded.get(1)).leftMargin);
    }

    /** A freehand stroke along y from x1 to x2, a point every 10 px. */
    static void stroke(Activity activity, float x1, float x2, float y) {
        touch(page(activity), MotionEvent.ACTION_DOWN, x1, y);
        // Moves at every 10 px after x1 up to x2. From 30 to 150 that is 12 moves, at 40 through
        // 150, followed by an up at 150.
        for (float x = x1 + 10; x <= x2; x += 10) {
            touch(page(activity), MotionEvent.ACTION_MOVE, x, y);
        }
        touch(page(activity), MotionEvent.ACTION_UP, x2, y);
        idle();
    }

    /**
     * The freehand layer's bitmap; unpainted pixels read 0.
     */
    static android.graphics.Bitmap drawing(Activity activity) {
        return find(page(activity), CanvasView.class).get(0).mBitmap;
    }

    @Test
    public void freehandPensStepBackAndTheDrawingIsKept() {
        MainActivity main = newNote().get();
        // Id 201 enters freehand, and the tag reads 20000 while drawing.
        click(main, 201);
        assertEquals(20000, Utility._currentObjectTag);
        // A black stroke at y 100 with pen 1, saved before pen 2 is used.
        stroke(main, 30, 150, 100);                                 // pen 1, black
        click(main, 325);                                           // save
        click(main, 323);                                           // pen 2
        click(main, 302);
        clickInPopup(9025);                                         // red
        click(main, 316);                                           // size 4: 20 px
        stroke(main, 30, 150, 200);
        assertEquals(android.graphics.Color.RED, drawing(main).getPixel(140, 200));
        // Each press takes one point off the latest stroke. Eight presses remove its end near x
        // 150 but keep its start near 40.
        for (int i = 0; i < 8; i++) {
            click(main, 324);                                       // back, a point a press
        }
        // The start of the red stroke remains; its removed end leaves the pixel at 0, not white.
        assertEquals(android.graphics.Color.RED, drawing(main).getPixel(40, 200));
        assertEquals(0, drawing(main).getPixel(140, 200));

        // Only the pen 1 stroke was saved by button, yet the pen 2 stroke's remaining part is back
        // too, because leaving the editor stores the drawing.
        android.graphics.Bitmap back = drawing(reopen(main).get());  // leaving keeps it
        assertEquals(android.graphics.Color.BLACK, back.getPixel(90, 100));
        assertEquals(android.graphics.Color.RED, back.getPixel(40, 200));
        assertEquals(0, back.getPixel(140, 200));
        // Pen 2's colour tag 25 and size 4 are stored in the "pocketnote" preferences.
        android.content.SharedPreferences preferences = main.getSharedPreferences("pocketnote", Context.MODE_PRIVATE);
        assertEquals(25, preferences.getInt("pen2Color", 0));
        assertEquals(4, preferences.getInt("pen2Size", 0));
    }

    @Test
    public void penSettingsCarryOverEraserWidensAndEraseAllSaves() {
        MainActivity main = newNote().get();
        click(main, 201);
        click(main, 323);
        click(main, 316);                                           // pen 2 size 4
        // A black stroke 4 wide along y 100, from x 30 to 150.
        stroke(main, 30, 150, 100);
        click(main, 320);                                           // eraser
        // At size 4 the eraser is 12 px wide, so a vertical sweep at x 90 reaches 6 px either side
        // and leaves x 60 untouched.
        click(main, 316);                                           // size 4: 12 px
        // No idle is needed between these touches, because the erasing shows in the bitmap as soon
        // as the events are handled.
        touch(page(main), MotionEvent.ACTION_DOWN, 90, 90);
        touch(page(main), MotionEvent.ACTION_MOVE, 90, 110);
        touch(page(main), MotionEvent.ACTION_UP, 90, 110);
        // The eraser paints white where it passes, not 0.
        assertEquals(android.graphics.Color.WHITE, drawing(main).getPixel(90, 100));
        assertEquals(android.graphics.Color.BLACK, drawing(main).getPixel(60, 100));

        MainActivity second = newNote().get();
        CanvasView canvas = find(page(second), CanvasView.class).get(0);
        // A new note starts with the last tool picked and both sizes set in the other editor.
        assertEquals(3, canvas.penType);
        assertEquals(4, canvas.pen2Size);
        assertEquals(4, canvas.eraseSize);

        // Erase all runs in the first editor, which is still alive, and 325 saves it; after
        // reopening, the stroke's pixel reads 0.
        click(main, 321);                                           // erase all
        click(main, 325);
        assertEquals(0, drawing(reopen(main).get()).getPixel(60, 100));
    }

    /** Print button, image or PDF (item), then a row of the output list. */
    static void output(MainActivity main, int item, int row) {
        // Id 5 opens a list dialog whose rows pick image or PDF, and that opens a popup listing
        // where to send it.
        click(main, 5);
        android.widget.ListView items = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(null, item, item);
        idle();
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The first `ListView` in the popup holds the rows.
        android.widget.ListView rows = find(popup.getContentView(), android.widget.ListView.class).get(0);
        rows.performItemClick(null, row, row);
        idle();
    }

    static java.io.File handedOver(MainActivity main, String type) {
        // Consumes the send intent. Its stream URI has to come from the app's provider, and its
        // last segment names the file in the external cache folder.
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        android.net.Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("net.dordavio.pocketnote.provider", uri.getAuthority());
        return new java.io.File(main.getExternalCacheDir(), uri.getLastPathSegment());
    }

    /** An installed app that takes intents of this action and type. */
    static void app(String action, String type, String packageName, String name) {
        // Builds just enough of a `ResolveInfo` for the package manager shadow to return it for
        // this action and type.
        android.content.pm.ResolveInfo app = new android.content.pm.ResolveInfo();
        app.activityInfo = new android.content.pm.ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = name;
        app.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        // `nonLocalizedLabel` gives the label shown for the app.
        app.nonLocalizedLabel = name;
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(action).setType(type), app);
    }

    @Test
    public void pageIsPrintedOrHandedToAnAppAsJpegOrPdf() throws Exception {
        // One share app takes both types, so it appears once per type in the output rows.
        for (String type : new String[]{"image/jpg", "application/pdf"}) {
            app(Intent.ACTION_SEND, type, "com.example.share", "Share");
        }
        app(Intent.ACTION_VIEW, "image/jpg", "com.example.view", "View");
        MainActivity main = newNote().get();
        click(main, 202);
        tap(main, 20, 20);
        page(main)._pnTextView.get(0).setText("Hi");
        click(main, 205);
        // A box tapped into place at (50,110) and then coloured red; (80,140) lies inside it.
        tap(main, 50, 110);
        clickInPopup(400);
        tap(main, 55, 115);
        click(main, 302);
        clickInPopup(9025);
        click(main, 201);
        stroke(main, 30, 150, 200);

        // Row 0 is the printer, so row 1 is the share app.
        output(main, 0, 1);                                         // image to the app
        byte[] file = java.nio.file.Files.readAllBytes(handedOver(main, "image/jpg").toPath());
        android.graphics.Bitmap jpeg = android.graphics.BitmapFactory.decodeByteArray(file, 0, file.length);
        assertEquals(page(main)._printWidth, jpeg.getWidth());
        assertEquals(page(main)._printHeight, jpeg.getHeight());
        // JPEG is lossy, so colours are checked with margins, not for equality.
        int box = jpeg.getPixel(80, 140);
        assertTrue(android.graphics.Color.red(box) > 200 && android.graphics.Color.green(box) < 60);
        assertTrue(android.graphics.Color.red(jpeg.getPixel(90, 200)) < 60);         // the stroke
        assertTrue(android.graphics.Color.red(jpeg.getPixel(200, 300)) > 200);      // white paper

        output(main, 1, 1);                                         // PDF to the app
        // Decoding as ISO-8859-1 keeps one char per byte, so string indexes are byte offsets and
        // `getBytes` gives the file back unchanged.
        String pdf = new String(java.nio.file.Files.readAllBytes(handedOver(main, "application/pdf").toPath()), "ISO-8859-1");
        assertTrue(pdf.contains("/Count 1"));
        assertTrue(pdf.contains("/MediaBox [0 0 " + page(main)._printWidth + " " + page(main)._printHeight + "]"));
        // Adding 7, the length of "stream" plus its newline, gives the offset of the first page's
        // JPEG.
        int image = pdf.indexOf("stream\n") + 7;
        // The length runs to the end of the file, closing text included.
        android.graphics.Bitmap drawn = android.graphics.BitmapFactory.decodeByteArray(pdf.getBytes("ISO-8859-1"), image, pdf.length() - image);
        assertTrue(android.graphics.Color.green(drawn.getPixel(80, 140)) < 60);             // the red box

        // Rows 1 and 2 are the share app's two types, so row 3 is the viewer.
        output(main, 0, 3);     // image to a viewer app, listed after the share app's two types
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer is given read access to the provider URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // After printing, the test expects no error dialog showing.
        output(main, 0, 0);                                         // the printer
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog)
                || !ShadowDialog.getLatestDialog().isShowing());

        // A "/" in the name keeps the output file from being made, so an error is expected.
        main._documentName = "Plans 1/2";                           // no file can have this name
        output(main, 0, 1);
        // The latest dialog's message text is expected to be `Err_Output`.
        android.widget.TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.Err_Output), message.getText().toString());
    }
}
