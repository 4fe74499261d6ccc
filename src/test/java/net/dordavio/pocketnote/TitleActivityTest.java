/*
 * Drives TitleActivity the way a user does and checks both the result it hands back and what it
 * stores in the database. Each test seeds groups and the note with static helpers from
 * ListActivityTest, then start() opens the activity with that note's extras. The click, tap and
 * items helpers reach views by numeric id, and each runs idle() afterwards so that posted work
 * finishes before anything is asserted. Stored values are read back as query results through
 * count.
 */
package net.dordavio.pocketnote;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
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
import static net.dordavio.pocketnote.ListActivityTest.note;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The title screen (TitleActivity) driven as a user does, on note d1 "Old" of 2024-01-05. */
@RunWith(RobolectricTestRunner.class)
public class TitleActivityTest {
    /**
     * Set by start(), and replaced when a test calls start() a second time.
     */
    private TitleActivity act;

    @Before
    public void phone() {
        // What ListActivity sets at app start on the default (phone-sized) Robolectric screen.
        Utility.smartphoneFlag = true;
        Utility.baseLength = 320;
    }

    private void start() {
        // Groups and the note must be seeded before this call: the group test shows the group list
        // is read when the screen opens and again only on return from the group screen.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), TitleActivity.class)
                .putExtra("documentId", "d1").putExtra("documentName", "Old")
                .putExtra("documentDate", "20240105").putExtra("documentSize", 0);
        org.robolectric.android.controller.ActivityController<TitleActivity> c =
                Robolectric.buildActivity(TitleActivity.class, it).setup();
        c.windowFocusChanged(true);
        idle();
        act = c.get();
    }

    private void click(int id) {
        // A missing view fails here with its id in the message, not with a NullPointerException on
        // the next line.
        assertNotNull("view " + id + " is shown", act.findViewById(id));
        act.findViewById(id).performClick();
        idle();
    }

    private void tap(int listId, int pos) {
        ListView lv = act.findViewById(listId);
        // getChildAt counts from the first visible row, so pos must be a row already laid out on
        // screen.
        lv.performItemClick(lv.getChildAt(pos), pos, pos);
        idle();
    }

    private List<String> items(int listId) {
        ListView lv = act.findViewById(listId);
        List<String> r = new ArrayList<>();
        // The adapter must hold Strings; any other item type fails with a ClassCastException.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) r.add((String) lv.getAdapter().getItem(i));
        return r;
    }

    /**
     * View 11 is the title field; setText passes through its input filters, which is how the
     * 30-character cut is checked.
     */
    private void title(String t) {
        ((EditText) act.findViewById(11)).setText(t);
    }

    /**
     * Expected dates are formatted by the same helper and context the screen uses, so the
     * assertions don't depend on the locale.
     */
    private String shownDate(String yyyyMMdd) {
        return Utility.formatDate(yyyyMMdd, act);
    }

    private DatePickerDialog openDatePicker() {
        click(21);
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue("date picker shown", dlg instanceof DatePickerDialog && dlg.isShowing());
        return (DatePickerDialog) dlg;
    }

    /**
     * Gives "rows:max objectNo" for d1's type-50000 rows; for example "1:3" means one row holding
     * 3.
     */
    private String sizeRow() {
        return count("select count(*) from objectList where id='d1' and objectType=50000") + ":"
                + count("select max(objectNo) from objectList where id='d1' and objectType=50000");
    }

    // Title, date, size and groups are edited; OK saves them and hands them back.
    @Test
    public void okSavesEditedValuesAndHandsThemBack() {
        group("g1", "Alpha");
        group("g2", "Beta");
        group("g3", "Gamma");
        note("d1", "Old", "20240105", "g2");
        start();
        assertEquals(5, items(34).size());
        title("New title");
        DatePickerDialog picker = openDatePicker();
        // DatePicker months are zero-based, so 11 is December and the date is 2023-12-31, stored
        // as 20231231.
        picker.updateDate(2023, 11, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(shownDate("20231231"), ((TextView) act.findViewById(21)).getText().toString());
        // The position picked in list 34 becomes the size: row 3 gives documentSize 3 here, and
        // rows 1 and 4 give 1 and 4 in the size test.
        tap(34, 3);
        // The groups list in name order as Alpha (g1), Beta (g2), Gamma (g3), and the note starts
        // with g2 checked, so these taps leave g1 and g3 checked, stored as "g1,g3".
        tap(32, 0);
        tap(32, 1);
        tap(32, 2);
        // View 2 is the OK button.
        click(2);
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        Intent r = shadowOf(act).getResultIntent();
        assertEquals("New title", r.getStringExtra("documentName"));
        assertEquals("20231231", r.getStringExtra("documentDate"));
        assertEquals(3, r.getIntExtra("documentSize", -1));
        assertEquals(1, count("select count(*) from documentList where id='d1' and name='New title' and date='20231231' and groupid='g1,g3'"));
        assertEquals("1:3", sizeRow());
    }

    // A title is cut at 30 characters; an empty one shows "please type a title" and keeps the screen.
    @Test
    public void titleIsLimitedAndEmptyTitleIsRefused() {
        note("d1", "Old", "20240105", "");
        start();
        // 35 characters go in and only the first 30 are kept.
        title("123456789012345678901234567890EXTRA");
        assertEquals("123456789012345678901234567890", ((EditText) act.findViewById(11)).getText().toString());
        title("");
        click(2);
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg.isShowing());
        assertEquals(act.getString(R.string.Please_type_Title),
                ((TextView) dlg.findViewById(android.R.id.message)).getText().toString());
        assertFalse(act.isFinishing());
        // The refused save leaves the stored name as "Old".
        assertEquals(1, count("select count(*) from documentList where id='d1' and name='Old'"));
    }

    // After the picker is cancelled, tapping the date opens it again.
    @Test
    public void datePickerOpensAgainAfterCancel() {
        note("d1", "Old", "20240105", "");
        start();
        DatePickerDialog picker = openDatePicker();
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(picker.isShowing());
        // A new picker dialog is built on each tap, not the cancelled one shown again.
        assertNotSame(picker, openDatePicker());
    }

    // The group button opens the group screen; coming back reloads the group list.
    @Test
    public void groupButtonOpensGroupScreenAndReturnReloads() {
        group("g1", "Alpha");
        note("d1", "Old", "20240105", "");
        start();
        click(31);
        // The group screen must be started for a result, or nothing would come back to trigger the
        // reload.
        Intent it = shadowOf(act).peekNextStartedActivityForResult().intent;
        assertEquals(GroupActivity.class.getName(), it.getComponent().getClassName());
        // Added while the group screen is open, so it can show only if the return reloads the
        // list.
        group("g2", "Delta");
        shadowOf(act).receiveResult(it, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(Arrays.asList("Alpha", "Delta"), items(32));
    }

    // Rule: the size row is written once per document and later updated, not duplicated.
    @Test
    public void sizeRowIsUpdatedNotDuplicated() {
        note("d1", "Old", "20240105", "");
        start();
        tap(34, 1);
        click(2);
        // The first save writes one row holding 1.
        assertEquals("1:1", sizeRow());
        start();
        tap(34, 4);
        click(2);
        // After a second launch and save the count stays 1 while the value becomes 4, so the
        // existing row was updated.
        assertEquals("1:4", sizeRow());
    }

    // Rule: groupid joins the checked group ids in list (name) order with commas; stored ids of
    // groups that no longer exist are dropped.
    @Test
    public void groupIdsAreJoinedInNameOrder() {
        group("z", "Alpha");
        group("a", "Beta");
        // "gone" matches no group and is dropped; "a" is Beta, row 1, so tapping row 0 adds Alpha
        // ("z") and the ids join as "z,a" in name order, not as "a,z" in id order.
        note("d1", "Old", "20240105", "gone,a");
        start();
        tap(32, 0);
        click(2);
        assertEquals(1, count("select count(*) from documentList where id='d1' and groupid='z,a'"));
    }
}
