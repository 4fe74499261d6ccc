/*
 * Shows a screen, built entirely in code, for editing one document's title, date, page size and
 * groups, and writes the changes to the pocketnote.db SQLite database when OK is tapped. onCreate
 * reads the document's values from the launching Intent, creates every view, and loads the group
 * list along with the groups already stored on the document. The views are only placed by
 * changeScreen, once the window first gains focus and the layout has a measured size; a rotation
 * clears them and places them again. Taps on the size and group lists change only in-memory
 * selections. The OK handler checks the title, inserts or updates the size row in objectList,
 * updates the documentList row, and returns the new name, date and size to the caller on the
 * result Intent.
 */
package net.dordavio.pocketnote;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TitleActivity extends FragmentActivity implements View.OnClickListener, DatePickerListener, View.OnFocusChangeListener {

    /**
     * Database file and table names used by DBHelper and by every query below; DB_VERSION 1
     * together with an empty onUpgrade means the schema is only created, never migrated.
     */
    private static final String DB_NAME = "pocketnote.db";
    private static final String DB_TABLE_DOCUMENT = "documentList";
    private static final String DB_TABLE_OBJECT = "objectList";
    private static final String DB_TABLE_GROUP = "groupList";
    private static final int DB_VERSION = 1;

    /**
     * Both adapters read the activity's arrays directly, so those arrays must be non-null before
     * each list gets its adapter; onCreate calls getData before _listGroup receives its adapter.
     */
    private GroupAdapter _groupAdapter = new GroupAdapter();
    private SizeAdapter _sizeAdapter = new SizeAdapter();
    /**
     * Set from the launching Intent; when true, the OK button is drawn double width at the right
     * of the header instead of as a square at the left.
     */
    private Boolean _isInitial = false;
    /**
     * Stops a second date picker from opening while one is showing; only selectDate clears it.
     */
    private boolean _showDatePickerFlag = false;
    private int _screenWidth;
    private int _screenHeight;
    /**
     * Key of the document row in documentList and of its size row in objectList; every read and
     * write below filters on it.
     */
    private String _documentId;
    private String _documentName;
    private String _documentDate;
    /**
     * Index into _sizeName, saved as objectNo of the size row; it is 0 when the Intent carries no
     * documentSize.
     */
    private int _selectedSize;
    private RelativeLayout _layout;
    private View _viewHeader;
    private TextView _textHeader;
    private Button _buttonBack;
    private PNTextView _textTitle;
    private PNEditText2 _editTitle;
    private TextView _textDate;
    private TextView _textDateValue;
    private TextView _textSize;
    private ListView _listSize;
    /**
     * Display names for the five size choices; the array index is the value that gets saved, so
     * the order set in onCreate must stay fixed.
     */
    private String[] _sizeName = new String[5];
    private TextView _textGroup;
    private ImageButton _buttonGroup;
    private ListView _listGroup;
    /**
     * Parallel arrays with the same indexes: the name, id and checked state of each group, in the
     * name order that readGroup loads them.
     */
    private String[] _groupName;
    private String[] _groupId;
    private boolean[] _groupCheck;
    /**
     * Group ids stored on the document, parsed from its comma-separated groupid column.
     */
    private String[] _documentGroup;
    /**
     * Set to true after the first changeScreen call from onWindowFocusChanged, so later focus
     * gains do not add the same views a second time.
     */
    private boolean _loadflag = false;
    /**
     * Defaults only; changeScreen recomputes both from Utility.baseLength before it places any
     * view.
     */
    private int headerHeight = 60;
    private int buttonLength = 50;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Receive data
        Intent intent = getIntent();
        // The caller passes the document fields as Intent extras; onClick sends the edited values
        // back on this same Intent.
        this._documentId = intent.getStringExtra("documentId");
        this._documentName = intent.getStringExtra("documentName");
        this._documentDate = intent.getStringExtra("documentDate");
        this._selectedSize = intent.getIntExtra("documentSize", 0);
        this._isInitial = intent.getBooleanExtra("isInitial", false);
        // This order fixes what each saved size index means: 0 is screen size, 1 A4 portrait, 2 A4
        // landscape, 3 Letter portrait and 4 Letter landscape.
        this._sizeName[0] = getString(R.string.screen_size);
        this._sizeName[1] = getString(R.string.A4_portrait);
        this._sizeName[2] = getString(R.string.A4_landscape);
        this._sizeName[3] = getString(R.string.Letter_portrait);
        this._sizeName[4] = getString(R.string.Letter_landscape);

        // Get size of the screen
        Display disp = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        disp.getSize(size);
        this._screenWidth = size.x;
        this._screenHeight = size.y;

        // RelativeLayout
        this._layout = new RelativeLayout(this);
        this._layout.setBackgroundColor(Color.WHITE);
        // Views are created below but not added to the layout yet; changeScreen adds them once the
        // layout has a real size.
        this.setContentView(this._layout);

        // View(header)
        this._viewHeader = new View(this);
        // The fixed ids let onClick and onFocusChange dispatch on v.getId(): 2 is the OK button,
        // 11 the title field, 21 the date value and 31 the group edit button.
        this._viewHeader.setId(1);
        GradientDrawable headerDrawable = new GradientDrawable();
        headerDrawable.setColor(Color.rgb(252, 125, 0));
        this._viewHeader.setBackground(headerDrawable);

        // Button(back)
        this._buttonBack = new Button(this);
        this._buttonBack.setId(2);
        this._buttonBack.setText(R.string.OK);
        this._buttonBack.setTextSize(20);
        this._buttonBack.setTextColor(Color.WHITE);
        this._buttonBack.setPadding(0, 0, 0, 0);
        this._buttonBack.setGravity(Gravity.CENTER);
        this._buttonBack.setOnClickListener(this);
        GradientDrawable backDrawable = new GradientDrawable();
        backDrawable.setCornerRadius(5);
        backDrawable.setColor(Color.rgb(252, 184, 0));
        this._buttonBack.setBackground(backDrawable);

        // TextView(header)
        this._textHeader = new TextView(this);
        this._textHeader.setId(3);
        this._textHeader.setTextSize(16);
        this._textHeader.setText(getString(R.string.Document_Information));
        this._textHeader.setTextColor(Color.WHITE);
        this._textHeader.setPadding(0, 0, 0, 0);
        this._textHeader.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        this._textHeader.setBackgroundColor(Color.argb(0, 255, 255, 255));

        // TextView(Title)
        this._textTitle = new PNTextView(this);
        this._textTitle.setId(10);
        this._textTitle.setTextSize(16);
        this._textTitle.setText(getString(R.string.Title));
        this._textTitle.setTextColor(Color.BLACK);
        this._textTitle.setPadding(0, 0, 0, 0);
        this._textTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // EditText(Title)
        this._editTitle = new PNEditText2(this);
        this._editTitle.setId(11);
        this._editTitle.setTextSize(16);
        this._editTitle.setText(this._documentName);
        this._editTitle.setTextColor(Color.BLACK);
        this._editTitle.setPadding(5, 0, 0, 0);
        InputFilter[] FilterArray = new InputFilter[1];
        // Caps the title at 30 characters; the filter cuts off longer input as it is typed or
        // pasted.
        FilterArray[0] = new InputFilter.LengthFilter(30);
        this._editTitle.setFilters(FilterArray);
        this._editTitle.setGravity(Gravity.LEFT);
        this._editTitle.setBackgroundColor(Color.WHITE);
        // Focus changes on the title field show or hide the soft keyboard through onFocusChange.
        this._editTitle.setOnFocusChangeListener(this);
        this._editTitle.setInputType(InputType.TYPE_CLASS_TEXT);
        GradientDrawable titleDrawable = new GradientDrawable();
        titleDrawable.setCornerRadius(5);
        titleDrawable.setStroke(1, Color.GRAY);
        this._editTitle.setBackground(titleDrawable);

        // TextView(Date)
        this._textDate = new TextView(this);
        this._textDate.setId(20);
        this._textDate.setTextSize(16);
        this._textDate.setText(getString(R.string.Date));
        this._textDate.setTextColor(Color.BLACK);
        this._textDate.setPadding(0, 0, 0, 0);
        this._textDate.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // TextView(Date Value)
        this._textDateValue = new TextView(this);
        this._textDateValue.setId(21);
        this._textDateValue.setTextSize(16);
        // _documentDate keeps the raw stored string, which is used for saving and for the picker;
        // only the text on screen goes through Utility.formatDate.
        this._textDateValue.setText(Utility.formatDate(this._documentDate, this));
        this._textDateValue.setTextColor(Color.BLACK);
        this._textDateValue.setPadding(5, 0, 0, 0);
        this._textDateValue.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        this._textDateValue.setBackgroundColor(Color.WHITE);
        GradientDrawable dateDrawable = new GradientDrawable();
        dateDrawable.setCornerRadius(5);
        dateDrawable.setStroke(1, Color.GRAY);
        this._textDateValue.setBackground(dateDrawable);
        this._textDateValue.setOnClickListener(this);

        // TextView(Size)
        this._textSize = new TextView(this);
        this._textSize.setId(33);
        this._textSize.setTextSize(16);
        this._textSize.setText(getString(R.string.Size));
        this._textSize.setPadding(0, 0, 0, 0);
        this._textSize.setTextColor(Color.BLACK);
        this._textSize.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // List(Size)
        this._listSize = new ListView(this);
        this._listSize.setId(34);
        this._listSize.setScrollingCacheEnabled(false);
        this._listSize.setAdapter(this._sizeAdapter);
        GradientDrawable sizeDrawable = new GradientDrawable();
        sizeDrawable.setStroke(1, Color.LTGRAY);
        sizeDrawable.setColor(Color.WHITE);
        this._listSize.setBackground(sizeDrawable);
        this._listSize.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this._listSize.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only records the index and redraws the list, and SizeAdapter draws the
                // check mark on the row whose index equals _selectedSize; nothing is saved until
                // OK is tapped.
                TitleActivity.this._selectedSize = position;
                TitleActivity.this._sizeAdapter.notifyDataSetChanged();
            }
        });

        // TextView(Group)
        this._textGroup = new TextView(this);
        this._textGroup.setId(30);
        this._textGroup.setTextSize(16);
        this._textGroup.setText(getString(R.string.Group));
        this._textGroup.setPadding(0, 0, 0, 0);
        this._textGroup.setTextColor(Color.BLACK);
        this._textGroup.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // Button(Group)
        this._buttonGroup = new ImageButton(this);
        this._buttonGroup.setId(31);
        this._buttonGroup.setPadding(0, 0, 0, 0);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit);
        this._buttonGroup.setImageBitmap(bitmap);
        this._buttonGroup.setAdjustViewBounds(true);
        this._buttonGroup.setOnClickListener(this);
        GradientDrawable groupButtonDrawable = new GradientDrawable();
        groupButtonDrawable.setCornerRadius(5);
        groupButtonDrawable.setColor(Color.rgb(0, 173, 0));
        this._buttonGroup.setBackground(groupButtonDrawable);

        // List(Group)
        this.getData();
        this._listGroup = new ListView(this);
        this._listGroup.setId(32);
        this._listGroup.setScrollingCacheEnabled(false);
        this._listGroup.setAdapter(this._groupAdapter);
        GradientDrawable groupDrawable = new GradientDrawable();
        groupDrawable.setStroke(1, Color.LTGRAY);
        groupDrawable.setColor(Color.WHITE);
        this._listGroup.setBackground(groupDrawable);
        this._listGroup.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        this._listGroup.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the group's checked flag in memory only; getGroup turns the flags into
                // the saved list when OK is tapped.
                if (TitleActivity.this._groupCheck[position]) {
                    TitleActivity.this._groupCheck[position] = false;
                } else {
                    TitleActivity.this._groupCheck[position] = true;
                }
                TitleActivity.this._groupAdapter.notifyDataSetChanged();
            }
        });
    }

    // Set layout
    private RelativeLayout.LayoutParams setLayout(int width, int height, int top, int left) {
        // Places a view by pixel margins from the layout's top-left corner, so every position in
        // changeScreen is an absolute offset and not a rule relative to another view.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.topMargin = top;
        params.leftMargin = left;
        params.addRule(RelativeLayout.ALIGN_TOP);
        return params;
    }

    /**
     * Display
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The layout size is only known once the window is shown, so the first focus gain triggers
        // the one-time placement; losing focus, or gaining it again later, does nothing.
        if (!hasFocus) {
            return;
        }

        if (this._loadflag) {
            return;
        }

        changeScreen();

        this._loadflag = true;
    }

    /**
     * Change Screen Size
     */
    private void changeScreen() {
        try {
            // Reads the measured layout size, so this must run after layout; onWindowFocusChanged
            // calls it directly and onConfigurationChanged calls it after a delay.
            this._screenWidth = this._layout.getWidth();
            this._screenHeight = this._layout.getHeight();
            // The button size scales with Utility.baseLength. On phones it is baseLength / 10, so
            // 500 gives 50 and a 70-pixel header; otherwise it is baseLength / 20 with a floor of
            // 50, so 800 gives 40, which is raised to 50.
            if (Utility.smartphoneFlag) {
                this.buttonLength = Utility.baseLength / 10;
                this.headerHeight = this.buttonLength + 20;
            } else {
                this.buttonLength = Utility.baseLength / 20;
                if (this.buttonLength < 50)
                    this.buttonLength = 50;
                this.headerHeight = this.buttonLength + 20;
            }

            // Child View
            this._layout.addView(this._viewHeader, setLayout(this._screenWidth, this.headerHeight, 0, 0));
            // In initial mode the OK button is double width at the right edge: with a width of
            // 1080 and buttonLength 50 it is 100 wide at left margin 1080 - 100 - 20 = 960.
            // Otherwise it is a square 5 pixels from the left.
            if (this._isInitial) {
                this._layout.addView(this._buttonBack,
                        setLayout(this.buttonLength * 2, this.buttonLength, (this.headerHeight - this.buttonLength) / 2, this._screenWidth - this.buttonLength * 2 - 20));
            } else {
                this._layout.addView(this._buttonBack,
                        setLayout(this.buttonLength, this.buttonLength, (this.headerHeight - this.buttonLength) / 2, 5));
            }
            // In both modes the header text starts at buttonLength + 10, right of where a square
            // button would sit.
            this._layout.addView(this._textHeader,
                    setLayout(this._screenWidth - this.buttonLength - 10, this.buttonLength, (this.headerHeight - this.buttonLength) / 2, this.buttonLength + 10));
            int toppos;
            // Phones stack each label above its field in one column, adding each view's height to
            // toppos, with 5-pixel gaps after fields. Labels are two thirds of buttonLength in
            // integer math, e.g. 50 / 3 * 2 = 32; with a 70-pixel header the title label starts at
            // 75 and the title field at 107.
            if (Utility.smartphoneFlag) {
                toppos = this.headerHeight + 5;
                this._layout.addView(this._textTitle, setLayout(this._screenWidth - 10, this.buttonLength / 3 * 2, toppos, 5));
                toppos = toppos + this.buttonLength / 3 * 2;
                this._layout.addView(this._editTitle, setLayout(this._screenWidth - 10, this.buttonLength, toppos, 5));
                toppos = toppos + this.buttonLength + 5;
                this._layout.addView(this._textDate, setLayout(this._screenWidth / 2, this.buttonLength / 3 * 2, toppos, 5));
                toppos = toppos + this.buttonLength / 3 * 2;
                this._layout.addView(this._textDateValue, setLayout(this._screenWidth / 2, this.buttonLength, toppos, 5));
                toppos = toppos + this.buttonLength + 5;
                this._layout.addView(this._textSize, setLayout(this._screenWidth / 2, this.buttonLength / 3 * 2, toppos, 5));
                toppos = toppos + this.buttonLength / 3 * 2;
                this._layout.addView(this._listSize, setLayout(this._screenWidth - 10, this.buttonLength * 3, toppos, 5));
                toppos = toppos + this.buttonLength * 3 + 5;
                this._layout.addView(this._textGroup, setLayout(this._screenWidth / 2 - this.buttonLength, this.buttonLength / 3 * 2, toppos, 5));
                toppos = toppos + this.buttonLength / 3 * 2;
                // The group button and the group list share the last row: the button sits at the
                // left, and the list sits to its right with height screenHeight - toppos - 5 to
                // fill the rest of the screen.
                this._layout.addView(this._buttonGroup, setLayout(this.buttonLength, this.buttonLength, toppos, 5));
                this._layout.addView(this._listGroup,
                        setLayout(this._screenWidth - this.buttonLength - 10, this._screenHeight - toppos - 5, toppos, this.buttonLength + 10));
            } else {
                // Larger screens use two fixed columns: labels 250 wide at x 5 and inputs at x
                // 260, at fixed offsets below the header. The size list is 230 tall, and the group
                // list takes the height left below headerHeight + 385.
                this._layout.addView(this._textTitle, setLayout(250, 50, this.headerHeight + 5, 5));
                this._layout.addView(this._editTitle, setLayout(this._screenWidth - 260, 70, this.headerHeight + 5, 260));
                this._layout.addView(this._textDate, setLayout(250, 50, this.headerHeight + 85, 5));
                this._layout.addView(this._textDateValue, setLayout(250, 50, this.headerHeight + 85, 260));
                this._layout.addView(this._textSize, setLayout(250, 50, this.headerHeight + 145, 5));
                this._layout.addView(this._listSize, setLayout(this._screenWidth - 265, 230, this.headerHeight + 145, 260));
                this._layout.addView(this._textGroup, setLayout(250, 50, this.headerHeight + 385, 5));
                this._layout.addView(this._buttonGroup, setLayout(this.buttonLength, this.buttonLength, this.headerHeight + 445, 5));
                this._layout
                        .addView(this._listGroup, setLayout(this._screenWidth - 265, this._screenHeight - this.headerHeight - 385 - 10, this.headerHeight + 385, 260));
            }
        } catch (Exception e) {
            // An exception is passed to Utility.catchError, and any views after the failing
            // addView stay unplaced.
            Utility.catchError("changeScreen", e);
        }
    }

    /**
     * Rotation screen
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            // Clears the placed views so changeScreen can add them again; addView on a view that
            // still has a parent throws.
            if (this._loadflag) {
                this._layout.removeAllViews();
            }
            // The 100 ms delay lets the rotated layout be measured before changeScreen reads its
            // width and height.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                // Set Screen Size
                public void run() {
                    changeScreen();
                }
            }, 100);
        } catch (Exception e) {
            Utility.catchError("onConfigurationChanged", e);
        }
    }

    /**
     * Set focus
     */
    public void onFocusChange(View v, boolean hasFocus) {
        try {
            // Only the title field (id 11) registers this listener; the keyboard follows its
            // focus, and any exception is swallowed.
            switch (v.getId()) {
            case 11:
                // Title
                if (!hasFocus) {
                    // close keyboard
                    InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    // open keyboard
                    InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.showSoftInput(this._editTitle, 0);
                }
                break;
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Event when tap(click)
     * 
     * @param v
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case 2:
            // Back button tapped
            if (this._editTitle.getText().toString().length() == 0) {
                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                adb.setMessage(getString(R.string.Please_type_Title));
                adb.setPositiveButton(getString(R.string.OK), null);
                adb.show();
            } else {
                try {
                    // close keyboard
                    InputMethodManager im = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    e.toString();
                }
                // The size is written first: as an update when a row with objectType 50000 already
                // exists for the document, otherwise as an insert, so this screen never adds a
                // second such row.
                if (this.isExistsSizeRecord()) {
                    this.updateSizeRecord();
                } else {
                    this.insertSizeRecord();
                }
                String title = this._editTitle.getText().toString();
                // The document row receives the title, the current _documentDate and the
                // comma-separated ids of the checked groups.
                this.UpdateData(title, this.getGroup());
                // Reuses the launching Intent, so the result carries its original extras, such as
                // documentId, along with the updated name, date and size.
                Intent intent = getIntent();
                intent.putExtra("documentName", title);
                intent.putExtra("documentDate", this._documentDate);
                intent.putExtra("documentSize", this._selectedSize);
                this.setResult(Activity.RESULT_OK, intent);
                TitleActivity.this.finish();
            }
            break;
        case 21:
            // Date
            if (!this._showDatePickerFlag) {
                this._showDatePickerFlag = true;
                DialogFragment df = new DatePickerDialogFragment();
                Bundle args = new Bundle();
                args.putString("date", this._documentDate);
                df.setArguments(args);
                df.show(getSupportFragmentManager(), "date");
            }
            break;
        case 31:
            // Edit Group button tapped
            Intent intent1 = new Intent(getApplication(), GroupActivity.class);
            // Sent with request code 1; onActivityResult reloads the groups on RESULT_OK
            // regardless of the request code.
            startActivityForResult(intent1, 1);
            break;
        default:
            break;
        }
    }

    /**
     * Result from group editing
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Reloading rebuilds the group arrays with every check cleared, then marks the groups
        // stored on the document again, so toggles made on this screen but not yet saved are
        // replaced by the stored ones.
        switch (resultCode) {
        case Activity.RESULT_OK:
            this.getData();
            break;
        default:
            break;
        }
    }

    /**
     * Selected date
     */
    public void selectDate(String date) {
        // The date picker calls this through DatePickerListener; it keeps the raw value for
        // saving, shows the formatted one, and allows the picker to be opened again.
        this._documentDate = date;
        this._textDateValue.setText(Utility.formatDate(date, this));
        this._showDatePickerFlag = false;
    }

    /**
     * Get data
     */
    private void getData() {

        // Group
        this.readGroup();

        // Document
        this.readDocument();
    }

    /**
     * read data(document)
     */
    private void readDocument() {

        // readGroup must run first, because matches are marked in _groupCheck at the index of the
        // same id in _groupId.
        this._documentGroup = null;

        DBHelper helper = new DBHelper(this);
        SQLiteDatabase db = helper.getReadableDatabase();
        // Reads the groupid column of this document's row, which holds group ids joined by commas,
        // as getGroup writes them.
        Cursor cursor = db.rawQuery("select groupid from " + TitleActivity.DB_TABLE_DOCUMENT + " where id=?", new String[] { this._documentId });
        cursor.moveToFirst();
        String d = cursor.getString(0);
        cursor.close();
        db.close();

        // split
        String[] s = d.split(",");
        // For example, a stored value "g2,g5" splits into two entries, which the loop copies into
        // _documentGroup.
        this._documentGroup = new String[s.length];
        for (int i = 0; i < s.length; i++) {
            this._documentGroup[i] = s[i];
        }

        // Compares each stored id with the loaded groups and sets the flag at the first match; a
        // stored id that matches no loaded group is ignored.
        for (int i = 0; i < this._documentGroup.length; i++) {
            for (int j = 0; j < this._groupId.length; j++) {
                if (this._groupId[j].equals(this._documentGroup[i])) {
                    this._groupCheck[j] = true;
                    break;
                }
            }
        }
    }

    /**
     * read data(group)
     */
    private void readGroup() {

        // Clears, then rebuilds, the three parallel arrays from groupList sorted by name, with
        // every check set to false.
        this._groupName = null;
        this._groupId = null;
        this._groupCheck = null;

        // Open DB
        DBHelper helper = new DBHelper(this);
        SQLiteDatabase db = helper.getReadableDatabase();

        // Search data
        Cursor cursor = db.rawQuery("select id,name from " + TitleActivity.DB_TABLE_GROUP + " order by name", null);
        int cnt = cursor.getCount();

        // With no groups the arrays are empty rather than null, so the adapter shows an empty
        // list.
        if (cnt == 0) {
            this._groupName = new String[0];
            this._groupId = new String[0];
            this._groupCheck = new boolean[0];
        } else {
            this._groupName = new String[cnt];
            this._groupId = new String[cnt];
            this._groupCheck = new boolean[cnt];
            cursor.moveToFirst();// first cursor
            for (int i = 0; i < cnt; i++) {
                this._groupId[i] = cursor.getString(0);
                this._groupName[i] = cursor.getString(1);
                this._groupCheck[i] = false;
                cursor.moveToNext();
            }
        }

        cursor.close();
        db.close();

        // When no list is attached yet, as during onCreate, there are no observers to notify.
        this._groupAdapter.notifyDataSetChanged();
    }

    /**
     * Update data(document)
     */
    private void UpdateData(String name, String group) {

        // Each database method opens its own helper and closes the database when done; here a
        // SQLException is only printed, and onClick still finishes the activity.
        DBHelper helper = new DBHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();

        try {
            ContentValues val = new ContentValues();
            val.put("name", name);
            val.put("date", this._documentDate);
            val.put("groupid", group);
            db.update(TitleActivity.DB_TABLE_DOCUMENT, val, "id = ?", new String[] { this._documentId });
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Get selected group
     */
    private String getGroup() {
        // Joins the ids of the checked groups, in list order, with commas; for example, ids a, b
        // and c with only a and c checked give "a,c", and with none checked the result is empty.
        String ret = "";
        for (int no = 0; no < this._groupId.length; no++) {
            if (this._groupCheck[no]) {
                if (ret.length() > 0)
                    ret = ret + ",";
                ret = ret + this._groupId[no];
            }
        }
        return ret;
    }

    /**
     * List adapter(Group)
     */
    private class GroupAdapter extends BaseAdapter {
        /**
         * Count and items come straight from _groupName, so the list follows whatever readGroup
         * loaded last.
         */
        public int getCount() {
            return TitleActivity.this._groupName.length;
        }

        public String getItem(int position) {
            return TitleActivity.this._groupName[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A row view is built only when none is recycled; its CheckedTextView is found again
            // by the "text" tag, so recycled rows are reused with new text and a new check state.
            if (convertView == null) {
                LinearLayout layout = new LinearLayout(TitleActivity.this);
                layout.setPadding(10, 0, 0, 0);
                layout.setGravity(Gravity.CENTER_VERTICAL);
                CheckedTextView text = new CheckedTextView(TitleActivity.this);
                text.setTag("text");
                text.setTextColor(Color.BLACK);
                text.setPadding(0, 0, 0, 0);
                text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                if (Utility.smartphoneFlag) {
                    // The row width matches the group list's width in the current layout mode.
                    text.setWidth(TitleActivity.this._screenWidth - TitleActivity.this.buttonLength - 10);
                } else {
                    text.setWidth(TitleActivity.this._screenWidth - 265);
                }
                if (Utility.smartphoneFlag) {
                    text.setHeight(TitleActivity.this.buttonLength);
                    text.setMinHeight(TitleActivity.this.buttonLength);
                    text.setMaxHeight(TitleActivity.this.buttonLength);
                } else {
                    text.setHeight(TitleActivity.this.buttonLength);
                    text.setMinHeight(TitleActivity.this.buttonLength);
                    text.setMaxHeight(TitleActivity.this.buttonLength);
                }
                text.setCheckMarkDrawable(0);
                text.setChecked(false);
                layout.addView(text);
                convertView = layout;
            }
            CheckedTextView text = (CheckedTextView) convertView.findViewWithTag("text");
            text.setText(TitleActivity.this._groupName[position]);
            // Unchecked rows have no check mark drawable; checked rows show R.drawable.check.
            if (TitleActivity.this._groupCheck[position] == false) {
                text.setCheckMarkDrawable(0);
            } else {
                text.setCheckMarkDrawable(R.drawable.check);
                text.setChecked(true);
            }

            // Final row height: buttonLength on phones; otherwise buttonLength * 0.9 rounded up,
            // so 50 gives 45 and 55 gives 49.5, which rounds up to 50.
            if (Utility.smartphoneFlag) {
                text.setHeight(TitleActivity.this.buttonLength);
            } else {
                text.setHeight((int) Math.ceil(TitleActivity.this.buttonLength * 0.9));
            }

            return convertView;
        }
    }

    /**
     * List adapter(size)
     */
    private class SizeAdapter extends BaseAdapter {
        /**
         * Always five rows, one per entry of _sizeName; the row whose index equals _selectedSize
         * gets the check mark in getView.
         */
        public int getCount() {
            return TitleActivity.this._sizeName.length;
        }

        public String getItem(int position) {
            return TitleActivity.this._sizeName[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LinearLayout layout = new LinearLayout(TitleActivity.this);
                layout.setPadding(10, 0, 0, 0);
                layout.setGravity(Gravity.CENTER_VERTICAL);
                CheckedTextView text = new CheckedTextView(TitleActivity.this);
                text.setTag("text");
                text.setTextColor(Color.BLACK);
                text.setPadding(0, 0, 0, 0);
                text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                if (Utility.smartphoneFlag) {
                    // The row width follows the size list's width: screenWidth - 10 on phones,
                    // screenWidth - 265 otherwise.
                    text.setWidth(TitleActivity.this._screenWidth - 10);
                } else {
                    text.setWidth(TitleActivity.this._screenWidth - 265);
                }
                if (Utility.smartphoneFlag) {
                    text.setHeight(TitleActivity.this.buttonLength);
                    text.setMinHeight(TitleActivity.this.buttonLength);
                    text.setMaxHeight(TitleActivity.this.buttonLength);
                } else {
                    text.setHeight(TitleActivity.this.buttonLength);
                    text.setMinHeight(TitleActivity.this.buttonLength);
                    text.setMaxHeight(TitleActivity.this.buttonLength);
                }
                text.setCheckMarkDrawable(0);
                text.setChecked(false);
                layout.addView(text);
                convertView = layout;
            }
            CheckedTextView text = (CheckedTextView) convertView.findViewWithTag("text");
            text.setText(TitleActivity.this._sizeName[position]);
            if (TitleActivity.this._selectedSize == position) {
                text.setCheckMarkDrawable(R.drawable.check);
                text.setChecked(true);
            } else {
                text.setCheckMarkDrawable(0);
            }

            if (Utility.smartphoneFlag) {
                text.setHeight(TitleActivity.this.buttonLength);
            } else {
                text.setHeight((int) Math.ceil(TitleActivity.this.buttonLength * 0.9));
            }

            return convertView;
        }
    }

    /**
     * Open DB Helper
     */
    private class DBHelper extends SQLiteOpenHelper {
        /**
         * Opens pocketnote.db at version 1; onCreate runs only when the database has not been
         * created yet, and onUpgrade does nothing.
         */
        public DBHelper(Context context) {
            super(context, TitleActivity.DB_NAME, null, TitleActivity.DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every table is created with "if not exists"; this screen uses documentList,
            // groupList, and only the id, objectNo and objectType columns of objectList.
            db.execSQL("create table if not exists " + TitleActivity.DB_TABLE_DOCUMENT
                    + "(id text primary key,name text,date text,groupid text,linetype integer,other text)");
            db.execSQL("create table if not exists " + TitleActivity.DB_TABLE_GROUP + "(id text primary key,name text,other text)");
            db.execSQL("create table if not exists "
                    + TitleActivity.DB_TABLE_OBJECT
                    + "(id text,objectNo integer,objectType integer,positionMinX integer,positionMinY integer,width integer,height integer,lineMinX integer,lineMinY integer,lineMaxX integer,lineMaxY integer,frontBackType integer,frontBackDateTime text,data BLOB,color integer,arrowFlag integer,latitude real,latitudeDelta real,longitude real,longitudeDelta real,annotationlatitude text,annotationlongitude text,other text)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Check whether the size record exists
     */
    private Boolean isExistsSizeRecord() {

        Boolean hasRecord = false;

        DBHelper helper = new DBHelper(this);
        SQLiteDatabase db = helper.getReadableDatabase();

        // count() always returns one row, so the record exists when that count is above zero; rows
        // are matched by document id and objectType 50000.
        Cursor cursor = db.rawQuery("select count() from " + TitleActivity.DB_TABLE_OBJECT + " where id=? and objectType=50000", new String[] { this._documentId });
        if (cursor.getCount() > 0) {
            cursor.moveToFirst(); // first cursor
            int cnt = cursor.getInt(0);
            if (cnt > 0)
                hasRecord = true;
        }
        cursor.close();
        db.close();

        return hasRecord;
    }

    /**
     * Insert size record
     */
    private void insertSizeRecord() {

        DBHelper helper = new DBHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();

        try {
            ContentValues val = new ContentValues();
            val.put("id", this._documentId);
            // objectNo holds the size index, 0 to 4, from _sizeName; objectType 50000 is the value
            // that isExistsSizeRecord and updateSizeRecord look for.
            val.put("objectNo", this._selectedSize);
            val.put("objectType", 50000);
            db.insertOrThrow(TitleActivity.DB_TABLE_OBJECT, null, val);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Update size record
     */
    private void updateSizeRecord() {

        DBHelper helper = new DBHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();

        try {
            ContentValues val = new ContentValues();
            val.put("objectNo", this._selectedSize);
            // Updates every objectList row for this document with objectType 50000, setting only
            // objectNo; all other columns keep their values.
            db.update(TitleActivity.DB_TABLE_OBJECT, val, "id = ? and objectType = 50000", new String[] { this._documentId });
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }
}
