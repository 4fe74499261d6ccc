/*
 * Drives the group screen through Robolectric the way a user does, with no database access of its
 * own beyond ListActivityTest's shared helpers: each test seeds groups, calls start() to build the
 * activity, then clicks views by numeric id, taps rows and reads whatever popup or dialog appears.
 * Every helper except phone() reads the act field that start() fills, so start() must run before
 * them. Each interaction is followed by idle() so posted work and popups settle before anything is
 * checked. Assertions check both the list adapter and the groupList table via count.
 */
package net.dordavio.pocketnote;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static net.dordavio.pocketnote.ListActivityTest.count;
import static net.dordavio.pocketnote.ListActivityTest.group;
import static net.dordavio.pocketnote.ListActivityTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The group screen (GroupActivity) driven as a user does. */
@RunWith(RobolectricTestRunner.class)
public class GroupActivityTest {
    private GroupActivity act;

    /**
     * Runs before each test, so these static values are in place before start() creates the
     * activity; the test never launches ListActivity, which would otherwise set them.
     */
    @Before
    public void phone() {
        // What ListActivity sets at app start on the default (phone-sized) Robolectric screen.
        Utility.smartphoneFlag = true;
        Utility.baseLength = 320;
    }

    private void start() {
        // setup() takes the activity through create, start and resume; window focus is then
        // delivered as on a real launch, and idle() lets any work posted in response run before
        // act is read.
        org.robolectric.android.controller.ActivityController<GroupActivity> c =
                Robolectric.buildActivity(GroupActivity.class).setup();
        c.windowFocusChanged(true);
        idle();
        act = c.get();
    }

    private void click(View v) {
        // Fails with a clear assertion instead of a NullPointerException when the id is not on
        // screen.
        assertNotNull(v);
        v.performClick();
        idle();
    }

    private PopupWindow popup() {
        // Only the most recently shown popup is returned, so inPopup searches the popup opened by
        // the last click.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private <T extends View> T inPopup(int id) {
        return popup().getContentView().findViewById(id);
    }

    private List<String> groups() {
        ListView lv = act.findViewById(100);
        List<String> r = new ArrayList<>();
        // Reads the adapter rather than the child views, so rows scrolled off screen are included.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) r.add((String) lv.getAdapter().getItem(i));
        return r;
    }

    private void tap(int pos) {
        ListView lv = act.findViewById(100);
        // getChildAt takes an index among visible rows, so the adapter position is shifted by the
        // first visible one; after scrollTo(15) with row 15 at the top, tap(15) uses child 0, so
        // the row must be on screen.
        lv.performItemClick(lv.getChildAt(pos - lv.getFirstVisiblePosition()), pos, pos);
        idle();
    }

    // + adds a group (at most 20 characters) with OK or Enter; Cancel adds nothing.
    @Test
    public void plusAddsGroupWithOkOrEnterAndCancelAddsNothing() {
        start();
        click(act.findViewById(4));
        EditText name = inPopup(202);
        name.setText("Groceries and errands list");
        // The 26-character input is cut to its first 20 characters, which shows the field's length
        // limit.
        assertEquals("Groceries and errand", name.getText().toString());
        click(inPopup(203));
        assertFalse(popup().isShowing());
        assertEquals(Arrays.asList("Groceries and errand"), groups());

        click(act.findViewById(4));
        name = inPopup(202);
        name.setText("Books");
        // Enter pressed in the name field adds the group just as the OK button does.
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        // The list is ordered by name, so Books comes before the earlier-added group.
        assertEquals(Arrays.asList("Books", "Groceries and errand"), groups());

        click(act.findViewById(4));
        ((EditText) inPopup(202)).setText("Cars");
        click(inPopup(204));
        assertFalse(popup().isShowing());
        assertEquals(Arrays.asList("Books", "Groceries and errand"), groups());
        // The database, not only the list, holds exactly the two groups, so Cancel wrote nothing.
        assertEquals(2, count("select count(*) from groupList"));
    }

    // Rename the selected group, delete the selected group after OK, back reports a change.
    @Test
    public void renameAndDeleteSelectedGroupThenBackReportsChange() {
        group("a", "Alpha");
        group("b", "Beta");
        start();
        // Position 1 is Beta, since the list sorts Alpha first.
        tap(1);
        click(act.findViewById(5));
        // The rename popup shows the selected group's current name before it is edited.
        assertEquals("Beta", ((TextView) inPopup(302)).getText().toString());
        ((EditText) inPopup(304)).setText("Zeta");
        click(inPopup(305));
        assertEquals(Arrays.asList("Alpha", "Zeta"), groups());
        assertEquals(1, count("select count(*) from groupList where id='b' and name='Zeta'"));

        tap(0);
        click(act.findViewById(6));
        android.support.v7.app.AlertDialog dlg = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Zeta"), groups());
        assertEquals(0, count("select count(*) from groupList where id='a'"));

        // A rename and a delete happened, so back finishes with RESULT_OK.
        click(act.findViewById(2));
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
    }

    /** The groups whose visible rows are highlighted. */
    private List<String> highlighted() {
        ListView lv = act.findViewById(100);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            android.graphics.drawable.Drawable background = lv.getChildAt(i).getBackground();
            // A row counts as highlighted when its background is a GradientDrawable with any fill
            // other than 0x00ffffff.
            if (background instanceof android.graphics.drawable.GradientDrawable
                    && ((android.graphics.drawable.GradientDrawable) background).getColor().getDefaultColor() != 0x00ffffff) {
                // Child i is adapter position firstVisible + i, which maps the visible row back to
                // its group name.
                r.add(groups().get(lv.getFirstVisiblePosition() + i));
            }
        }
        return r;
    }

    private void scrollTo(int pos) {
        ((ListView) act.findViewById(100)).setSelection(pos);
        idle();
    }

    // Rule: in a list longer than the screen, the highlight and the group that delete acts on
    // follow the tapped row wherever the list is scrolled.
    @Test
    public void selectionFollowsTheTappedRowInAScrolledList() {
        // The zero-padded names G01 to G20 sort in number order, and twenty rows are more than the
        // screen shows.
        for (int i = 1; i <= 20; i++) group("g" + i, String.format("G%02d", i));
        start();
        scrollTo(15);
        // Position 15 is G16, because position 0 is G01.
        tap(15);
        assertEquals(Arrays.asList("G16"), highlighted());
        scrollTo(0);
        // With row 15 off screen, no visible row may keep the highlight.
        assertEquals(Arrays.asList(), highlighted());
        tap(2);
        assertEquals(Arrays.asList("G03"), highlighted());
        scrollTo(15);
        // G03 is off screen here, yet delete must still act on it and not on a visible row.
        click(act.findViewById(6));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, count("select count(*) from groupList where name='G03'"));
        // One of the twenty groups is gone, leaving 19.
        assertEquals(19, count("select count(*) from groupList"));
    }

    // Rule: back without any change (an add left with Cancel) reports no change.
    @Test
    public void backWithoutChangeReportsNoChange() {
        group("a", "Alpha");
        start();
        click(act.findViewById(4));
        // Opening the add popup and leaving with Cancel is not a change.
        click(inPopup(204));
        click(act.findViewById(2));
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());
    }
}
