package net.dordavio.pocketnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The note list (ListActivity) driven as a user does. */
@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {
    static final String SCHEMA = "create table if not exists documentList(id text primary key,name text,date text,groupid text,linetype integer,other text);"
            + "create table if not exists groupList(id text primary key,name text,other text);"
            + "create table if not exists objectList(id text,objectNo integer,objectType integer,positionMinX integer,positionMinY integer,width integer,height integer,lineMinX integer,lineMinY integer,lineMaxX integer,lineMaxY integer,frontBackType integer,frontBackDateTime text,data BLOB,color integer,arrowFlag integer,latitude real,latitudeDelta real,longitude real,longitudeDelta real,annotationlatitude text,annotationlongitude text,other text)";

    private ListActivity act;

    /** Runs SQL on the app's database, creating the app's tables first (preconditions only). */
    static void sql(String sql, Object... args) {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("pocketnote.db", 0, null);
        for (String s : SCHEMA.split(";")) db.execSQL(s);
        db.execSQL(sql, args);
        db.close();
    }

    static long count(String sql, String... args) {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("pocketnote.db", 0, null);
        try {
            return android.database.DatabaseUtils.longForQuery(db, sql, args);
        } finally {
            db.close();
        }
    }

    static void note(String id, String name, String date, String groups) {
        sql("insert into documentList(id,name,date,groupid,linetype) values(?,?,?,?,0)", id, name, date, groups);
    }

    static void group(String id, String name) {
        sql("insert into groupList(id,name) values(?,?)", id, name);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private ListActivity start() {
        org.robolectric.android.controller.ActivityController<ListActivity> c =
                Robolectric.buildActivity(ListActivity.class).setup();
        c.windowFocusChanged(true);
        idle();
        return act = c.get();
    }

    private void click(int id) {
        assertNotNull("view " + id + " is shown", act.findViewById(id));
        act.findViewById(id).performClick();
        idle();
    }

    private void tap(int listId, int pos) {
        ListView lv = act.findViewById(listId);
        lv.performItemClick(lv.getChildAt(pos - lv.getFirstVisiblePosition()), pos, pos);
        idle();
    }

    private List<String> items(int listId) {
        ListView lv = act.findViewById(listId);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) r.add((String) lv.getAdapter().getItem(i));
        return r;
    }

    /** A title row as shown: the date in the user's date style, a space, the title. */
    private String row(String date, String name) throws Exception {
        Date d = new SimpleDateFormat("yyyyMMdd").parse(date);
        return android.text.format.DateFormat.getDateFormat(act).format(d) + " " + name;
    }

    private void type(String text) {
        ((SearchView) act.findViewById(5)).setQuery(text, false);
        idle();
    }

    // Groups by name then Others; a note in several groups shows under each; an
    // empty or unknown group puts a note under Others.
    @Test
    public void groupViewListsGroupsThenOthersWithTheirNotes() throws Exception {
        group("g1", "Work");
        group("g2", "Home");
        note("n1", "Both", "20240102", "g1,g2");
        note("n2", "Empty", "20240103", "");
        note("n3", "Lost", "20240104", "gone");
        start();
        assertEquals(Arrays.asList("Home", "Work", "Others"), items(100));
        tap(100, 0);
        assertEquals(Arrays.asList(row("20240102", "Both")), items(101));
        tap(100, 1);
        assertEquals(Arrays.asList(row("20240102", "Both")), items(101));
        tap(100, 2);
        assertEquals(Arrays.asList(row("20240103", "Empty"), row("20240104", "Lost")), items(101));
    }

    // Rule: a note in a real group and a deleted one shows under both; a note whose groups were
    // all deleted shows under Others once.
    @Test
    public void othersListsEachNoteWithUnknownGroupsOnce() throws Exception {
        group("g1", "Work");
        note("n1", "Half", "20240102", "g1,old1");
        note("n2", "Orphan", "20240103", "old1,old2");
        start();
        tap(100, 0);
        assertEquals(Arrays.asList(row("20240102", "Half")), items(101));
        tap(100, 1);
        assertEquals(Arrays.asList(row("20240102", "Half"), row("20240103", "Orphan")), items(101));
    }

    // Date lists the years of all notes; a year lists its months (once each, in order); a
    // month lists its notes.
    @Test
    public void dateViewListsYearsMonthsAndNotes() throws Exception {
        note("a", "A", "20230510", "");
        note("b", "B", "20240320", "");
        note("c", "C", "20240115", "");
        note("d", "D", "20240302", "");
        start();
        click(4);
        assertEquals(Arrays.asList("2023", "2024"), items(102));
        assertEquals(Arrays.asList("May"), items(103));
        assertEquals(Arrays.asList(row("20230510", "A")), items(101));
        tap(102, 1);
        assertEquals(Arrays.asList("January", "March"), items(103));
        tap(103, 1);
        assertEquals(Arrays.asList(row("20240302", "D"), row("20240320", "B")), items(101));
    }

    // Rule: after a later month of another year was chosen, coming back to Date starts again at
    // the first year and its first month.
    @Test
    public void dateViewReopensAtFirstYearAfterALaterMonthWasChosen() throws Exception {
        note("a", "A", "20230510", "");
        note("c", "C", "20240115", "");
        note("b", "B", "20240320", "");
        start();
        click(4);
        tap(102, 1);
        tap(103, 1);
        click(13);
        click(3);
        click(4);
        assertEquals(Arrays.asList("May"), items(103));
        assertEquals(Arrays.asList(row("20230510", "A")), items(101));
    }

    // The search box filters the shown titles as you type (case-sensitive substring).
    @Test
    public void searchFiltersTitlesAsYouType() throws Exception {
        note("n1", "Apple pie", "20240101", "");
        note("n2", "apple", "20240102", "");
        note("n3", "Banana", "20240103", "");
        start();
        tap(100, 0);
        type("pple");
        assertEquals(Arrays.asList(row("20240101", "Apple pie"), row("20240102", "apple")), items(101));
        type("App");
        assertEquals(Arrays.asList(row("20240101", "Apple pie")), items(101));
        type("");
        assertEquals(3, items(101).size());
    }

    private void trash(int pos) {
        tap(101, pos);
        click(15);
        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    // Edit, tap a title, trash, OK deletes the note and its objects; Done leaves edit mode.
    // In the date view the chosen month shows again, or the first year once it has no notes.
    @Test
    public void editModeDeletesNoteWithItsObjects() throws Exception {
        note("n1", "Keep", "20240101", "");
        note("n2", "Drop", "20240102", "");
        note("n3", "Late", "20261217", "");
        note("n4", "Later", "20261220", "");
        note("n5", "Mid", "20260305", "");
        sql("insert into objectList(id,objectNo,objectType) values('n1',1,1),('n2',1,1),('n2',2,1)");
        start();
        tap(100, 0);
        click(16);
        assertEquals("Done", ((Button) act.findViewById(16)).getText().toString());
        assertNull(act.findViewById(2));
        trash(1);
        assertEquals(Arrays.asList(row("20240101", "Keep"), row("20260305", "Mid"), row("20261217", "Late"), row("20261220", "Later")), items(101));
        assertEquals(0, count("select count(*) from documentList where id='n2'"));
        assertEquals(0, count("select count(*) from objectList where id='n2'"));
        assertEquals(1, count("select count(*) from objectList where id='n1'"));
        click(16);
        assertEquals("Edit", ((Button) act.findViewById(16)).getText().toString());
        assertNotNull(act.findViewById(2));

        click(13);
        click(4);
        tap(102, 1);
        tap(103, 1);
        click(16);
        trash(0);
        assertEquals(Arrays.asList("2024", "2026"), items(102));
        assertEquals(Arrays.asList("March", "December"), items(103));
        assertEquals(Arrays.asList(row("20261220", "Later")), items(101));
        trash(0);
        assertEquals(Arrays.asList("January"), items(103));
        assertEquals(Arrays.asList(row("20240101", "Keep")), items(101));
    }

    // + opens the editor on a new note, which opens the title screen first.
    @Test
    public void plusOpensEditorOnNewNoteWhichOpensTitleScreen() {
        start();
        click(2);
        ShadowActivity.IntentForResult editor = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertNull(editor.intent.getStringExtra("documentId"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, editor.intent).setup().get();
        ShadowActivity.IntentForResult title = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TitleActivity.class.getName(), title.intent.getComponent().getClassName());
        assertEquals("No Title", title.intent.getStringExtra("documentName"));
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), title.intent.getStringExtra("documentDate"));
    }

    // Tapping a title opens it in the editor; coming back reloads the lists.
    @Test
    public void tappingTitleOpensEditorAndReturnReloads() throws Exception {
        note("n1", "Draft", "20240210", "");
        start();
        tap(100, 0);
        tap(101, 0);
        Intent it = shadowOf(act).peekNextStartedActivityForResult().intent;
        assertEquals(MainActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("n1", it.getStringExtra("documentId"));
        assertEquals("Draft", it.getStringExtra("documentName"));
        assertEquals("20240210", it.getStringExtra("documentDate"));
        sql("update documentList set name='Final' where id='n1'");
        shadowOf(act).receiveResult(it, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(Arrays.asList(row("20240210", "Final")), items(101));

        // Deleted in the editor, the last note leaves no title behind in the date view.
        click(4);
        tap(101, 0);
        sql("delete from documentList where id='n1'");
        shadowOf(act).receiveResult(it, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(Arrays.asList(), items(101));
    }

    // The footer's edit button opens the group screen; coming back reloads the groups.
    @Test
    public void footerEditOpensGroupScreenAndReturnReloads() {
        start();
        click(11);
        Intent it = shadowOf(act).peekNextStartedActivityForResult().intent;
        assertEquals(GroupActivity.class.getName(), it.getComponent().getClassName());
        group("g1", "Travel");
        shadowOf(act).receiveResult(it, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(Arrays.asList("Travel", "Others"), items(100));
    }

    // The 20th start shows no prompt, the 21st does; OK opens the store page.
    @Test
    public void storePromptFromTwentyFirstStart() {
        for (int i = 1; i <= 20; i++) {
            start();
            assertNull("start " + i, ShadowDialog.getLatestDialog());
        }
        start();
        android.support.v7.app.AlertDialog dlg = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dlg);
        assertTrue(dlg.isShowing());
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent it = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, it.getAction());
        Uri uri = it.getData();
        assertEquals("play.google.com", uri.getHost());
        assertEquals(act.getPackageName(), uri.getQueryParameter("id"));
    }
}
