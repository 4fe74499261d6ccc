/*
 * Runs the note-editing screen: it builds a header, a side toolbar and a MainScrollView page in
 * code, then routes each button press by view id to mode changes, object edits, map control or
 * output. The activity holds the current input mode, pen settings, paper type and toolbar side,
 * copies them into the scroll view and saves most of them to the "pocketnote" preferences, while
 * document rows live in a local SQLite database. Views are added to the layout only on the first
 * window focus, when the root layout has a size, and a configuration change removes and re-adds
 * them. A floating strip of operation buttons is laid out near the selected object, chosen from
 * Utility._currentObjectTag. The output path turns the scroll view's bitmap into a print job, a
 * JPEG or a one-page PDF handed to another app through a FileProvider URI.
 */
package net.dordavio.pocketnote;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.pdf.PdfDocument;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.print.PrintHelper;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity implements View.OnClickListener, MainScrollListener, OnMapReadyCallback, LocationListener, AdapterView.OnItemClickListener, View.OnLongClickListener, View.OnTouchListener {

    /**
     * Identity of the open note, taken from the launching intent or generated in onCreate for a
     * new one; _documentId keys every database read, update and delete below.
     */
    public String _documentId = "";
    public String _documentName = "";
    public String _documentDate = "";
    /**
     * Page size code read from the object table: 0 fits the screen and 1 to 4 pick the fixed sizes
     * in MakeScrollViewSize; it stays 0 when no size row exists.
     */
    private int _documentSize = 0;
    /**
     * Root layout of the screen; the header, toolbar, scroll view and operation buttons are all
     * added to it with explicit sizes and margins.
     */
    private RelativeLayout relativeLayout;
    private View _viewHeader, _viewToolBar, _viewBackground;
    private ImageButton _buttonBack, _buttonPrint, _buttonEdit, _buttonDelete;
    private PNTextView _textTitle;
    private ImageButton _buttonInput, _buttonText, _buttonPicture, _buttonLine, _buttonDiagram, _buttonMap, _buttonGrid, _buttonRuledLine, _buttonPlain;
    private Button _buttonChangeToolbar;
    private ImageButton _buttonClearColor, _buttonFillColor, _buttonScaleUp, _buttonScaleDown, _buttonWidthUp, _buttonWidthDown, _buttonHeightUp, _buttonHeightDown, _buttonToFront, _buttonToBack, _buttonArrow, _buttonDoubleArrow, _buttonStraight, _buttonDeletePin, _buttonCurrentPlace, _buttonPlus, _buttonMinus, _buttonLineScaleUp, _buttonLineScaleDown, _buttonInputEraser, _buttonInputBack, _buttonTrash2;
    private Button _buttonInputSave;
    private ImageButton _buttonPen1, _buttonPen2;
    private PNButton2 _buttonEraseAll;
    /**
     * Toolbar side: 1 puts the toolbar at the right edge and anything else at the left; it is
     * saved under viewPosition.
     */
    private int _viewPosition = 1;
    /**
     * Type, first-row Y and toolbar side that showOperateButton last used; a full match lets it
     * return without re-adding views, and hideOperateButton resets the type to 0.
     */
    private int _beforeOperationButtonType = 0;
    private int _beforeOperationButtonY1 = 0;
    private int _beforeOperationButtonPosition = 0;
    /**
     * Id of the toolbar mode button drawn as pressed (201 to 206), or 0 when none is.
     */
    private int _touchUpButtonId = 0;
    /**
     * Paper type: 0 plain, 1 ruled, 2 grid, matching toolbar buttons 209, 208 and 207; it holds -1
     * until onCreate reads the preferences.
     */
    private int _documentType = -1;
    private int _screenWidth, _screenHeight;
    private MainScrollView _scrollView;
    /**
     * _inputMode is 0 for none, 1 text, 2 picture, 3 line, 4 diagram, 10 map and 20 pen input.
     * _penType is 1 or 2 for the two pens and 3 for the eraser; sizes and colours are also saved
     * in the preferences under matching keys.
     */
    private int _inputMode = 0, _penType, _pen1Size, _pen1Color, _pen2Size, _pen2Color, _eraseSize;
    private TextView _labelPenSize;
    private PopupWindow _popup;
    /**
     * Map camera state shared by onMapReady, the camera listener, scaleChange and the location
     * callback; _zoom 0 means no camera position has been stored yet.
     */
    private int _zoom = 0;
    private double _latitude = 0.0;
    private double _longitude = 0.0;
    private int _mapType = 0;
    private int _arrowFlag = 0; // 0:表示しない　1:表示する
    /**
     * Pin position that onMapReady restores when _arrowFlag is 1.
     */
    private double _annotationlatitude = 0.0;
    private double _annotatiionlongitude = 0.0;
    /**
     * Starting values only; onCreate replaces both from Utility.baseLength before any view is
     * sized.
     */
    private int headerHeight = 60;
    private int buttonLength = 50;
    /**
     * Set once the first window focus has built the screen; it stops onWindowFocusChanged from
     * building twice and tells onConfigurationChanged there are views to remove.
     */
    private boolean _loadFlag = false;
    private LocationManager _locationManager;
    /**
     * Inflated map layout, created by the first showMap or showMapPlace and reused afterwards.
     */
    private View _mapView = null;
    private GoogleMap _googleMap;
    /**
     * The single pin on the map; showMapPin removes it before adding a new one.
     */
    private Marker _marker;
    /**
     * Parallel lists behind the output menu: entry i of each list describes row i, so every row
     * must add exactly one element to each of the four.
     */
    private ArrayList<String> _packageName = new ArrayList<>();
    private ArrayList<String> _displayName = new ArrayList<>();
    private ArrayList<Bitmap> _icon = new ArrayList<>();
    private ArrayList<String> _packageType = new ArrayList<>();
    private PopupWindow _popupOutput;
    private View _viewOutput;
    private RelativeLayout _layoutOutput;
    private Button _buttonCancelOutput;
    /**
     * MIME type chosen in the output dialog; it is used both to query apps and to choose between
     * the JPEG and PDF writers.
     */
    private String _outputType = "";
    /**
     * Repeating timer started by a long press and cancelled when the finger lifts; its task posts
     * to _handler so the button action runs on the main thread.
     */
    private Timer _timer = null;
    private Handler _handler = new Handler();
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    /**
     * Database file, version and table names shared by DBHelper and the document queries.
     */
    private static final String DB_NAME = "pocketnote.db";
    private static final int DB_VERSION = 1;
    private static final String DB_TABLE_DOCUMENT = "documentList";
    private static final String DB_TABLE_GROUP = "groupList";
    private static final String DB_TABLE_OBJECT = "objectList";

    /**
     * Sizes the header and buttons, loads or creates the document, reads the saved settings and
     * creates the views, but adds none of them to the root layout; that happens in
     * onWindowFocusChanged, once the layout has a measured size.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        _screenWidth = size.x;
        _screenHeight = size.y;
        // Phones use a tenth of baseLength per button, other devices a twentieth with a floor of
        // 50, and the header is 20 taller than a button. Example: baseLength 800 on a tablet gives
        // 40, raised to 50, so the header is 70.
        if(Utility.smartphoneFlag) {
            buttonLength = Utility.baseLength / 10;
            headerHeight = buttonLength + 20;
        }else{
            buttonLength = Utility.baseLength / 20;
            if(buttonLength < 50){
                buttonLength = 50;
            }
            headerHeight = buttonLength + 20;
        }
        // Intentを取得
        Intent intent = getIntent();
        // 取得したIntentからデータを取り出す
        _documentId = intent.getStringExtra("documentId");
        _documentName = intent.getStringExtra("documentName");
        _documentDate = intent.getStringExtra("documentDate");
        // No id in the intent means a new note: a row is inserted with a fresh id, the default
        // title and today's date, the extras are written back into this activity's intent, and the
        // title screen opens with request code 4 and isInitial set.
        if(_documentId == null){
            _documentId = Utility.getMyId();
            _documentName = getString(R.string.No_Title);
            _documentDate = Utility.getTodayDate();
            // Runs before the preferences below are read, so _documentType still holds -1 when the
            // row is inserted; the real type is written by updateDocumentData during the first
            // window focus.
            insertDocumentData();
            intent.putExtra("documentId", _documentId);
            intent.putExtra("documentName", _documentName);
            intent.putExtra("documentDate", _documentDate);
            // タイトル設定画面を表示する
            Intent titleIntent = new Intent(getApplication(), TitleActivity.class);
            titleIntent.putExtra("documentId", _documentId);
            titleIntent.putExtra("documentName", _documentName);
            titleIntent.putExtra("documentDate", _documentDate);
            titleIntent.putExtra("documentSize", 0);
            titleIntent.putExtra("isInitial", true);
            startActivityForResult(titleIntent, 4);
        }
        // Reads the stored page size for _documentId, which is set by now for both new and opened
        // notes.
        getDocumentSize();
        // Defaults for a first launch: toolbar on the right, grid paper, pen 1 active, and size 3
        // with colour 1 for both pens and size 3 for the eraser.
        SharedPreferences data = getSharedPreferences("pocketnote", Context.MODE_PRIVATE);
        _viewPosition  = data.getInt("viewPosition", 1);
        _documentType = data.getInt("documentType", 2);
        _penType = data.getInt("penType", 1);
        _pen1Size = data.getInt("pen1Size", 3);
        _pen1Color = data.getInt("pen1Color", 1);
        _pen2Size = data.getInt("pen2Size", 3);
        _pen2Color = data.getInt("pen2Color", 1);
        _eraseSize = data.getInt("eraseSize", 3);
        // A note opened from the list brings its own paper type.
        if(intent.getStringExtra("documentType") != null){
            _documentType = Integer.parseInt(intent.getStringExtra("documentType"));
        }
        relativeLayout = new RelativeLayout(this);
        relativeLayout.setFitsSystemWindows(true);
        this.setContentView(relativeLayout);
        _viewBackground = new View(this);
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(0xffcccccc);
        _viewBackground.setBackground(backgroundDrawable);
        _viewHeader = new View(this);
        // Id 1 is the anchor of every BELOW rule, so toolbar items are positioned from the
        // header's bottom edge.
        _viewHeader.setId(1);
        GradientDrawable headerDrawable = new GradientDrawable();
        headerDrawable.setColor(Color.rgb(10, 0, 128));
        _viewHeader.setBackground(headerDrawable);
        _buttonBack = new ImageButton(this);
        _buttonBack.setId(2);
        _buttonBack.setPadding(4, 4, 4, 4);
        Bitmap bmpBack = BitmapFactory.decodeResource(this.getResources(), R.drawable.back);
        _buttonBack.setImageBitmap(bmpBack);
        _buttonBack.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Header buttons carry ids 2, 4, 5 and 6, the cases of the first switch in onClick; the
        // title (id 3) has no click listener.
        _buttonBack.setOnClickListener(this);
        GradientDrawable backDrawable = new GradientDrawable();
        backDrawable.setColor(0xff0000ff);
        backDrawable.setCornerRadius(5f);
        _buttonBack.setBackground(backDrawable);
        _textTitle = new PNTextView(this);
        // Phones show only the name; other devices prefix the date formatted by
        // Utility.formatDate. The same rule is applied again when the title screen returns.
        if(Utility.smartphoneFlag){
            _textTitle.setText(_documentName);
        }else {
            String date = Utility.formatDate(_documentDate, this);
            _textTitle.setText(date + " " + _documentName);
        }
        _textTitle.setId(3);
        _textTitle.setTextColor(0xffffffff);
        _textTitle.setTextSize(16);
        _textTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        _buttonEdit = new ImageButton(this);
        _buttonEdit.setId(4);
        _buttonEdit.setPadding(0, 0, 0, 0);
        Bitmap bmpEdit = BitmapFactory.decodeResource(this.getResources(), R.drawable.edit);
        _buttonEdit.setImageBitmap(bmpEdit);
        _buttonEdit.setAdjustViewBounds(true);
        _buttonEdit.setOnClickListener(this);
        GradientDrawable editDrawable = new GradientDrawable();
        editDrawable.setColor(0xff0000ff);
        editDrawable.setCornerRadius(5f);
        _buttonEdit.setBackground(editDrawable);
        _buttonPrint = new ImageButton(this);
        _buttonPrint.setId(5);
        _buttonPrint.setPadding(0, 0, 0, 0);
        Bitmap bmpPrint = BitmapFactory.decodeResource(this.getResources(), R.drawable.print);
        _buttonPrint.setImageBitmap(bmpPrint);
        _buttonPrint.setAdjustViewBounds(true);
        GradientDrawable printDrawable = new GradientDrawable();
        printDrawable.setColor(0xff0000ff);
        printDrawable.setCornerRadius(5f);
        _buttonPrint.setBackground(printDrawable);
        _buttonPrint.setOnClickListener(this);
        _buttonDelete = new ImageButton(this);
        _buttonDelete.setId(6);
        _buttonDelete.setPadding(0, 0, 0, 0);
        Bitmap bmpDelete = BitmapFactory.decodeResource(this.getResources(), R.drawable.trash);
        _buttonDelete.setImageBitmap(bmpDelete);
        _buttonDelete.setAdjustViewBounds(true);
        GradientDrawable deleteDrawable = new GradientDrawable();
        deleteDrawable.setColor(0xff0000ff);
        deleteDrawable.setCornerRadius(5f);
        _buttonDelete.setBackground(deleteDrawable);
        _buttonDelete.setOnClickListener(this);
        _viewToolBar = new View(this);
        _viewToolBar.setId(10);
        GradientDrawable toolBarDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xffFFDDB8, 0xffFFDDB8});
        _viewToolBar.setBackground(toolBarDrawable);
        // MakeImageButton adds 200 to each id, so these become 201 to 209 and the side switch
        // becomes 210; onClick sends that whole range to touchToolbarButton.
        _buttonInput = MakeImageButton(1, R.drawable.touch);
        _buttonText = MakeImageButton(2, R.drawable.text);
        _buttonPicture = MakeImageButton(3, R.drawable.camera);
        _buttonLine = MakeImageButton(4, R.drawable.line);
        _buttonDiagram = MakeImageButton(5, R.drawable.box);
        _buttonMap = MakeImageButton(6, R.drawable.earth);
        _buttonGrid = MakeImageButton(7, R.drawable.grid);
        _buttonRuledLine = MakeImageButton(8, R.drawable.ruledline);
        // A negative resource id leaves the plain-paper button without an image.
        _buttonPlain = MakeImageButton(9, -1);
        // The arrow points the way the toolbar will move when pressed: "<<" while it sits on the
        // right, ">>" while on the left.
        if(_viewPosition == 1){
            _buttonChangeToolbar = MakeToolbarButton(10, "<<");
        }else{
            _buttonChangeToolbar = MakeToolbarButton(10, ">>");
        }
        // MakeOperationButton adds 300, giving ids 301 to 326; the two pen buttons (322, 323) and
        // the size label are created later in onWindowFocusChanged from the saved pen settings.
        _buttonClearColor = MakeOperationButton(1, R.drawable.clearcolor);
        _buttonFillColor = MakeOperationButton(2, R.drawable.fillcolorblack);
        _buttonScaleUp = MakeOperationButton(3, R.drawable.sizeup);
        _buttonScaleDown = MakeOperationButton(4, R.drawable.sizedown);
        _buttonWidthUp = MakeOperationButton(5, R.drawable.widthup);
        _buttonWidthDown = MakeOperationButton(6, R.drawable.widthdown);
        _buttonHeightUp = MakeOperationButton(7, R.drawable.heightup);
        _buttonHeightDown = MakeOperationButton(8, R.drawable.heightdown);
        _buttonToFront = MakeOperationButton(9, R.drawable.tofront);
        _buttonToBack = MakeOperationButton(10, R.drawable.toback);
        _buttonArrow = MakeOperationButton(11, R.drawable.arrow);
        _buttonDoubleArrow = MakeOperationButton(12, R.drawable.arrow2);
        _buttonStraight = MakeOperationButton(13, R.drawable.straight);
        _buttonDeletePin = MakeOperationButton(14, R.drawable.deletepin);
        _buttonCurrentPlace = MakeOperationButton(15, R.drawable.currentplace);
        _buttonPlus = MakeOperationButton(16, R.drawable.plus);
        _buttonMinus = MakeOperationButton(17, R.drawable.minus);
        _buttonLineScaleUp = MakeOperationButton(18, R.drawable.linescaleup);
        _buttonLineScaleDown = MakeOperationButton(19, R.drawable.linescaledown);
        _buttonInputEraser = MakeOperationButton(20, R.drawable.eraser);
        _buttonEraseAll = MakeOperationFittingButton(21, getString(R.string.Erase_All));
        _buttonInputBack = MakeOperationButton(24, R.drawable.inputback);
        _buttonInputSave = MakeOperationFittingButton(25, getString(R.string.Save));
        _buttonTrash2 = MakeOperationButton(26, R.drawable.trash2);
        // Id 100; the activity registers itself as the scroll view's listener, which is why it
        // implements MainScrollListener's map and search methods.
        _scrollView = new MainScrollView(this);
        _scrollView.setId(100);
        _scrollView.setListener(this);
        // The output popup, its footer and cancel button are built once here and refilled by
        // showPrintMenu each time it opens.
        _popupOutput = new PopupWindow(this);
        _layoutOutput = new RelativeLayout(this);
        _viewOutput = new View(this);
        GradientDrawable outputDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xffD9D9D9, 0xffffffff});
        _viewOutput.setBackground(outputDrawable);
        _buttonCancelOutput = new Button(this);
        _buttonCancelOutput.setGravity(Gravity.CENTER);
        _buttonCancelOutput.setText(getString(R.string.Cancel));
        _buttonCancelOutput.setTextColor(0xff0000ff);
        _buttonCancelOutput.setBackgroundColor(0x00ffffff);
        if(Utility.smartphoneFlag){
            _buttonCancelOutput.setTextSize(12);
        }
        _buttonCancelOutput.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                _popupOutput.dismiss();
            }
        });
        _popupOutput.setContentView(_layoutOutput);
    }

    /**
     * Adds the header, its buttons, the toolbar, the toolbar buttons and the scroll view to the
     * root layout using the layout's current size. None of these views may already have a parent,
     * so it runs on first load and after onConfigurationChanged has removed every view; any
     * exception is passed to Utility.catchError.
     */
    private void changeScreen(){
        try {
            _screenWidth = relativeLayout.getWidth();
            _screenHeight = relativeLayout.getHeight();
            RelativeLayout.LayoutParams paramBackground = new RelativeLayout.LayoutParams(_screenWidth, _screenHeight);
            paramBackground.addRule(RelativeLayout.ALIGN_TOP);
            relativeLayout.addView(_viewBackground, paramBackground);
            RelativeLayout.LayoutParams paramHeader = new RelativeLayout.LayoutParams(_screenWidth, headerHeight);
            paramHeader.addRule(RelativeLayout.ALIGN_TOP);
            relativeLayout.addView(_viewHeader, paramHeader);
            RelativeLayout.LayoutParams paramButtonBack = new RelativeLayout.LayoutParams(buttonLength, buttonLength);
            paramButtonBack.topMargin = (headerHeight - buttonLength) / 2;
            paramButtonBack.leftMargin = 5;
            paramButtonBack.addRule(RelativeLayout.ALIGN_TOP);
            relativeLayout.addView(_buttonBack, paramButtonBack);
            // The title fills the gap between the back button and the three right-hand buttons.
            // Example: width 1200 and buttonLength 50 put edit, print and delete at 1020, 1080 and
            // 1140, and the title starts at 60 and is 950 wide, ending 10 before edit.
            RelativeLayout.LayoutParams paramTextTitle = new RelativeLayout.LayoutParams(_screenWidth - 30 - buttonLength * 3 - 70, buttonLength);
            paramTextTitle.topMargin = (headerHeight - buttonLength) / 2;
            paramTextTitle.leftMargin = buttonLength + 10;
            paramTextTitle.addRule(RelativeLayout.ALIGN_TOP);
            relativeLayout.addView(_textTitle, paramTextTitle);
            RelativeLayout.LayoutParams paramButtonEdit = new RelativeLayout.LayoutParams(buttonLength, buttonLength);
            paramButtonEdit.topMargin = (headerHeight - buttonLength) / 2;
            paramButtonEdit.leftMargin = _screenWidth - 30 - buttonLength * 3;
            paramButtonEdit.addRule(RelativeLayout.ALIGN_TOP);
            relativeLayout.addView(_buttonEdit, paramButtonEdit);
            RelativeLayout.LayoutParams paramButtonPrint = new RelativeLayout.LayoutParams(buttonLength, buttonLength);
            paramButtonPrint.topMargin = (headerHeight - buttonLength) / 2;
            paramButtonPrint.leftMargin = _screenWidth - 20 - buttonLength * 2;
            paramButtonPrint.addRule(RelativeLayout.ALIGN_TOP);
            relativeLayout.addView(_buttonPrint, paramButtonPrint);
            RelativeLayout.LayoutParams paramButtonDelete = new RelativeLayout.LayoutParams(buttonLength, buttonLength);
            paramButtonDelete.topMargin = (headerHeight - buttonLength) / 2;
            paramButtonDelete.leftMargin = _screenWidth - 10 - buttonLength;
            paramButtonDelete.addRule(RelativeLayout.ALIGN_TOP);
            relativeLayout.addView(_buttonDelete, paramButtonDelete);
            RelativeLayout.LayoutParams paramToolBar = MakeToolbarPosition();
            relativeLayout.addView(_viewToolBar, paramToolBar);
            RelativeLayout.LayoutParams paramButtonInput = MakeInputButtonParam(1);
            relativeLayout.addView(_buttonInput, paramButtonInput);
            RelativeLayout.LayoutParams paramButtonText = MakeInputButtonParam(2);
            relativeLayout.addView(_buttonText, paramButtonText);
            RelativeLayout.LayoutParams paramButtonPicture = MakeInputButtonParam(3);
            relativeLayout.addView(_buttonPicture, paramButtonPicture);
            RelativeLayout.LayoutParams paramButtonLine = MakeInputButtonParam(4);
            relativeLayout.addView(_buttonLine, paramButtonLine);
            RelativeLayout.LayoutParams paramButtonDiagram = MakeInputButtonParam(5);
            relativeLayout.addView(_buttonDiagram, paramButtonDiagram);
            RelativeLayout.LayoutParams paramButtonMap = MakeInputButtonParam(6);
            relativeLayout.addView(_buttonMap, paramButtonMap);
            RelativeLayout.LayoutParams paramButtonGrid = MakeInputButtonParam(7);
            relativeLayout.addView(_buttonGrid, paramButtonGrid);
            RelativeLayout.LayoutParams paramButtonRuledLine = MakeInputButtonParam(8);
            relativeLayout.addView(_buttonRuledLine, paramButtonRuledLine);
            RelativeLayout.LayoutParams paramButtonPlain = MakeInputButtonParam(9);
            relativeLayout.addView(_buttonPlain, paramButtonPlain);
            RelativeLayout.LayoutParams paramButtonChangeToolbar = MakeInputButtonParam(10);
            relativeLayout.addView(_buttonChangeToolbar, paramButtonChangeToolbar);
            // スクロールの上下方向を設定する
            if (_screenHeight > _screenWidth) {
                _scrollView._horizontalFlag = true;
            } else {
                _scrollView._horizontalFlag = false;
            }
            RelativeLayout.LayoutParams param = MakeScrollViewPosition();
            relativeLayout.addView(_scrollView, param);
            _scrollView.changeScreen();
        }catch(Exception ex){
            Utility.catchError("MainActivity.changeScreen", ex);
        }
    }

    /**
     * Rebuilds the screen for the new size. Views are removed only once the first load has added
     * them, the output popup and operation strip are closed, and changeScreen, which reads the
     * root layout's width and height, is posted 100 ms later instead of being called at once.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            if (_loadFlag == true) {
                relativeLayout.removeAllViews();
            }
            if (_popupOutput.isShowing() == true) {
                _popupOutput.dismiss();
            }
            // Also resets _beforeOperationButtonType to 0, so the next showOperateButton lays the
            // strip out again at the new size.
            hideOperateButton();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    changeScreen();
                }
            }, 100);
        }catch(Exception ex){
            Utility.catchError("onConfigurationChanged", ex);
        }
    }

    /**
     * Ends pen input before the scroll view destroys its objects, and swallows any exception so
     * that super.onDestroy is still reached.
     */
    @Override
    public void onDestroy() {
        try {
            // アクティビティ終了するときの処理を書く
            if(_inputMode == 20){
                _scrollView.inputEnd();
            }
            _scrollView.destoryAllObjects();
            // A place asked for and not yet found stops being asked for.
            if(_locationManager != null){
                _locationManager.removeUpdates(this);
            }
            System.gc();
        } catch (Exception e) {
            e.toString();
        }
        super.onDestroy();
    }

    /**
     * Routes each click by view id: header buttons in the first switch, then 200 to 299 to
     * touchToolbarButton, 300 to 399 to touchOperationButton, 9000 to 9999 to the colour popup and
     * 400 to 402 to the shape popup. The ranges do not overlap, so a click reaches one handler.
     */
    @Override
    public void onClick(View v){
        switch (v.getId()) {
            case 2:
                backScreen();
                break;
            // The title screen reports back through onActivityResult with request code 4, where
            // the new name, date and page size are applied.
            case 4:
                // タイトル設定画面を表示する
                Intent intent = new Intent(getApplication(), TitleActivity.class);
                intent.putExtra("documentId", _documentId);
                intent.putExtra("documentName", _documentName);
                intent.putExtra("documentDate", _documentDate);
                intent.putExtra("documentSize", _documentSize);
                startActivityForResult(intent, 4);
                break;
            // Pen input is ended and its button released before output, and when a map is shown a
            // fresh snapshot is requested, so the exported bitmap can include the map once
            // onSnapshotReady stores it.
            case 5:
                // 印刷あるいはファイル出力
                if(_inputMode == 20){
                    _inputMode = 0;
                    setInputMode();
                    untouchButtonDesigne(_buttonInput);
                    hideOperateButton();
                    _scrollView.inputEnd();
                }
                if(_scrollView._mapShowFlag){
                    // Cleared first; getMapBitmap fills it again when the snapshot arrives.
                    _scrollView._mapBitmap = null;
                    getMapBitmap();
                }
                final String[] items = new String[2];
                items[0] = getString(R.string.output_image);
                items[1] = getString(R.string.output_pdf);
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle("")
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Item 0 chooses a JPEG and item 1 a PDF; showPrintMenu then lists
                                // the apps that accept that MIME type.
                                if(which == 0){
                                    _outputType = "image/jpg";
                                }else if(which == 1){
                                    _outputType = "application/pdf";
                                }
                                showPrintMenu();
                            }
                        });
                builder.show();
                break;
            case 6:
                AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
                alertDlg.setMessage(getString(R.string.delete_this_document));
                alertDlg.setPositiveButton(
                    getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which) {
                        // Deletes the document row and its object rows, then leaves the screen
                        // with RESULT_OK.
                        deleteDocumentData();
                        backScreen();
                    }
                });
                alertDlg.setNegativeButton(
                    getString(R.string.Cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which) {
                        // Cancelが押された時の処理
                    }
                });
                AlertDialog dialog = alertDlg.create();
                dialog.show();
                break;
        }
        if(v.getId() >= 200 && v.getId() <= 299) {
            touchToolbarButton(v.getId());
        }
        if(v.getId() >= 300 && v.getId() <= 399) {
            touchOperationButton(v.getId());
        }
        // Colour buttons carry 9000 plus their grid index; the popup is dismissed and cleared
        // before the colour is applied.
        if(v.getId() >= 9000 && v.getId() <= 9999){
            _popup.dismiss();
            _popup = null;
            selectColor(v.getId());
        }
        switch(v.getId()){
            // Shape buttons 400, 401 and 402 add a box of kind 1, 2 or 3, two button lengths
            // square.
            case 400:
                _popup.dismiss();
                _scrollView.showBoxView(1, buttonLength * 2, buttonLength * 2, false);
                break;
            case 401:
                _popup.dismiss();
                _scrollView.showBoxView(2, buttonLength * 2, buttonLength * 2, false);
                break;
            case 402:
                _popup.dismiss();
                _scrollView.showBoxView(3, buttonLength * 2, buttonLength * 2, false);
                break;
        }
    }

    /**
     * Starts auto-repeat for the step buttons: after 100 ms, and every 100 ms after that, the same
     * action runs again until onTouch sees the finger lift. Returning true consumes the long
     * press, so no extra click fires on release.
     */
    @Override
    public boolean onLongClick(View v) {
        int id = v.getId();
        // Only these ids repeat: scale up and down, width and height steps, plus and minus, line
        // scale up and down, and input back.
        if(id == 303 || id == 304 || id == 305 || id == 306 || id == 307 || id == 308 || id==316 || id==317 || id==318|| id==319 || id==324) {
            _timer = new Timer(true);
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    _handler.post(new Runnable() {
                        public void run() {
                            touchOperationButton(id);
                        }
                    });
                }
            };
            // Delay and period are both 100 ms. Example: holding one second after the long press
            // is recognised runs the action about ten times.
            _timer.schedule(timerTask, 100, 100);
        }
        return true;
    }

    /**
     * Stops any repeat timer when the finger lifts; returning false leaves the normal click and
     * long-click handling in place.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (_timer != null) {
                _timer.cancel();
                _timer = null;
            }
        }
        return false;
    }

    /**
     * Checks the scroll view's own mode, ends pen input when it is active, and closes with
     * RESULT_OK and an empty result intent.
     */
    private void backScreen(){
        if(_scrollView._inputMode == 20){
            _scrollView.inputEnd();
        }
        Intent data = new Intent();
        // 結果情報の設定
        setResult(RESULT_OK, data );
        // アクティビティ終了
        finish();
    }

    /**
     * The activity's _inputMode is the source of truth; each change to it is followed by this call
     * so the scroll view acts in the same mode.
     */
    private void setInputMode(){
        _scrollView._inputMode = _inputMode;
    }

    private void hideTouchPoint(){
        _scrollView.hideTouchPoint();
    }

    /**
     * Switches modes from the toolbar. While pen input (mode 20) is on, any toolbar press first
     * ends it, and pressing its own button 201 only ends it. Buttons 202 to 206 toggle: pressing
     * the active one returns to mode 0, pressing another sets its mode, and touchButtonDesigne
     * releases the one pressed before. 207 to 209 set the paper type and 210 moves the toolbar.
     */
    public void touchToolbarButton(int id){
        if(_inputMode == 20){
            _inputMode = 0;
            setInputMode();
            untouchButtonDesigne(_buttonInput);
            hideOperateButton();
            _scrollView.inputEnd();
            if(id == 201){
                return;
            }
        }
        switch(id){
            case 201:
                // The mode reaches the scroll view before inputStart; showOperateButton then lays
                // out the pen tools only if the current object tag is 20000 at that point.
                _inputMode = 20;
                setInputMode();
                _scrollView.inputStart();
                touchButtonDesigne(_buttonInput);
                showOperateButton();
                break;
            case 202:
                if(_inputMode == 1){
                    _inputMode = 0;
                    setInputMode();
                    untouchButtonDesigne(_buttonText);
                }else{
                    _inputMode = 1;
                    showHintMessage();
                    // Entering text mode also removes focus from the scroll view's current object.
                    _scrollView.objectFocusOut();
                    setInputMode();
                    touchButtonDesigne(_buttonText);
                }
                break;
            case 203:
                if(_inputMode == 2){
                    _inputMode = 0;
                    setInputMode();
                    untouchButtonDesigne(_buttonPicture);
                }else{
                    _inputMode = 2;
                    showHintMessage();
                    setInputMode();
                    touchButtonDesigne(_buttonPicture);
                }
                break;
            case 204:
                if(_inputMode == 3){
                    _inputMode = 0;
                    setInputMode();
                    // Leaving line or diagram mode also hides the scroll view's touch point.
                    hideTouchPoint();
                    untouchButtonDesigne(_buttonLine);
                }else{
                    _inputMode = 3;
                    this.showLineHintMessage();
                    setInputMode();
                    touchButtonDesigne(_buttonLine);
                }
                break;
            case 205:
                if(_inputMode == 4){
                    _inputMode = 0;
                    setInputMode();
                    hideTouchPoint();
                    untouchButtonDesigne(_buttonDiagram);
                }else{
                    _inputMode = 4;
                    showHintMessage();
                    setInputMode();
                    touchButtonDesigne(_buttonDiagram);
                }
                break;
            case 206:
                if(_inputMode == 10){
                    _inputMode = 0;
                    setInputMode();
                    untouchButtonDesigne(_buttonMap);
                }else{
                    _inputMode = 10;
                    showHintMessage();
                    setInputMode();
                    touchButtonDesigne(_buttonMap);
                }
                break;
            // Grid, ruled and plain map to paper types 2, 1 and 0.
            case 207:
                touchDocumentTypeButton(2);
                break;
            case 208:
                touchDocumentTypeButton(1);
                break;
            case 209:
                touchDocumentTypeButton(0);
                break;
            case 210:
                changeToolbarPosition();
                break;
        }
    }

    /**
     * Draws a mode button as pressed: it releases the previous one, computes this button's normal
     * slot as MakeInputButtonParam does, then re-adds the button 2 pixels right and down on a
     * yellow fill and records its id in _touchUpButtonId.
     */
    private void touchButtonDesigne(ImageButton btn){
        int relativeTop;
        int relativeLeft;
        int toolbarWidth = headerHeight;
        if(Utility.smartphoneFlag){
            if(_screenWidth > _screenHeight) {
                toolbarWidth = headerHeight * 2;
            }
        }
        // Must run before the new id is stored, because untouchButtonDesigne sets _touchUpButtonId
        // back to 0.
        checkOnotherButton();
        int num;
        int btnId = btn.getId();
        num = btnId - 200;
        // Phones in landscape use a two-column toolbar where y is the row from 1 and x the column,
        // 0 or 1. Example: the map button (num 6) is row 3, column 1, so with buttonLength 80 its
        // top is 30 + 160 = 190.
        if(Utility.smartphoneFlag && _screenWidth > _screenHeight) {
            int x = 0;
            int y = 0;
            switch (num){
                case 1: // Input
                    y = 1;
                    break;
                case 2: // Text
                    x = 1;
                    y = 1;
                    break;
                case 3: // Picture
                    y = 2;
                    break;
                case 4: // Line
                    x = 1;
                    y = 2;
                    break;
                case 5: // Diagram
                    y = 3;
                    break;
                case 6: // Map
                    x = 1;
                    y = 3;
                    break;
                case 7: // Grid
                    y = 4;
                    break;
                case 8: // Ruled Line
                    x = 1;
                    y = 4;
                    break;
                case 9: // Plain
                    y = 5;
                    break;
                case 10: // << >>
                    x = 1;
                    y = 5;
                    break;
                case 11:
                    y = 6;
                    break;
                case 12:
                    x = 1;
                    y = 6;
                    break;
            }
            relativeTop = y * 10 + (y - 1) * buttonLength;
            if(_viewPosition == 1) {
                relativeLeft = _screenWidth - (toolbarWidth - 5) + (buttonLength + 5) * x;
            }else{
                relativeLeft = 5 + (buttonLength + 5) * x;
            }
        }else{
            if(_viewPosition == 1) {
                relativeLeft = _screenWidth - buttonLength - (toolbarWidth - buttonLength) / 2;
            }else{
                relativeLeft = (toolbarWidth - buttonLength) / 2;
            }
            // One column: button num starts at 10 * num + (num - 1) * buttonLength, so with
            // buttonLength 50 button 3 starts at 130.
            relativeTop = 10 * num + (num - 1) * buttonLength;
        }
        GradientDrawable dpIcon = new GradientDrawable();
        dpIcon.setColor(0xffffff00);
        dpIcon.setStroke(1, 0xffcccccc);
        dpIcon.setCornerRadius(5f);
        btn.setBackground(dpIcon);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(buttonLength, buttonLength);
        param.topMargin = relativeTop + 2;
        param.leftMargin = relativeLeft + 2;
        param.addRule(RelativeLayout.BELOW, 1);
        // A view can have only one parent, so the button is removed before it is added again with
        // new parameters.
        relativeLayout.removeView(btn);
        relativeLayout.addView(btn, param);
        _touchUpButtonId = btn.getId();
    }

    /**
     * Inverse of touchButtonDesigne: re-adds the button at its exact slot on a white fill and
     * clears _touchUpButtonId.
     */
    private void untouchButtonDesigne(ImageButton btn){
        int relativeTop;
        int relativeLeft;
        int toolbarWidth = headerHeight;
        if(Utility.smartphoneFlag){
            if(_screenWidth > _screenHeight) {
                toolbarWidth = headerHeight * 2;
            }
        }
        int num;
        int btnId = btn.getId();
        num = btnId - 200;
        if(Utility.smartphoneFlag && _screenWidth > _screenHeight) {
            int x = 0;
            int y = 0;
            switch(num){
                case 1: // Input
                    y = 1;
                    break;
                case 2: // Text
                    x = 1;
                    y = 1;
                    break;
                case 3: // Picture
                    y = 2;
                    break;
                case 4: // Line
                    x = 1;
                    y = 2;
                    break;
                case 5: // Diagram
                    y = 3;
                    break;
                case 6: // Map
                    x = 1;
                    y = 3;
                    break;
                case 7: // Grid
                    y = 4;
                    break;
                case 8: // Ruled Line
                    x = 1;
                    y = 4;
                    break;
                case 9: // Plain
                    y = 5;
                    break;
                case 10: // << >>
                    x = 1;
                    y = 5;
                    break;
                case 11:
                    y = 6;
                    break;
                case 12:
                    x = 1;
                    y = 6;
                    break;
            }
            relativeTop = y * 10 + (y - 1) * buttonLength;
            if(_viewPosition == 1) {
                relativeLeft = _screenWidth - (toolbarWidth - 5) + (buttonLength + 5) * x;
            }else{
                relativeLeft = 5 + (buttonLength + 5) * x;
            }
        }else {
            if (_viewPosition == 1) {
                relativeLeft = _screenWidth - buttonLength - (toolbarWidth - buttonLength) / 2;
            } else {
                relativeLeft = (toolbarWidth - buttonLength) / 2;
            }
            relativeTop = 10 * num + (num - 1) * buttonLength;
        }
        GradientDrawable dpIcon = new GradientDrawable();
        dpIcon.setColor(0xffffffff);
        dpIcon.setStroke(1, 0xffcccccc);
        dpIcon.setCornerRadius(5f);
        btn.setBackground(dpIcon);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(buttonLength, buttonLength);
        param.topMargin = relativeTop;
        param.leftMargin = relativeLeft;
        param.addRule(RelativeLayout.BELOW, 1);
        relativeLayout.removeView(btn);
        relativeLayout.addView(btn, param);
        _touchUpButtonId = 0;
    }

    /**
     * Passes the paper type to the scroll view; a failure is reported through Utility.catchError
     * and otherwise ignored.
     */
    private void setDocumentType(){
        try{
            _scrollView.changeDocumentType(_documentType);
        }catch(Exception ex){
            Utility.catchError("setDocumentType", ex);
        }
    }

    /**
     * Moves the pressed look from the old paper button to the new one, then applies the type to
     * the scroll view, the document row and the preferences. Pressing the current type again
     * redraws the same button and rewrites the same value.
     */
    private void touchDocumentTypeButton(int type){
        // An old type outside 0 to 2, such as the starting -1, un-selects nothing.
        switch(_documentType) {
            case 0:
                unselectDocumentTypeButton(_buttonPlain);
                break;
            case 1:
                unselectDocumentTypeButton(_buttonRuledLine);
                break;
            case 2:
                unselectDocumentTypeButton(_buttonGrid);
                break;
        }
        switch(type) {
            case 0:
                selectDocumentTypeButton(_buttonPlain);
                break;
            case 1:
                selectDocumentTypeButton(_buttonRuledLine);
                break;
            case 2:
                selectDocumentTypeButton(_buttonGrid);
                break;
        }
        _documentType = type;
        setDocumentType();
        updateDocumentData();
        this.savePreferences("documentType", _documentType);
    }

    /**
     * Same slot and yellow offset look as touchButtonDesigne, but _touchUpButtonId is left alone,
     * so a paper type and an input mode can both show as pressed.
     */
    private void selectDocumentTypeButton(ImageButton btn){
        int toolbarWidth = headerHeight;
        if(Utility.smartphoneFlag){
            if(_screenWidth > _screenHeight) {
                toolbarWidth = headerHeight * 2;
            }
        }
        int num;
        int btnId = btn.getId();
        num = btnId - 200;
        int relativeTop;
        int relativeLeft;
        if(Utility.smartphoneFlag && _screenWidth > _screenHeight) {
            int x = 0;
            int y = 0;
            switch(num){
                case 1: // Input
                    y = 1;
                    break;
                case 2: // Text
                    x = 1;
                    y = 1;
                    break;
                case 3: // Picture
                    y = 2;
                    break;
                case 4: // Line
                    x = 1;
                    y = 2;
                    break;
                case 5: // Diagram
                    y = 3;
                    break;
                case 6: // Map
                    x = 1;
                    y = 3;
                    break;
                case 7: // Grid
                    y = 4;
                    break;
                case 8: // Ruled Line
                    x = 1;
                    y = 4;
                    break;
                case 9: // Plain
                    y = 5;
                    break;
                case 10: // << >>
                    x = 1;
                    y = 5;
                    break;
                case 11:
                    y = 6;
                    break;
                case 12:
                    x = 1;
                    y = 6;
                    break;
            }
            relativeTop = y * 10 + (y - 1) * buttonLength;
            if(_viewPosition == 1) {
                relativeLeft = _screenWidth - (toolbarWidth - 5) + (buttonLength + 5) * x;
            }else{
                relativeLeft = 5 + (buttonLength + 5) * x;
            }
        }else {
            if (_viewPosition == 1) {
                relativeLeft = _screenWidth - buttonLength - (toolbarWidth - buttonLength) / 2;
            } else {
                relativeLeft = (toolbarWidth - buttonLength) / 2;
            }
            relativeTop = 10 * num + (num - 1) * buttonLength;
        }
        GradientDrawable dpIcon = new GradientDrawable();
        dpIcon.setColor(0xffffff00);
        dpIcon.setStroke(1, 0xffcccccc);
        dpIcon.setCornerRadius(5f);
        btn.setBackground(dpIcon);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(buttonLength, buttonLength);
        param.topMargin = relativeTop + 2;
        param.leftMargin = relativeLeft + 2;
        param.addRule(RelativeLayout.BELOW, 1);
        relativeLayout.removeView(btn);
        relativeLayout.addView(btn, param);
    }

    /**
     * Returns a paper button to its normal slot and white fill without touching _touchUpButtonId.
     */
    private void unselectDocumentTypeButton(ImageButton btn){
        int relativeTop;
        int relativeLeft;
        int toolbarWidth = headerHeight;
        if(Utility.smartphoneFlag){
            if(_screenWidth > _screenHeight) {
                toolbarWidth = headerHeight * 2;
            }
        }
        int num;
        int btnId = btn.getId();
        num = btnId - 200;
        if(Utility.smartphoneFlag && _screenWidth > _screenHeight) {
            int x = 0;
            int y = 0;
            switch(num){
                case 1: // Input
                    y = 1;
                    break;
                case 2: // Text
                    x = 1;
                    y = 1;
                    break;
                case 3: // Picture
                    y = 2;
                    break;
                case 4: // Line
                    x = 1;
                    y = 2;
                    break;
                case 5: // Diagram
                    y = 3;
                    break;
                case 6: // Map
                    x = 1;
                    y = 3;
                    break;
                case 7: // Grid
                    y = 4;
                    break;
                case 8: // Ruled Line
                    x = 1;
                    y = 4;
                    break;
                case 9: // Plain
                    y = 5;
                    break;
                case 10: // << >>
                    x = 1;
                    y = 5;
                    break;
                case 11:
                    y = 6;
                    break;
                case 12:
                    x = 1;
                    y = 6;
                    break;
            }
            relativeTop = y * 10 + (y - 1) * buttonLength;
            if(_viewPosition == 1) {
                relativeLeft = _screenWidth - (toolbarWidth - 5) + (buttonLength + 5) * x;
            }else{
                relativeLeft = 5 + (buttonLength + 5) * x;
            }
        }else {
            if (_viewPosition == 1) {
                relativeLeft = _screenWidth - buttonLength - (toolbarWidth - buttonLength) / 2;
            } else {
                relativeLeft = (toolbarWidth - buttonLength) / 2;
            }
            relativeTop = 10 * num + (num - 1) * buttonLength;
        }
        GradientDrawable dpIcon = new GradientDrawable();
        dpIcon.setColor(0xffffffff);
        dpIcon.setStroke(1, 0xffcccccc);
        dpIcon.setCornerRadius(5f);
        btn.setBackground(dpIcon);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(buttonLength, buttonLength);
        param.topMargin = relativeTop;
        param.leftMargin = relativeLeft;
        param.addRule(RelativeLayout.BELOW, 1);
        relativeLayout.removeView(btn);
        relativeLayout.addView(btn, param);
    }

    /**
     * Releases whichever mode button 201 to 206 is pressed; paper buttons are never recorded in
     * _touchUpButtonId, so they keep their look.
     */
    private void checkOnotherButton(){
        switch(_touchUpButtonId){
            case 201:
                untouchButtonDesigne(_buttonInput);
                break;
            case 202:
                untouchButtonDesigne(_buttonText);
                break;
            case 203:
                untouchButtonDesigne(_buttonPicture);
                break;
            case 204:
                untouchButtonDesigne(_buttonLine);
                break;
            case 205:
                untouchButtonDesigne(_buttonDiagram);
                break;
            case 206:
                untouchButtonDesigne(_buttonMap);
                break;
        }
    }

    /**
     * Builds a toolbar button with its id offset by 200, this activity as click listener and a
     * white rounded background with a grey border; a negative resource id skips the image.
     */
    private ImageButton MakeImageButton(int id, int resourceId){
        ImageButton ret = new ImageButton(this);
        ret.setId(id + 200);
        ret.setPadding(0, 0, 0, 0);
        ret.setOnClickListener(this);
        GradientDrawable dpIcon = new GradientDrawable();
        dpIcon.setStroke(1, 0xffcccccc);
        dpIcon.setColor(0xffffffff);
        dpIcon.setCornerRadius(5f);
        ret.setBackground(dpIcon);
        if(resourceId >= 0) {
            Bitmap bmiTmp = BitmapFactory.decodeResource(this.getResources(), resourceId);
            ret.setImageBitmap(bmiTmp);
        }
        ret.setAdjustViewBounds(true);
        return ret;
    }

    /**
     * Text variant used for the toolbar-side switch, also offset by 200.
     */
    private Button MakeToolbarButton(int id, String text){
        Button ret = new Button(this);
        ret.setId(id + 200);
        ret.setPadding(0, 0, 0, 0);
        ret.setText(text);
        ret.setGravity(Gravity.CENTER);
        ret.setOnClickListener(this);
        GradientDrawable buttonDrawable = new GradientDrawable();
        buttonDrawable.setColor(0xffffffff);
        buttonDrawable.setCornerRadius(5f);
        ret.setBackground(buttonDrawable);
        return ret;
    }

    /**
     * Layout parameters for toolbar slot num, placed below the header. On phones in landscape the
     * toolbar is two headers wide with two columns (slots 1 to 12 are mapped); elsewhere it is one
     * column centred in a strip one header wide.
     */
    private RelativeLayout.LayoutParams MakeInputButtonParam(int num){
        int relativeTop;
        int relativeLeft;
        int toolbarWidth = headerHeight;
        // Toolbar width rule shared by all the layout helpers: headerHeight, doubled on phones in
        // landscape.
        if(Utility.smartphoneFlag){
            if(_screenWidth > _screenHeight) {
                toolbarWidth = headerHeight * 2;
            }
        }
        RelativeLayout.LayoutParams ret = new RelativeLayout.LayoutParams(buttonLength, buttonLength);
        if(Utility.smartphoneFlag && _screenWidth > _screenHeight) {
            int x = 0;
            int y = 0;
            switch(num){
                case 1: // Input
                    y = 1;
                    break;
                case 2: // Text
                    x = 1;
                    y = 1;
                    break;
                case 3: // Picture
                    y = 2;
                    break;
                case 4: // Line
                    x = 1;
                    y = 2;
                    break;
                case 5: // Diagram
                    y = 3;
                    break;
                case 6: // Map
                    x = 1;
                    y = 3;
                    break;
                case 7: // Grid
                    y = 4;
                    break;
                case 8: // Ruled Line
                    x = 1;
                    y = 4;
                    break;
                case 9: // Plain
                    y = 5;
                    break;
                case 10: // << >>
                    x = 1;
                    y = 5;
                    break;
                case 11:
                    y = 6;
                    break;
                case 12:
                    x = 1;
                    y = 6;
                    break;
            }
            relativeTop = y * 10 + (y - 1) * buttonLength;
            if(_viewPosition == 1) {
                // With the toolbar on the right, toolbarWidth here is 2 * (buttonLength + 20).
                // Example: width 1280, buttonLength 80 and toolbarWidth 200 put the columns at 1085
                // and 1170.
                relativeLeft = _screenWidth - (toolbarWidth - 5) + (buttonLength + 5) * x;
            }else{
                relativeLeft = 5 + (buttonLength + 5) * x;
            }
            ret.topMargin = relativeTop;
            ret.leftMargin = relativeLeft;
        }else {
            // Example: num 10 with buttonLength 50 gives 100 + 450 = 550 below the header.
            relativeTop = 10 * num + (num - 1) * buttonLength;
            ret.topMargin = relativeTop;
            if (_viewPosition == 1) {
                // Centres the button in the toolbar strip. Example: width 1200, buttonLength 50 and
                // toolbarWidth 70 give 1200 - 50 - 10 = 1140.
                relativeLeft = _screenWidth - buttonLength - (toolbarWidth - buttonLength) / 2;
                ret.leftMargin = relativeLeft;
            } else {
                relativeLeft = (toolbarWidth - buttonLength) / 2;
                ret.leftMargin = relativeLeft;
            }
        }
        ret.addRule(RelativeLayout.BELOW, 1);
        return ret;
    }

    /**
     * Toolbar strip from under the header to the bottom, at the right edge when _viewPosition is 1
     * and at the left otherwise. Example: width 1200 and a 70-wide toolbar put it at 1130.
     */
    private RelativeLayout.LayoutParams MakeToolbarPosition(){
        int toolbarWidth = headerHeight;
        if(Utility.smartphoneFlag){
            if(_screenWidth > _screenHeight) {
                toolbarWidth = headerHeight * 2;
            }
        }
        RelativeLayout.LayoutParams ret = new RelativeLayout.LayoutParams(toolbarWidth, _screenHeight - headerHeight);
        ret.topMargin = 0;
        if(_viewPosition == 1){
            ret.leftMargin = _screenWidth - toolbarWidth;
        }else{
            ret.leftMargin = 0;
        }
        ret.addRule(RelativeLayout.BELOW, 1);
        return ret;
    }

    /**
     * The page takes the width left beside the toolbar. Example: 1200 wide with a 70-wide toolbar
     * gives 1130, starting at 0 with the toolbar on the right or at 70 with it on the left.
     */
    private RelativeLayout.LayoutParams MakeScrollViewPosition(){
        int toolbarWidth = headerHeight;
        if(Utility.smartphoneFlag){
            if(_screenWidth > _screenHeight) {
                toolbarWidth = headerHeight * 2;
            }
        }
        RelativeLayout.LayoutParams ret = new RelativeLayout.LayoutParams(_screenWidth - toolbarWidth, _screenHeight - headerHeight);
        ret.topMargin = 0;
        if(_viewPosition == 1){
            ret.leftMargin = 0;
        }else{
            ret.leftMargin = toolbarWidth;
        }
        ret.addRule(RelativeLayout.BELOW, 1);
        return ret;
    }

    /**
     * Works out the page size in pixels from _documentSize and hands it to the scroll view.
     * outsideHeight and outsideWidth are how much of the real display height and width lie outside
     * the root layout.
     */
    private void MakeScrollViewSize(){
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point(0, 0);
        display.getRealSize(point);
        int realHeight = point.y;
        int realWidth = point.x;
        // From here on the root layout's size, not the display's, is the screen size every other
        // layout helper uses.
        _screenHeight = relativeLayout.getHeight();
        _screenWidth = relativeLayout.getWidth();
        int outsideHeight = realHeight - _screenHeight;
        int outsideWidth = realWidth - _screenWidth;
        double baseScale = 1.0;
        // size is the longer side minus the header; the fixed page sizes below are scaled up to
        // fill it but never down.
        int size = _screenWidth > _screenHeight ? _screenWidth - headerHeight : _screenHeight - headerHeight;
        int pw = 0;
        int ph = 0;
        switch(_documentSize) {
            case 0: // 画面に合わせる
                // Example for a tablet in landscape: a 1920 x 1130 root on a 1920 x 1200 display
                // with header 70 leaves outsideHeight 70, so pw is 1850 and ph is 1920 - 70 - 70 =
                // 1780.
                if (_screenWidth > _screenHeight) {
                    // 横を合わせる
                    if(Utility.smartphoneFlag){
                        pw = _screenWidth - headerHeight * 2 + outsideWidth;
                    }else {
                        pw = _screenWidth - headerHeight;
                    }
                    ph = _screenWidth - headerHeight - outsideHeight;
                } else {
                    if(Utility.smartphoneFlag){
                        pw = _screenHeight - headerHeight * 2 + outsideHeight;
                    }else {
                        pw = _screenHeight - headerHeight + outsideHeight;
                    }
                    ph = _screenHeight - headerHeight;
                }
                break;
            // Example: a portrait root 1854 high with header 70 gives size 1784, baseScale 2.0 and
            // a 1190 x 1784 page; a size of 892 or less keeps 595 x 892.
            case 1: // A4 （縦）
                if(size > 892){
                    baseScale = size / 892.0;
                }
                pw = (int)(595 * baseScale);
                ph = (int)(892 * baseScale);
                break;
            // Each fixed case scales by its own page height, so once scaled the page ends up size
            // pixels tall, give or take the rounding down of the int casts.
            case 2: // A4 （横）
                if(size > 595){
                    baseScale = size / 595.0;
                }
                pw = (int)(892 * baseScale);
                ph = (int)(595 * baseScale);
                break;
            case 3: // LETTER （縦）
                if(size > 792){
                    baseScale = size / 792.0;
                }
                pw = (int)(612 * baseScale);
                ph = (int)(792 * baseScale);
                break;
            case 4: // LETTER （横）
                if(size > 612){
                    baseScale = size / 612.0;
                }
                pw = (int)(792 * baseScale);
                ph = (int)(612 * baseScale);
                break;
        }
        if(_screenHeight > _screenWidth) {
            // 縦の場合は縦長でも横スクロール
            _scrollView._horizontalFlag = true;
        }else{
            _scrollView._horizontalFlag = false;
        }
        // The scroll view keeps the size code and page dimensions; its own _loadFlag decides
        // between a plain resize and a full initialize with the document id and pen settings.
        _scrollView._documentSize = _documentSize;
        _scrollView._printWidth = pw;
        _scrollView._printHeight = ph;
        if(_scrollView._loadFlag == false) {
            _scrollView.changeSize(pw, ph);
        }else {
            _scrollView.initialize(_documentId, pw, ph, _penType, _pen1Size, _pen1Color, _pen2Size, _pen2Color, _eraseSize);
        }
    }

    /**
     * Flips the toolbar side, saves it, and re-adds the scroll view, toolbar and all ten toolbar
     * buttons with fresh parameters. Re-adding places each button at its normal slot, so the
     * pressed mode button and the selected paper button are then redrawn in their offset look.
     */
    private void changeToolbarPosition(){
        if(_viewPosition == 1){
            _viewPosition = 2;
            _buttonChangeToolbar.setText(">>");
            savePreferences("viewPosition", 2);
        }else{
            _viewPosition = 1;
            _buttonChangeToolbar.setText("<<");
            savePreferences("viewPosition", 1);
        }
        // 配置を設定する
        relativeLayout.removeView(_scrollView);
        RelativeLayout.LayoutParams param = MakeScrollViewPosition();
        relativeLayout.addView(_scrollView, param);
        relativeLayout.removeView(_viewToolBar);
        RelativeLayout.LayoutParams paramToolBar = MakeToolbarPosition();
        relativeLayout.addView(_viewToolBar, paramToolBar);
        relativeLayout.removeView(_buttonInput);
        RelativeLayout.LayoutParams paramButtonInput = MakeInputButtonParam(1);
        relativeLayout.addView(_buttonInput, paramButtonInput);
        relativeLayout.removeView(_buttonText);
        RelativeLayout.LayoutParams paramButtonText = MakeInputButtonParam(2);
        relativeLayout.addView(_buttonText, paramButtonText);
        relativeLayout.removeView(_buttonPicture);
        RelativeLayout.LayoutParams paramButtonPicture = MakeInputButtonParam(3);
        relativeLayout.addView(_buttonPicture, paramButtonPicture);
        relativeLayout.removeView(_buttonLine);
        RelativeLayout.LayoutParams paramButtonLine = MakeInputButtonParam(4);
        relativeLayout.addView(_buttonLine, paramButtonLine);
        relativeLayout.removeView(_buttonDiagram);
        RelativeLayout.LayoutParams paramButtonDiagram = MakeInputButtonParam(5);
        relativeLayout.addView(_buttonDiagram, paramButtonDiagram);
        relativeLayout.removeView(_buttonMap);
        RelativeLayout.LayoutParams paramButtonMap = MakeInputButtonParam(6);
        relativeLayout.addView(_buttonMap, paramButtonMap);
        relativeLayout.removeView(_buttonGrid);
        RelativeLayout.LayoutParams paramButtonGrid = MakeInputButtonParam(7);
        relativeLayout.addView(_buttonGrid, paramButtonGrid);
        relativeLayout.removeView(_buttonRuledLine);
        RelativeLayout.LayoutParams paramButtonRuledLine = MakeInputButtonParam(8);
        relativeLayout.addView(_buttonRuledLine, paramButtonRuledLine);
        relativeLayout.removeView(_buttonPlain);
        RelativeLayout.LayoutParams paramButtonPlain = MakeInputButtonParam(9);
        relativeLayout.addView(_buttonPlain, paramButtonPlain);
        relativeLayout.removeView(_buttonChangeToolbar);
        RelativeLayout.LayoutParams paramButtonChangeToolbar = MakeInputButtonParam(10);
        relativeLayout.addView(_buttonChangeToolbar, paramButtonChangeToolbar);
        switch(_touchUpButtonId){
            case 201:
                touchButtonDesigne(_buttonInput);
                break;
            case 202:
                touchButtonDesigne(_buttonText);
                break;
            case 203:
                touchButtonDesigne(_buttonPicture);
                break;
            case 204:
                touchButtonDesigne(_buttonLine);
                break;
            case 205:
                touchButtonDesigne(_buttonDiagram);
                break;
            case 206:
                touchButtonDesigne(_buttonMap);
                break;
        }
        // ドキュメントタイプをタッチする
        switch(_documentType) {
            case 0:
                selectDocumentTypeButton(_buttonPlain);
                break;
            case 1:
                selectDocumentTypeButton(_buttonRuledLine);
                break;
            case 2:
                selectDocumentTypeButton(_buttonGrid);
                break;
        }
        // _beforeOperationButtonPosition no longer matches, so the strip is rebuilt on the new
        // side; it still returns early when no object tag is current.
        this.showOperateButton();
    }

    /**
     * Operation buttons get id plus 300, click, long-click and touch listeners for auto-repeat,
     * and a translucent white fill with a blue border; any failure is swallowed and the partly set
     * button is still returned.
     */
    private ImageButton MakeOperationButton(int id, int resourceId){
        ImageButton ret = new ImageButton(this);
        id += 300;
        try {
            ret.setId(id);
            ret.setPadding(0, 0, 0, 0);
            ret.setOnClickListener(this);
            ret.setOnLongClickListener(this);
            ret.setOnTouchListener(this);
            GradientDrawable buttonDrawable = new GradientDrawable();
            buttonDrawable.setStroke(1, 0xff0000ff);
            buttonDrawable.setColor(Color.argb(200, 255, 255, 255));
            ret.setBackground(buttonDrawable);
            Bitmap bmiTmp = BitmapFactory.decodeResource(this.getResources(), resourceId);
            ret.setImageBitmap(bmiTmp);
            ret.setAdjustViewBounds(true);
        }catch(Exception ex){
            ex.toString();
        }
        return ret;
    }

    /**
     * Text form of an operation button with the same id offset and listeners.
     */
    private Button MakeOperationTextButton(int id, String text){
        Button ret = new Button(this);
        id += 300;
        try {
            ret.setId(id);
            ret.setPadding(0, 0, 0, 0);
            ret.setOnClickListener(this);
            ret.setOnLongClickListener(this);
            ret.setOnTouchListener(this);
            ret.setText(text);
            ret.setTextColor(0xff0000ff);
            GradientDrawable buttonDrawable = new GradientDrawable();
            buttonDrawable.setStroke(1, 0xff0000ff);
            buttonDrawable.setColor(Color.argb(200, 255, 255, 255));
            ret.setBackground(buttonDrawable);
        }catch(Exception ex){
            ex.toString();
        }
        return ret;
    }

    /**
     * Read-only label for the operation strip; text of 7 to 9 characters is shown at size 12 and
     * 10 or more at size 10, shorter text keeps the default size.
     */
    private TextView MakeOperationLabel(int id, String text){
        TextView ret = new TextView(this);
        id += 300;
        try {
            ret.setId(id);
            ret.setPadding(0, 0, 0, 0);
            ret.setText(text);
            int len = text.length();
            if(len >= 10){
                ret.setTextSize(10f);
            }else if(len > 6){
                ret.setTextSize(12f);
            }
            ret.setGravity(Gravity.CENTER);
            ret.setTextColor(0xff0000ff);
            GradientDrawable buttonDrawable = new GradientDrawable();
            buttonDrawable.setStroke(1, 0xff0000ff);
            buttonDrawable.setColor(Color.argb(50, 255, 255, 255));
            ret.setBackground(buttonDrawable);
        }catch(Exception ex){
            ex.toString();
        }
        return ret;
    }

    /**
     * Same as the text form but built on PNButton2; used for the erase-all and save buttons.
     */
    private PNButton2 MakeOperationFittingButton(int id, String text){
        PNButton2 ret = new PNButton2(this);
        id += 300;
        try {
            ret.setId(id);
            ret.setPadding(0, 0, 0, 0);
            ret.setOnClickListener(this);
            ret.setOnLongClickListener(this);
            ret.setOnTouchListener(this);
            ret.setText(text);
            ret.setTextColor(0xff0000ff);
            GradientDrawable buttonDrawable = new GradientDrawable();
            buttonDrawable.setStroke(1, 0xff0000ff);
            buttonDrawable.setColor(Color.argb(200, 255, 255, 255));
            ret.setBackground(buttonDrawable);
        }catch(Exception ex){
            ex.toString();
        }
        return ret;
    }

    /**
     * Shows the operation strip for the object named by Utility._currentObjectTag: it picks a
     * position type from the tag range, works out two rows (buttonY1, buttonY2) and adds that
     * type's buttons in cellLength columns counted from the toolbar edge. An unknown tag returns
     * without change. The pen buttons and size label must already exist, as onWindowFocusChanged
     * creates them.
     */
    public void showOperateButton(){
        int cellLength;
        int cellHeight;
        int toolbarWidth = headerHeight;
        if(Utility.smartphoneFlag){
            toolbarWidth = headerHeight;
            // The cell size: phones use an eighth of baseLength, or a ninth when either side is 500
            // or less. Other devices use 1.5 buttonLength rounded up; for example, buttonLength 50
            // gives 75.
            if(_screenHeight > 500 && _screenWidth > 500) {
                cellLength = Utility.baseLength / 8;
                cellHeight = Utility.baseLength / 8;
            }else{
                cellLength = Utility.baseLength / 9;
                cellHeight = Utility.baseLength / 9;
            }
        }else{
            toolbarWidth = headerHeight;
            cellLength = (int)Math.ceil(buttonLength * 1.5);
            cellHeight = cellLength;
        }
        // On phones in landscape the toolbar is two headers wide, so the strip starts further in.
        if(Utility.smartphoneFlag){
            if(_screenWidth > _screenHeight) {
                toolbarWidth = headerHeight * 2;
            }
        }
        int h = relativeLayout.getHeight();
        int positionType = 0;
        // Tag ranges: 1000s text, 2000s picture, 3000s line, 4000s box, 10000 map and 20000 pen
        // input; for text, lines and boxes, tag minus the range base indexes the scroll view's
        // list of that kind.
        int tag = Utility._currentObjectTag;
        if(tag >= 1000 && tag <= 1999){ // Text
            positionType = 1;
        }else if(tag >= 2000 && tag <= 2999){ // Picture
            positionType = 2;
        }else if(tag >= 3000 && tag <= 3999){ // Line
            positionType = 3;
        }
        else if(tag >= 4000 && tag <= 4999){ // Box
            positionType = 4;
        }else if(tag == 10000){ // Map
            positionType = 10;
        }else if(tag == 20000){ // DocLine
            positionType = 20;
        }
        else return;
        // Top and bottom of the selected object decide where the two rows go.
        float y1 = _scrollView.getObjectMinY();
        float y12 = _scrollView.getObjectMaxY();
        int buttonY1 = 0;
        int buttonY2 = 0;
        int position = 0;
        // Text rows sit four buttons above the object. If that reaches into the header, landscape
        // clamps the rows to the header and picks a side from the touch X, while portrait moves
        // them four buttons below the object's bottom. Example: buttonLength 50, cell 75 and top
        // 400 give rows 200 and 275; top 200 gives 0, raised to headerHeight.
        if(positionType == 1){ // テキスト
            if(y1 - buttonLength * 4 < headerHeight) {
                if (_screenWidth > _screenHeight) {
                    buttonY1 = (int) y1 - buttonLength * 4;
                    if(buttonY1 < headerHeight)buttonY1 = headerHeight;
                    buttonY2 = buttonY1 + cellLength;
                    // A touch in the right half puts the strip on the left (position 1), otherwise
                    // on the right (position 2).
                    if(_scrollView._realxposition > _screenWidth / 2){
                        position = 1;
                    }else{
                        position = 2;
                    }
                }else{
                    buttonY1 = (int) y12 + buttonLength * 4;
                    buttonY2 = buttonY1 + cellLength;
                }
            }else {
                buttonY1 = (int)y1 - buttonLength * 4;
                buttonY2 = buttonY1 + cellLength;
            }
        }else if(y1 > cellLength * 3){
            buttonY1 = headerHeight;
            buttonY2 = buttonY1 + cellLength;
        }else{
            buttonY2 = h - cellLength;
            buttonY1 = h - cellLength * 2;
        }
        // Adding a view that already has a parent throws, so an unchanged layout returns here and
        // every other case first removes the old strip.
        if(_beforeOperationButtonType == positionType && _beforeOperationButtonY1 == buttonY1 && _beforeOperationButtonPosition == _viewPosition){
            return;
        }
        this.hideOperateButton();
        _beforeOperationButtonType = positionType;
        _beforeOperationButtonY1 = buttonY1;
        _beforeOperationButtonPosition = _viewPosition;
        try {
            if (positionType == 1) { //　Text
                // 1: 左側に並べる　2: 右側に並べる
                int side = 1;
                // With no forced position the strip hugs the toolbar's side. A forced side equal
                // to _viewPosition is the side away from the toolbar, so the toolbar offset drops
                // to 0 and the strip starts at the screen edge.
                if(position == 0) {
                    if(_viewPosition == 1) {
                        side = 2;
                    }
                }else{
                    side = position;
                    if(position == _viewPosition) {
                        toolbarWidth = 0;
                    }
                }
                if (side == 2) {
                    // Right-side text layout, counting cells in from the toolbar. Example: width
                    // 1280, toolbar 70 and cell 75 put fill colour at 1135, height at 1060, width
                    // at 985, front and back at 910, plus and minus at 835, and the size label and
                    // trash at 760.
                    relativeLayout.addView(_buttonToFront, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 4, buttonY1));
                    relativeLayout.addView(_buttonToBack, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 4, buttonY2));
                    relativeLayout.addView(_buttonHeightUp, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 2, buttonY1));
                    relativeLayout.addView(_buttonHeightDown, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 2, buttonY2));
                    relativeLayout.addView(_buttonWidthUp, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 3, buttonY1));
                    relativeLayout.addView(_buttonWidthDown, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 3, buttonY2));
                    relativeLayout.addView(_buttonFillColor, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength, buttonY1));
                    relativeLayout.addView(_buttonPlus, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 5, buttonY1));
                    relativeLayout.addView(_buttonMinus, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 5, buttonY2));
                    relativeLayout.addView(_labelPenSize, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 6, buttonY1));
                    relativeLayout.addView(_buttonTrash2, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 6, buttonY2));
                } else {
                    relativeLayout.addView(_buttonToFront, getOperationButtonParam(cellLength, cellHeight, toolbarWidth, buttonY1));
                    relativeLayout.addView(_buttonToBack, getOperationButtonParam(cellLength, cellHeight, toolbarWidth, buttonY2));
                    relativeLayout.addView(_buttonHeightUp, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength , buttonY1));
                    relativeLayout.addView(_buttonHeightDown, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength, buttonY2));
                    relativeLayout.addView(_buttonWidthUp, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength * 2, buttonY1));
                    relativeLayout.addView(_buttonWidthDown, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength * 2, buttonY2));
                    relativeLayout.addView(_buttonFillColor, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength * 3, buttonY1));
                    relativeLayout.addView(_buttonPlus, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength * 4, buttonY1));
                    relativeLayout.addView(_buttonMinus, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength * 4, buttonY2));
                    relativeLayout.addView(_labelPenSize, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength * 5, buttonY1));
                    relativeLayout.addView(_buttonTrash2, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength * 5, buttonY2));
                }
                // The fill button shows the selected text's colour tag.
                int val = _scrollView._pnTextView.get(tag - 1000)._colorTag;
                _buttonFillColor.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), Utility.getFillColorImageId(val)));
                // Textの大きさ
                if(Utility._fontSize == 0){
                    // A font size of 0 counts as unset and becomes 20 before it is shown.
                    Utility._fontSize = 20f;
                }
                _labelPenSize.setText(getString(R.string.Size) + "\n" + String.valueOf(Utility._fontSize));
            }
            else if(positionType == 2) { // Picture
                // Pictures get front and back, scale up and down, and trash across three columns.
                if(_viewPosition == 1) {
                    relativeLayout.addView(_buttonToFront, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 2, buttonY1));
                    relativeLayout.addView(_buttonToBack, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 2, buttonY2));
                    relativeLayout.addView(_buttonScaleUp, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength, buttonY1));
                    relativeLayout.addView(_buttonScaleDown, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength, buttonY2));
                    relativeLayout.addView(_buttonTrash2, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 3, buttonY1));
                }else{
                    relativeLayout.addView(_buttonToFront, getOperationButtonParam(cellLength, cellHeight, toolbarWidth, buttonY1));
                    relativeLayout.addView(_buttonToBack, getOperationButtonParam(cellLength, cellHeight, toolbarWidth, buttonY2));
                    relativeLayout.addView(_buttonScaleUp, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength, buttonY1));
                    relativeLayout.addView(_buttonScaleDown, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength, buttonY2));
                    relativeLayout.addView(_buttonTrash2, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength * 2, buttonY1));
                }
            }
            else if(positionType == 20) { //　DocLine
                // Pen input: back and save take the outer column, the second row holds fill
                // colour, minus, plus and the size label, and the first row erase-all, eraser and
                // the two pens.
                if (_viewPosition == 1) {
                    relativeLayout.addView(_buttonInputBack, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength, buttonY1));
                    relativeLayout.addView(_buttonInputSave, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength, buttonY2));
                    relativeLayout.addView(_buttonFillColor, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 2, buttonY2));
                    relativeLayout.addView(_buttonMinus, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 3, buttonY2));
                    relativeLayout.addView(_buttonPlus, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 4, buttonY2));
                    relativeLayout.addView(_labelPenSize, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 5, buttonY2));
                    relativeLayout.addView(_buttonEraseAll, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 2, buttonY1));
                    relativeLayout.addView(_buttonInputEraser, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 3, buttonY1));
                    relativeLayout.addView(_buttonPen2, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 4, buttonY1));
                    relativeLayout.addView(_buttonPen1, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 4 - cellLength, buttonY1));
                }else{
                    relativeLayout.addView(_buttonInputBack, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength * 4, buttonY1));
                    relativeLayout.addView(_buttonInputSave, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength * 4, buttonY2));
                    relativeLayout.addView(_buttonFillColor, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength * 3, buttonY2));
                    relativeLayout.addView(_buttonMinus, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength * 2, buttonY2));
                    relativeLayout.addView(_buttonPlus, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength, buttonY2));
                    relativeLayout.addView(_labelPenSize, getOperationButtonParam(cellLength, cellHeight, toolbarWidth, buttonY2));
                    relativeLayout.addView(_buttonEraseAll, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength * 3, buttonY1));
                    relativeLayout.addView(_buttonInputEraser, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength * 2, buttonY1));
                    relativeLayout.addView(_buttonPen2, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength, buttonY1));
                    relativeLayout.addView(_buttonPen1, getOperationButtonParam(cellLength, cellHeight, toolbarWidth, buttonY1));
                }
                // The fill icon and size label follow the active pen; the eraser shows the eraser
                // size.
                switch(_penType){
                    case 1:
                    {
                        int val = _pen1Color;
                        int id = Utility.getFillColorImageId(val);
                        _buttonFillColor.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), id));
                        _labelPenSize.setText(getString(R.string.Size) + "\n" + String.valueOf(_pen1Size));
                    }
                    break;
                    case 2:
                    {
                        int val = _pen2Color;
                        int id = Utility.getFillColorImageId(val);
                        _buttonFillColor.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), id));
                        _labelPenSize.setText(getString(R.string.Size) + "\n" + String.valueOf(_pen2Size));
                    }
                    break;
                    case 3:
                    {
                        int val = 5; // White
                        int id = Utility.getFillColorImageId(val);
                        _buttonFillColor.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), id));
                        _labelPenSize.setText(getString(R.string.Size) + "\n" + String.valueOf(_eraseSize));
                    }
                    break;
                }
            }
            else{
                if(_viewPosition == 1) {
                    // Front and back sit in the farthest column on the right-hand layout: four
                    // cells in for lines, five for boxes and six for maps; on the left they are at
                    // the toolbar edge.
                    if (positionType == 3) {
                        relativeLayout.addView(_buttonToFront, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 4, buttonY1));
                    } else if (positionType == 4) {
                        relativeLayout.addView(_buttonToFront, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 5, buttonY1));
                    }else{
                        relativeLayout.addView(_buttonToFront, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 6, buttonY1));
                    }
                }else{
                    relativeLayout.addView(_buttonToFront, getOperationButtonParam(cellLength, cellHeight, toolbarWidth, buttonY1));
                }
                // 次の面
                if(_viewPosition == 1) {
                    if (positionType == 3) {
                        relativeLayout.addView(_buttonToBack, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 4, buttonY2));
                    } else if (positionType == 4) {
                        relativeLayout.addView(_buttonToBack, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 5, buttonY2));
                    }else{
                        relativeLayout.addView(_buttonToBack, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 6, buttonY2));
                    }
                }else{
                    relativeLayout.addView(_buttonToBack, getOperationButtonParam(cellLength, cellHeight, toolbarWidth, buttonY2));
                }
                // Lines and boxes share the fill colour button; with the toolbar on the right it
                // takes the first column for both.
                if (positionType == 3 || positionType == 4) {
                    if(_viewPosition == 1) {
                        relativeLayout.addView(_buttonFillColor, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength, buttonY1));
                    }else if(positionType == 3) {
                        relativeLayout.addView(_buttonFillColor, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength * 3, buttonY1));
                    }else if(positionType == 4){
                        relativeLayout.addView(_buttonFillColor, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength * 4, buttonY1));
                    }
                    // 線の場合
                    int colorTag = 0;
                    if (tag >= 3000 && tag <= 3999) {
                        colorTag = _scrollView._lineView.get(Utility._currentObjectTag - 3000)._colorTag;
                    }
                    // 四角の場合
                    else if (tag >= 4000 && tag <= 4999) {
                        colorTag = _scrollView._boxView.get(Utility._currentObjectTag - 4000)._colorTag;
                        // A box with colour tag 0 shows the icon for tag 1 on its fill button; the
                        // box itself is not changed.
                        if (colorTag == 0) {
                            colorTag = 1;
                        }
                    }
                    int id = Utility.getFillColorImageId(colorTag);
                    changeImage(_buttonFillColor, id);
                }
                if(positionType == 3) { // 線
                    if(_viewPosition == 1) {
                        relativeLayout.addView(_buttonStraight, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength, buttonY2));
                        relativeLayout.addView(_buttonArrow, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 2, buttonY1));
                        relativeLayout.addView(_buttonDoubleArrow, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 2, buttonY2));
                        relativeLayout.addView(_buttonLineScaleUp, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 3, buttonY1));
                        relativeLayout.addView(_buttonLineScaleDown, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 3, buttonY2));
                        relativeLayout.addView(_buttonTrash2, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 5, buttonY1));
                    }else{
                        relativeLayout.addView(_buttonStraight, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength * 3, buttonY2));
                        relativeLayout.addView(_buttonArrow, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength * 2, buttonY1));
                        relativeLayout.addView(_buttonDoubleArrow, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength * 2, buttonY2));
                        relativeLayout.addView(_buttonLineScaleUp, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength, buttonY1));
                        relativeLayout.addView(_buttonLineScaleDown, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength, buttonY2));
                        relativeLayout.addView(_buttonTrash2, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength * 4, buttonY1));
                    }
                }
                if(positionType==4) { // 箱
                    if(_viewPosition == 1) {
                        relativeLayout.addView(_buttonClearColor, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength, buttonY2));
                        relativeLayout.addView(_buttonScaleUp, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 2, buttonY1));
                        relativeLayout.addView(_buttonScaleDown, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 2, buttonY2));
                        relativeLayout.addView(_buttonWidthUp, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 3, buttonY1));
                        relativeLayout.addView(_buttonWidthDown, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 3, buttonY2));
                        relativeLayout.addView(_buttonHeightUp, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 4, buttonY1));
                        relativeLayout.addView(_buttonHeightDown, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 4, buttonY2));
                        relativeLayout.addView(_buttonTrash2, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 6, buttonY1));
                    }else{
                        relativeLayout.addView(_buttonClearColor, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength * 4, buttonY2));
                        relativeLayout.addView(_buttonScaleUp, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength * 3, buttonY1));
                        relativeLayout.addView(_buttonScaleDown, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength * 3, buttonY2));
                        relativeLayout.addView(_buttonWidthUp, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength * 2, buttonY1));
                        relativeLayout.addView(_buttonWidthDown, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength * 2, buttonY2));
                        relativeLayout.addView(_buttonHeightUp, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength, buttonY1));
                        relativeLayout.addView(_buttonHeightDown, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength, buttonY2));
                        relativeLayout.addView(_buttonTrash2, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength * 5, buttonY1));
                    }
                }
                // Maps have no fill button; with the toolbar on the right, current place and
                // delete pin take the column nearest it and trash sits seven cells in.
                if(positionType == 10) { // 地図
                    if(_viewPosition == 1) {
                        relativeLayout.addView(_buttonCurrentPlace, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength, buttonY1));
                        relativeLayout.addView(_buttonDeletePin, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength, buttonY2));
                        relativeLayout.addView(_buttonPlus, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 2, buttonY1));
                        relativeLayout.addView(_buttonMinus, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 2, buttonY2));
                        relativeLayout.addView(_buttonScaleUp, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 3, buttonY1));
                        relativeLayout.addView(_buttonScaleDown, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 3, buttonY2));
                        relativeLayout.addView(_buttonWidthUp, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 4, buttonY1));
                        relativeLayout.addView(_buttonWidthDown, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 4, buttonY2));
                        relativeLayout.addView(_buttonHeightUp, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 5, buttonY1));
                        relativeLayout.addView(_buttonHeightDown, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 5, buttonY2));
                        relativeLayout.addView(_buttonTrash2, getOperationButtonParam(cellLength, cellHeight, _screenWidth - toolbarWidth - cellLength * 7, buttonY1));
                    }else{
                        relativeLayout.addView(_buttonCurrentPlace, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength * 5, buttonY1));
                        relativeLayout.addView(_buttonDeletePin, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength * 5, buttonY2));
                        relativeLayout.addView(_buttonPlus, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength * 4, buttonY1));
                        relativeLayout.addView(_buttonMinus, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength * 4, buttonY2));
                        relativeLayout.addView(_buttonScaleUp, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength * 3, buttonY1));
                        relativeLayout.addView(_buttonScaleDown, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength * 3, buttonY2));
                        relativeLayout.addView(_buttonWidthUp, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength * 2, buttonY1));
                        relativeLayout.addView(_buttonWidthDown, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength * 2, buttonY2));
                        relativeLayout.addView(_buttonHeightUp, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength, buttonY1));
                        relativeLayout.addView(_buttonHeightDown, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength, buttonY2));
                        relativeLayout.addView(_buttonTrash2, getOperationButtonParam(cellLength, cellHeight, toolbarWidth + cellLength * 6, buttonY1));
                    }
                }
            }
        }catch(Exception ex){
            ex.toString();
        }
    }

    /**
     * One cell of the operation strip, placed by its left and top margins with the given size.
     */
    private RelativeLayout.LayoutParams getOperationButtonParam(int width, int height, int left, int top){
        RelativeLayout.LayoutParams ret = new RelativeLayout.LayoutParams(width, height);
        ret.topMargin = top;
        ret.leftMargin = left;
        ret.addRule(RelativeLayout.ALIGN_TOP);
        return ret;
    }

    /**
     * Removes the buttons showOperateButton added for the last shown type and sets the type to 0,
     * which marks nothing as shown and forces the next showOperateButton to rebuild. With type 0
     * nothing is removed.
     */
    public void hideOperateButton(){
        try {
            switch (_beforeOperationButtonType) {
                case 1: // テキスト
                    relativeLayout.removeView(_buttonFillColor);
                    relativeLayout.removeView(_buttonMinus);
                    relativeLayout.removeView(_buttonPlus);
                    relativeLayout.removeView(_labelPenSize);
                    relativeLayout.removeView(_buttonTrash2);
                    relativeLayout.removeView(_buttonToFront);
                    relativeLayout.removeView(_buttonToBack);
                    relativeLayout.removeView(_buttonHeightUp);
                    relativeLayout.removeView(_buttonHeightDown);
                    relativeLayout.removeView(_buttonWidthUp);
                    relativeLayout.removeView(_buttonWidthDown);
                    break;
                case 2: // 画像
                    relativeLayout.removeView(_buttonToFront);
                    relativeLayout.removeView(_buttonToBack);
                    relativeLayout.removeView(_buttonScaleUp);
                    relativeLayout.removeView(_buttonScaleDown);
                    relativeLayout.removeView(_buttonTrash2);
                    break;
                case 3: // 線
                    relativeLayout.removeView(_buttonToFront);
                    relativeLayout.removeView(_buttonToBack);
                    relativeLayout.removeView(_buttonStraight);
                    relativeLayout.removeView(_buttonArrow);
                    relativeLayout.removeView(_buttonDoubleArrow);
                    relativeLayout.removeView(_buttonLineScaleUp);
                    relativeLayout.removeView(_buttonLineScaleDown);
                    relativeLayout.removeView(_buttonFillColor);
                    relativeLayout.removeView(_buttonTrash2);
                    break;
                case 4: // 四角
                    relativeLayout.removeView(_buttonToFront);
                    relativeLayout.removeView(_buttonToBack);
                    relativeLayout.removeView(_buttonFillColor);
                    relativeLayout.removeView(_buttonClearColor);
                    relativeLayout.removeView(_buttonScaleUp);
                    relativeLayout.removeView(_buttonScaleDown);
                    relativeLayout.removeView(_buttonHeightUp);
                    relativeLayout.removeView(_buttonHeightDown);
                    relativeLayout.removeView(_buttonWidthUp);
                    relativeLayout.removeView(_buttonWidthDown);
                    relativeLayout.removeView(_buttonTrash2);
                    break;
                case 10: // 地図
                    relativeLayout.removeView(_buttonCurrentPlace);
                    relativeLayout.removeView(_buttonDeletePin);
                    relativeLayout.removeView(_buttonPlus);
                    relativeLayout.removeView(_buttonMinus);
                    relativeLayout.removeView(_buttonScaleUp);
                    relativeLayout.removeView(_buttonScaleDown);
                    relativeLayout.removeView(_buttonWidthUp);
                    relativeLayout.removeView(_buttonWidthDown);
                    relativeLayout.removeView(_buttonHeightUp);
                    relativeLayout.removeView(_buttonHeightDown);
                    relativeLayout.removeView(_buttonToFront);
                    relativeLayout.removeView(_buttonToBack);
                    relativeLayout.removeView(_buttonTrash2);
                    break;
                case 20: // 入力
                    relativeLayout.removeView(_buttonFillColor);
                    relativeLayout.removeView(_buttonMinus);
                    relativeLayout.removeView(_buttonPlus);
                    relativeLayout.removeView(_labelPenSize);
                    relativeLayout.removeView(_buttonEraseAll);
                    relativeLayout.removeView(_buttonInputEraser);
                    relativeLayout.removeView(_buttonPen2);
                    relativeLayout.removeView(_buttonPen1);
                    relativeLayout.removeView(_buttonHeightUp);
                    relativeLayout.removeView(_buttonHeightDown);
                    relativeLayout.removeView(_buttonInputBack);
                    relativeLayout.removeView(_buttonInputSave);
                    break;
            }
        }catch(Exception ex){
            ex.toString();
        }
        _beforeOperationButtonType = 0;
    }

    /**
     * Runs an operation button's action; it is also called every 100 ms during a long press. The
     * two drawables mark which of pen 1, pen 2 and eraser is active.
     */
    private void touchOperationButton(int id){
        int untouchColor = Color.argb(200, 255, 255, 255);
        int touchedColor = 0xffffff00;
        GradientDrawable touchDrawable = new GradientDrawable();
        touchDrawable.setColor(touchedColor);
        touchDrawable.setStroke(1, 0xff0000ff);
        GradientDrawable untouchDrawable = new GradientDrawable();
        untouchDrawable.setColor(untouchColor);
        untouchDrawable.setStroke(1, 0xff0000ff);
        switch(id){
            // 301 clears the selected object's colour by giving it colour 0.
            case 301: // 透明
                _scrollView.setViewColor(0);
                break;
            case 302: // 色
                // While the eraser is the active pen in pen input, the colour button does nothing.
                if(_inputMode == 20 && _penType == 3){
                    return;
                }
                showSelectColorPopup();
                break;
            case 309: // 前面
                _scrollView.toFrontBack(1);
                break;
            case 310: // 背面
                _scrollView.toFrontBack(0);
                break;
            case 303: // 拡大
                _scrollView.scaleUp();
                break;
            case 304: // 縮小
                _scrollView.scaleDown();
                break;
            case 305: // 横長
                _scrollView.whChange(10, 0);
                break;
            case 306: // 横短
                _scrollView.whChange(-10, 0);
                break;
            case 307: // 縦長
                _scrollView.whChange(0, 10);
                break;
            case 308: // 縦短
                _scrollView.whChange(0, -10);
                break;
            // Buttons are created with 311 for _buttonArrow, 312 for _buttonDoubleArrow and 313
            // for _buttonStraight, so these send line types 1, 2 and 0 in that order.
            case 311: // 線 Straight
                _scrollView.changeLineType(1);
                break;
            case 312: // 線 Arrow
                _scrollView.changeLineType(2);
                break;
            case 313: // 線 Double Arrow
                _scrollView.changeLineType(0);
                break;
            case 314: // MAP ピン削除
                deleteMapPin();
                break;
            case 315: // MAP 現在地
                getCurrentPlace();
                break;
            // 316 and 317 act on the pen size in pen input, on the font size when a text is
            // selected, and on map zoom otherwise. The new pen size comes back from the scroll
            // view and is saved under the active pen's key.
            case 316: // 拡大 (ペン・文字・地図)
                if(_inputMode == 20){
                    int resultVal = _scrollView.changePenSize(1);
                    _labelPenSize.setText(getString(R.string.Size) + "\n" + String.valueOf(resultVal));
                    switch(_penType){
                        case 1:
                            this.savePreferences("pen1Size", resultVal);
                            _pen1Size = resultVal;
                            break;
                        case 2:
                            this.savePreferences("pen2Size", resultVal);
                            _pen2Size = resultVal;
                            break;
                        case 3:
                            this.savePreferences("eraseSize", resultVal);
                            _eraseSize = resultVal;
                            break;
                    }
                }else {
                    int tag = Utility._currentObjectTag;
                    if (tag >= 1000 && tag <= 1999) {
                        // The font grows by 0.5 only while below 100, so it stops at 100; example:
                        // 20 becomes 20.5.
                        if (Utility._fontSize < 100) {
                            Utility._fontSize = Utility._fontSize + 0.5f;
                        }
                        String text = getString(R.string.Size) + "\n" + String.valueOf(Utility._fontSize);
                        _labelPenSize.setText(text);
                        _scrollView.changeFontSize();
                    } else {
                        scaleChange(1);
                    }
                }
                break;
            case 317: // 縮小 (ペン・文字・地図)
                if(_inputMode == 20){
                    int resultVal = _scrollView.changePenSize(-1);
                    _labelPenSize.setText(getString(R.string.Size) + "\n" + String.valueOf(resultVal));
                    switch(_penType){
                        case 1:
                            this.savePreferences("pen1Size", resultVal);
                            _pen1Size = resultVal;
                            break;
                        case 2:
                            this.savePreferences("pen2Size", resultVal);
                            _pen2Size = resultVal;
                            break;
                        case 3:
                            this.savePreferences("eraseSize", resultVal);
                            _eraseSize = resultVal;
                            break;
                    }
                }else {
                    int tag = Utility._currentObjectTag;
                    if (tag >= 1000 && tag <= 1999) {
                        // Shrinking stops once the size is 10 or less, so from 20 the smallest
                        // value reached is 10.
                        if (Utility._fontSize > 10) {
                            Utility._fontSize = Utility._fontSize - 0.5f;
                        }
                        String text = getString(R.string.Size) + "\n" + String.valueOf(Utility._fontSize);
                        _labelPenSize.setText(text);
                        _scrollView.changeFontSize();
                    } else {
                        scaleChange(-1);
                    }
                }
                break;
            case 318: // IMAGE 拡大
                _scrollView.scaleUp();
                break;
            case 319: // IMAGE 縮小
                _scrollView.scaleDown();
                break;
            // Choosing a pen tells the scroll view, saves penType, marks that button and shows its
            // colour and size in the strip.
            case 320: // Eraser
                _scrollView.changePenType(3);
                savePreferences("penType", 3);
                _penType = 3;
                _buttonInputEraser.setBackground(touchDrawable);
                _buttonPen1.setBackground(untouchDrawable);
                _buttonPen2.setBackground(untouchDrawable);
                _buttonFillColor.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), Utility.getFillColorImageId(5)));
                _labelPenSize.setText(getString(R.string.Size) + "\n" + String.valueOf(_eraseSize));
                break;
            // 321 erases at once, while 326, the trash button, asks the scroll view to show its
            // confirmation dialog.
            case 321: // All Erase
                _scrollView.allErase();
                break;
            case 322: // Pen1
                _scrollView.changePenType(1);
                savePreferences("penType", 1);
                _penType = 1;
                _buttonInputEraser.setBackground(untouchDrawable);
                _buttonPen1.setBackground(touchDrawable);
                _buttonPen2.setBackground(untouchDrawable);
                _buttonFillColor.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), Utility.getFillColorImageId(_pen1Color)));
                _labelPenSize.setText(getString(R.string.Size) + "\n" + String.valueOf(_pen1Size));
                break;
            case 323: // Pen2
                _scrollView.changePenType(2);
                savePreferences("penType", 2);
                _penType = 2;
                _buttonInputEraser.setBackground(untouchDrawable);
                _buttonPen1.setBackground(untouchDrawable);
                _buttonPen2.setBackground(touchDrawable);
                _buttonFillColor.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), Utility.getFillColorImageId(_pen2Color)));
                _labelPenSize.setText(getString(R.string.Size) + "\n" + String.valueOf(_pen2Size));
                break;
            case 324: // Input Back
                _scrollView.inputBack();
                break;
            case 325: // Input Save
                _scrollView.inputSave();
                break;
            case 326: // All Erase DialogBoxの表示
                _scrollView.showEraseDialog();
                break;
        }
    }

    /**
     * Opens a 5 x 5 grid of colour buttons, each 1.5 button lengths square, in a focusable popup
     * centred over the page; touches outside close it. Example: buttonLength 50 gives cells of 75
     * and a 375 x 375 popup.
     */
    private void showSelectColorPopup(){
        int cellLength = (int)Math.ceil(buttonLength * 1.5);
        _popup = new PopupWindow(this);
        RelativeLayout relativeLayout = new RelativeLayout(this);
        _popup.setContentView(relativeLayout);
        for(int i = 1; i <= 25; i++) {
            setColorButton(i, relativeLayout);
        }
        GradientDrawable popupDrawable = new GradientDrawable();
        popupDrawable.setColor(0xffffffff);
        popupDrawable.setCornerRadius(5f);
        popupDrawable.setStroke(0, 0xffcccccc);
        _popup.setBackgroundDrawable(popupDrawable);
        _popup.setOutsideTouchable(true);
        _popup.setFocusable(true);
        _popup.setWidth(cellLength * 5);
        _popup.setHeight(cellLength * 5);
        _popup.showAtLocation(_scrollView, Gravity.CENTER, 0, 0);
    }

    /**
     * Places colour id 1 to 25 row by row and gives the button id 9000 plus that index. Example:
     * id 7 has x 2, so it sits one cell in and one row down; id 10 has x 0, the last column, and
     * (10 / 5) - 1 also puts it in row 1.
     */
    private void setColorButton(int id, RelativeLayout relativeLayout){
        int cellLength = (int)Math.ceil(buttonLength * 1.5);
        Button button = new Button(this);
        button.setId(id + 9000);
        button.setBackgroundColor(Utility.getColor(id));
        button.setOnClickListener(this);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(cellLength, cellLength);
        int x = id % 5;
        if(x == 0){
            // 最終列
            param.leftMargin = cellLength * 4;
            param.topMargin = ((id / 5) - 1) * cellLength;
        }else{
            param.leftMargin = (x - 1) * cellLength;
            double d = Math.floor(id / 5.0);
            param.topMargin = (int)(cellLength * d);
        }
        param.addRule(RelativeLayout.ALIGN_TOP);
        relativeLayout.addView(button, param);
    }

    /**
     * Applies colour n (1 to 25): in pen input it also changes the icon and saved colour of pen 1
     * or pen 2 (the eraser keeps none), then always updates the fill icon and the scroll view's
     * colour.
     */
    private void selectColor(int id){
        int n = id - 9000;
        if(_inputMode == 20){
            switch (_penType) {
                case 1:
                    _buttonPen1.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), Utility.getPen1ImageId(n)));
                    savePreferences("pen1Color", n);
                    _pen1Color = n;
                    break;
                case 2:
                    _buttonPen2.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), Utility.getPen2ImageId(n)));
                    savePreferences("pen2Color", n);
                    _pen2Color = n;
                    break;
            }
        }
        _buttonFillColor.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), Utility.getFillColorImageId(n)));
        _scrollView.setViewColor(n);
    }

    private void changeImage(ImageButton btn, int id){
        btn.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), id));
        btn.setAdjustViewBounds(true);
    }

    /**
     * Opens the keyboard only for a selected text object, then shows the operation strip in every
     * case.
     */
    public void showSoftKeyboard(){
        try{
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            int tag = Utility._currentObjectTag;
            if(tag >= 1000 && tag <= 1999) {
                inputMethodManager.showSoftInput(_scrollView._pnTextView.get(tag - 1000), 0);
            }
            this.showOperateButton();
        }catch(Exception ex){
            ex.toString();
        }
    }

    /**
     * Hides the keyboard using the selected text view's window token; other selections are
     * ignored.
     */
    public void hideSoftKeyboard(){
        try{
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            int tag = Utility._currentObjectTag;
            if(tag >= 1000 && tag <= 1999) {
                inputMethodManager.hideSoftInputFromWindow(_scrollView._pnTextView.get(tag - 1000).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }catch(Exception ex){
            ex.toString();
        }
    }

    /**
     * Opens the system document picker for one image; the pick comes back in onActivityResult with
     * request code 1001.
     */
    public void showGallery(){
        try {
            System.gc();
        }catch(Exception ex){
            ex.toString();
        }
        try {
            // Intent を構築
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, 1001);
        }catch(Exception ex) {
            ex.toString();
        }
    }

    /**
     * Handles three results: a picked image (1001), the title screen (4) and a cancelled Facebook
     * share (64207); other codes and non-OK results for the first two are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            if (resultData != null) {
                try {
                    // The image is read twice: the first stream yields only the dimensions and is
                    // closed, and a new stream is opened for the pixels.
                    InputStream in = getContentResolver().openInputStream(resultData.getData());
                    // Decode image size
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(in , null, o);
                    in .close();
                    final int MAX_SIZE = Utility.smartphoneFlag == true ? 500 : 1000;

                    in = getContentResolver().openInputStream(resultData.getData());
                    Bitmap tmpbmp;
                    int h = o.outHeight;
                    int w = o.outWidth;
                    // Images larger than MAX_SIZE (500 on phones, 1000 elsewhere) on either side
                    // are subsampled by the longer side divided by MAX_SIZE, rounded. Example:
                    // 4000 x 3000 on a phone gives 8, about 500 x 375; 1200 x 900 on a tablet
                    // rounds 1.2 to 1 and decodes at full size.
                    if(h <= MAX_SIZE && w <= MAX_SIZE){
                        tmpbmp = BitmapFactory.decodeStream(in);
                    }else {
                        BitmapFactory.Options o2 = new BitmapFactory.Options();
                        if (w > h) {
                            // 横長の場合
                            o2.inSampleSize = Math.round((float) w / MAX_SIZE);
                        } else {
                            // 縦長か正方形の場合
                            o2.inSampleSize = Math.round((float) h / MAX_SIZE);
                        }
                        tmpbmp = BitmapFactory.decodeStream(in, null, o2);
                    }
                    // Display box for the new picture: 400 by default, two thirds of baseLength on
                    // phones capped at 800; baseLength 1080 gives 720.
                    int max = 400;
                    if(Utility.smartphoneFlag){
                        max = Utility.baseLength / 3 * 2;
                        if(max > 800){
                            max = 800;
                        }
                    }
                    _scrollView.showImageView(tmpbmp, max, max, false);
                    in .close();
                } catch (Exception ex){
                    ex.toString();
                    // Any failure while opening, decoding or adding the picture shows the photo
                    // error.
                    showAlertYesOnly(getString(R.string.Err_Photo));
                }
            }
        }else if(requestCode == 4 && resultCode == RESULT_OK) { // タイトルと日付を設定して戻ってきた
            // A missing name keeps the current one, while the date and page size are always taken
            // from the result.
            if(resultData.getStringExtra("documentName") != null) {
                _documentName = resultData.getStringExtra("documentName");
            }
            _documentDate = resultData.getStringExtra("documentDate");
            if(Utility.smartphoneFlag){
                _textTitle.setText(_documentName);
            }else {
                String date = Utility.formatDate(_documentDate, this);
                _textTitle.setText(date +" " + _documentName);
            }
            _textTitle.invalidate();
            _documentSize = resultData.getIntExtra("documentSize", 0);
            // The new values also go into this activity's intent so later reads of getIntent see
            // them.
            Intent intent = getIntent();
            intent.putExtra("documentName", _documentName);
            intent.putExtra("documentDate", _documentDate);
            intent.putExtra("documentSize", _documentSize);
            // Only when the scroll view's _loadFlag is false is the page resized to the new size
            // here.
            if(!_scrollView._loadFlag){
                MakeScrollViewSize();
            }
        }else if(requestCode == 64207 && resultCode == RESULT_CANCELED){ // Facebook
            showAlertYesOnly(getString(R.string.Err_Facebook));
        }
    }

    /**
     * Popup with three shape choices stacked 10 pixels apart, ids 400 to 402, handled in onClick.
     * Example: buttonLength 50 gives 100-pixel buttons at tops 10, 120 and 230.
     */
    public void showSelectBox(){
        _popup = new PopupWindow(this);
        RelativeLayout relativeLayout = new RelativeLayout(this);
        _popup.setContentView(relativeLayout);
        ImageButton buttonStandard = new ImageButton(this);
        buttonStandard.setId(400);
        buttonStandard.setPadding(0, 0, 0, 0);
        buttonStandard.setOnClickListener(this);
        buttonStandard.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.quardrangle));
        buttonStandard.setAdjustViewBounds(true);
        RelativeLayout.LayoutParams paramStandard = new RelativeLayout.LayoutParams(buttonLength * 2, buttonLength * 2);
        paramStandard.leftMargin = 10;
        paramStandard.topMargin = 10;
        relativeLayout.addView(buttonStandard, paramStandard);
        ImageButton round = new ImageButton(this);
        round.setId(401);
        round.setPadding(0, 0, 0, 0);
        round.setOnClickListener(this);
        round.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.round));
        round.setAdjustViewBounds(true);
        RelativeLayout.LayoutParams paramRound = new RelativeLayout.LayoutParams(buttonLength * 2, buttonLength * 2);
        paramRound.leftMargin = 10;
        paramRound.topMargin = buttonLength * 2 + 20;
        relativeLayout.addView(round, paramRound);
        ImageButton triangle = new ImageButton(this);
        triangle.setId(402);
        triangle.setPadding(0, 0, 0, 0);
        triangle.setOnClickListener(this);
        triangle.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.trigone));
        triangle.setAdjustViewBounds(true);
        RelativeLayout.LayoutParams paramTriangle = new RelativeLayout.LayoutParams(buttonLength * 2, buttonLength * 2);
        paramTriangle.leftMargin = 10;
        paramTriangle.topMargin = buttonLength * 4 + 30;
        relativeLayout.addView(triangle, paramTriangle);

        GradientDrawable popupDrawable = new GradientDrawable();
        popupDrawable.setColor(0xffffffff);
        popupDrawable.setCornerRadius(5f);
        popupDrawable.setStroke(0, 0xffcccccc);
        _popup.setBackgroundDrawable(popupDrawable);
        _popup.setOutsideTouchable(true);
        _popup.setFocusable(true);
        _popup.setWidth(buttonLength * 2 + 20);
        _popup.setHeight(buttonLength * 8 + 50);
        _popup.showAtLocation(_scrollView, Gravity.CENTER, 0, 0);
    }

    /**
     * Adds a map object half of baseLength wide and three quarters high. The first call inflates
     * the map layout, gives it to the scroll view and asks the map fragment for its map, which
     * arrives in onMapReady; later calls reuse the view and only resize. Fine location permission
     * is requested with code 1000 when not yet granted.
     */
    public void showMap(boolean hideFlag, int x, int y){
        try {
            int wid = Utility.baseLength / 2;
            int hi = Utility.baseLength / 4 * 3;
            if (_mapView == null) {
                View view = getLayoutInflater().inflate(R.layout.main, null);
                _mapView = view;
                _scrollView.showMapView(view, wid, hi, 1, "", false);
                MapFragment mapFragment = ((MapFragment) getFragmentManager().findFragmentById(R.id.map));
                mapFragment.getMapAsync(this);
            } else {
                _scrollView.showMapView(wid, hi);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION
                }, 1000);
            }
        }catch(Exception ex) {
            ex.toString();
        }
    }

    /**
     * Restores a saved map object: the layout is shown at its saved size with its front/back data,
     * and the camera, type and pin values are stored for onMapReady to apply.
     */
    public void showMapPlace(int width, int height, int zoom, double latitude, double longitude, int mapType, int arrowFlag, double annotatiionlatitude, double annotatiionlongitude, int frontBackType, String frontBackDateTime){
        try {
            if (_mapView == null) {
                _mapView = getLayoutInflater().inflate(R.layout.main, null);
            }
            if(_mapView == null){
                return;
            }
            _scrollView.showMapView(_mapView, width, height, frontBackType, frontBackDateTime, true);
            MapFragment mapFragment = ((MapFragment) getFragmentManager().findFragmentById(R.id.map));
            mapFragment.getMapAsync(this);
            _zoom = zoom;
            _latitude = latitude;
            _longitude = longitude;
            _mapType = mapType;
            _arrowFlag = arrowFlag;
            _annotationlatitude = annotatiionlatitude;
            _annotatiionlongitude = annotatiionlongitude;
        }catch(Exception ex){
            ex.toString();
        }
    }

    /**
     * Stores the map and installs the listeners that keep the scroll view's copy of centre, zoom
     * and pin up to date, then restores state: the map type if not 0, the camera if _zoom is not
     * 0, otherwise the current location; a saved pin is shown once.
     */
    public void onMapReady(GoogleMap googleMap) {
        try {
            _googleMap = googleMap;
            // A long press drops the pin at that point and selects the map object.
            _googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                @Override
                public void onMapLongClick(LatLng destLatLng) {
                    Utility.mapTouch = true;
                    showMapPin(destLatLng.latitude, destLatLng.longitude, false);
                    _scrollView.selectMap();
                }
            });
            _googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng destLatLng) {
                    Utility.mapTouch = true;
                    _scrollView.selectMap();
                }
            });
            _googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                @Override
                public void onCameraMove() {
                    Utility.mapTouch = true;
                    CameraPosition camera = _googleMap.getCameraPosition();
                    _latitude = camera.target.latitude;
                    _longitude = camera.target.longitude;
                    _zoom = (int)_googleMap.getCameraPosition().zoom;
                    // Camera moves are not written back to the scroll view while its mode is 5.
                    if(_scrollView._inputMode != 5) {
                        _scrollView.selectMap();
                        _scrollView.updateMapCenter(10, _latitude, _longitude);
                        _scrollView.updateMapZoom(10, _zoom);
                    }
                }
            });

            _googleMap.getUiSettings().setMapToolbarEnabled(true);
            _googleMap.getUiSettings().setZoomGesturesEnabled(true);
            _googleMap.getUiSettings().setScrollGesturesEnabled(true);
            _googleMap.getUiSettings().setRotateGesturesEnabled(true);
            _googleMap.getUiSettings().setZoomControlsEnabled(true);
            _googleMap.setBuildingsEnabled(true);

            if(_mapType != 0){
                changeMapType(_mapType);
            }

            if(_zoom != 0){
                LatLng tgtLatLng = new LatLng(_latitude, _longitude);
                CameraPosition cameraPosition = new CameraPosition.Builder().target(tgtLatLng).zoom(_zoom).bearing(0).build();
                _googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }else{
                getCurrentPlace();
            }

            // mapsetFlag true keeps the stored zoom, and clearing _arrowFlag stops later
            // onMapReady calls from placing the pin again.
            if(_arrowFlag == 1){
                showMapPin(_annotationlatitude, _annotatiionlongitude, true);
                _arrowFlag = 0;
            }
        }catch(Exception ex){
            ex.toString();
        }
    }

    /**
     * Moves the camera to the point and makes it the only marker; unless mapsetFlag is set the
     * zoom is raised to at least 16. Centre, pin and zoom then go to the scroll view, all under
     * key 10. Example: zoom 12 from a long press becomes 16, while a restored pin keeps 12.
     */
    public void showMapPin(double latitude, double longitude, boolean mapsetFlag){
        try {
            LatLng destLatLng = new LatLng(latitude, longitude);
            if (_zoom < 16 && mapsetFlag == false) {
                _zoom = 16;
            }
            CameraPosition cameraPosition = new CameraPosition.Builder().target(destLatLng).zoom(_zoom).bearing(0).build();
            _googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            MarkerOptions options = new MarkerOptions();
            options.position(destLatLng);
            if(_marker != null) {
                _marker.remove();
            }
            _marker = _googleMap.addMarker(options);
            _scrollView.updateMapCenter(10, latitude, longitude);
            _scrollView.updateMapPin(10, 1, latitude, longitude);
            _scrollView.updateMapZoom(10, _zoom);
        }catch(Exception ex){
            Utility.catchError("showMapPin", ex);
        }
    }

    /**
     * Removes the marker from the map and records pin state 0 with coordinates -1, -1 in the
     * scroll view.
     */
    private void deleteMapPin(){
        try {
            if (_marker != null) {
                _marker.remove();
            }
            _scrollView.updateMapPin(10, 0, -1, -1);
        }catch(Exception ex){
            Utility.catchError("deleteMapPin", ex);
        }
    }

    /**
     * Steps the map zoom by n from the camera's current level and keeps it within 2 to 21.
     * Example: 21 plus 1 stays 21, and 5 minus 1 becomes 4.
     */
    private void scaleChange(int n){
        try {
            _zoom = (int) _googleMap.getCameraPosition().zoom;
            _zoom = _zoom + n;
            if (_zoom < 2) {
                _zoom = 2;
            } else if (_zoom > 21) {
                _zoom = 21;
            }
            _googleMap.moveCamera(CameraUpdateFactory.zoomTo(_zoom));
            _scrollView.updateMapZoom(10, _zoom);
        }catch(Exception ex){
            Utility.catchError("scaleChange", ex);
        }
    }

    /**
     * Asks the network provider for updates with no minimum time or distance; onLocationChanged
     * removes them after the first fix, and onDestroy removes them if none arrived.
     */
    private void getCurrentPlace(){
        try {
            _locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            _locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        }catch(Exception ex) {
            ex.toString();
        }
    }

    /**
     * Centres the map on the first fix. With no stored zoom the camera keeps the map's own zoom
     * and that level is stored; otherwise the zoom is raised to at least 16. Updates then stop and
     * the scroll view gets the new centre and zoom.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {
            _latitude = location.getLatitude();
            _longitude = location.getLongitude();
            LatLng tgtLatLng = new LatLng(_latitude, _longitude);
            // 画面表示の移動（アニメーションが入らない）
            if (_zoom == 0) {
                _googleMap.moveCamera(CameraUpdateFactory.newLatLng(tgtLatLng));
                _zoom = (int) _googleMap.getCameraPosition().zoom;
            } else {
                if (_zoom < 16) {
                    _zoom = 16;
                }
                _googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(tgtLatLng, _zoom));
            }
            _locationManager.removeUpdates(this);
            _locationManager = null;
            _scrollView.updateMapCenter(10, _latitude, _longitude);
            _scrollView.updateMapZoom(10, _zoom);
        }catch(Exception ex){
            ex.toString();
        }
    }


    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }


    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Looks up the address with the platform Geocoder in the default locale and pins the first
     * match using showMapPin's zoom rule; no match or an IOException leaves the map as it is.
     */
    @Override
    public void searchAddress(String address){
        // ジオコーダーのインスタンス化（インスタンスの生成）
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = null;
        try {
            addresses = geocoder.getFromLocationName(address, 1);
            if (addresses != null && addresses.size() > 0) {
                Address a = addresses.get(0);
                double latitude = a.getLatitude();
                double longitude = a.getLongitude();
                showMapPin(latitude, longitude, false);
            }
        } catch (IOException e) {
            e.toString();
        }
    }

    /**
     * 0, 1 and 2 select normal, satellite and hybrid; n is stored in _mapType even when it matches
     * none of them.
     */
    @Override
    public void changeMapType(int n){
        switch(n) {
            case 0:
                _googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case 1:
                _googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case 2:
                _googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
        }
        _mapType = n;
    }

    /**
     * Requests a snapshot of the map; the bitmap arrives later in the callback and is stored in
     * the scroll view's _mapBitmap.
     */
    @Override
    public void getMapBitmap(){
        try {
            _googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                @Override
                public void onSnapshotReady(Bitmap bitmap) {
                    setMapBitmap(bitmap);
                }
            });
        }catch(Exception ex){
            ex.toString();
        }
    }

    private void setMapBitmap(Bitmap bitmap){
        try {
            _scrollView._mapBitmap = bitmap;
        }catch(Exception ex){
            ex.toString();
        }
    }

    /**
     * Clears the stored camera so a later onMapReady starts from the current location.
     */
    @Override
    public void deleteMap(){
        _zoom = 0;
        _latitude = 0.0;
        _longitude = 0.0;
    }

    /**
     * Fills the output popup with targets for _outputType: row 0 is the built-in print entry (type
     * "0"), then each app that accepts ACTION_SEND of that type (type "2"), then apps that can
     * ACTION_VIEW it and are not yet listed (type "3"). Each row adds one name, label, icon and
     * type, keeping the four lists aligned.
     */
    private void showPrintMenu(){
        try {
            PrintAdapter adapter = new PrintAdapter();
            _packageName.clear();
            _displayName.clear();
            _icon.clear();
            _packageType.clear();
            _packageName.add(getString(R.string.Print1));
            _displayName.add(getString(R.string.Print1));
            _icon.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.printer));
            _packageType.add("0");
            PackageManager packageManager = getPackageManager();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(_outputType);
            List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo: resolveInfoList) {
                ActivityInfo activity = resolveInfo.activityInfo;
                _packageName.add(activity.packageName);
                _displayName.add(activity.loadLabel(packageManager).toString());
                try {
                    // An app icon that is not a BitmapDrawable fails the cast; a bundled icon is
                    // then chosen from a few known package-name fragments, with the printer image
                    // as the fallback.
                    Bitmap iconBitmap = ((BitmapDrawable) packageManager.getApplicationIcon(activity.packageName)).getBitmap();
                    _icon.add(iconBitmap);
                } catch (Exception ex) {
                    Utility.catchError("icon", ex);
                    if(activity.packageName.contains("com.google.android.gm")){
                        if(_outputType == "application/pdf"){
                            _icon.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.gmailwithpdf));
                        }else {
                            _icon.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.gmailwithimage));
                        }
                    }
                    else if(activity.packageName.contains("facebook")){
                        _icon.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.facebook));
                    }
                    else if(activity.packageName.contains("twitter")){
                        _icon.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.twitter));
                    }
                    else if(activity.packageName.contains("instagram")){
                        _icon.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.instagram));
                    } else{
                        _icon.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.printer));
                    }
                }
                _packageType.add("2");
            }

            Intent intent2 = new Intent(Intent.ACTION_VIEW);
            intent2.setType(_outputType);
            List<ResolveInfo> resolveInfoList2 = packageManager.queryIntentActivities(intent2, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo: resolveInfoList2) {
                ActivityInfo activity = resolveInfo.activityInfo;
                boolean listed = false;
                // Duplicates are found by package name, so an app offering both send and view
                // keeps its send row.
                for (int i = 0; i < _packageName.size(); i++) {
                    if (_packageName.get(i).equals(activity.packageName)) {
                        listed = true;
                        break;
                    }
                }
                if (listed == false) {
                    _packageName.add(activity.packageName);
                    _displayName.add(activity.loadLabel(packageManager).toString());
                    try {
                        Bitmap iconBitmap = ((BitmapDrawable) packageManager.getApplicationIcon(_packageName.get(_packageName.size() - 1))).getBitmap();
                        _icon.add(iconBitmap);
                    } catch (Exception ex2) {
                        if(activity.packageName.contains("com.google.android.gm")){
                            if(_outputType == "application/pdf"){
                                _icon.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.gmailwithpdf));
                            }else {
                                _icon.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.gmailwithimage));
                            }
                        }
                        else if(activity.packageName.contains("facebook")){
                            _icon.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.facebook));
                        }
                        else if(activity.packageName.contains("twitter")){
                            _icon.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.twitter));
                        }
                        else if(activity.packageName.contains("instagram")){
                            _icon.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.instagram));
                        }else {
                            _icon.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.printer));
                        }
                    }
                    _packageType.add("3");
                }
            }
            // The popup is 90% of the width and one button shorter than the screen; the list fills
            // it apart from a footer 1.5 buttons high holding cancel. Example: 1280 x 1130 with
            // buttonLength 50 gives a 1152 x 1080 popup, a list 1005 high and the footer at 1005.
            int w = _screenWidth / 10 * 9;
            _popupOutput.setOutsideTouchable(true);
            _popupOutput.setFocusable(true);
            _popupOutput.setWidth(w);
            _popupOutput.setHeight(_screenHeight - buttonLength);
            _popupOutput.showAtLocation(_scrollView, Gravity.CENTER, 0, 0);
            // The layout is cleared each time because the same footer view and cancel button are
            // added again below.
            _layoutOutput.removeAllViews();
            int h2 = buttonLength / 2 * 3;
            ListView listView = new ListView(this);
            listView.setScrollingCacheEnabled(false);
            listView.setAdapter(new PrintAdapter());
            GradientDrawable listDrawable = new GradientDrawable();
            listDrawable.setStroke(1, 0xffcccccc);
            listDrawable.setColor(0xffffffff);
            listView.setBackground(listDrawable);
            ColorDrawable dividerDrawable = new ColorDrawable();
            dividerDrawable.setColor(0xffcccccc);
            listView.setDivider(dividerDrawable);
            listView.setDividerHeight(1);
            listView.setOnItemClickListener(this);
            _layoutOutput.addView(listView, getLayoutParams(0, 0, w, _screenHeight - buttonLength - h2));
            _layoutOutput.addView(_viewOutput, getLayoutParams(0, _screenHeight - buttonLength - h2, w, h2));
            _layoutOutput.addView(_buttonCancelOutput, getLayoutParams(0, _screenHeight - buttonLength - h2, buttonLength * 2, h2));
            adapter.notifyDataSetChanged();
        }catch(Exception ex){
            Utility.catchError("showPrintMenu", ex);
        }
    }

    private static RelativeLayout.LayoutParams getLayoutParams(int x, int y, int w, int h){
        RelativeLayout.LayoutParams ret = new RelativeLayout.LayoutParams(w, h);
        ret.leftMargin = x;
        ret.topMargin = y;
        ret.addRule(RelativeLayout.ALIGN_TOP);
        return ret;
    }

    /**
     * The row position indexes the same lists that built the menu.
     */
    public void onItemClick(AdapterView<?> av, View v, int position, long id){
        _popupOutput.dismiss();
        execPrint(position);
    }

    /**
     * Row 0 prints the page bitmap through PrintHelper in colour, scaled to fit and titled with
     * the note name. Other rows save the bitmap as a PDF or JPEG in the external cache and open
     * the chosen app: type "2" rows get ACTION_SEND with the file as EXTRA_STREAM and the name as
     * EXTRA_TEXT, others get ACTION_VIEW with read permission on the URI.
     */
    private void execPrint(int position){
        String tmpName;
        Bitmap bitmap = _scrollView.getPrintBitmap();
        if(position == 0){
            try {
                if(PrintHelper.systemSupportsPrint()){
                    PrintHelper printHelper = new PrintHelper(this);
                    printHelper.setColorMode(PrintHelper.COLOR_MODE_COLOR);
                    printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                    printHelper.printBitmap(_documentName, bitmap);
                }
                else {
                    showAlertYesOnly(getString(R.string.Err_Printer));
                }
            } catch (Exception ex) {
                ex.toString();
                showAlertYesOnly(getString(R.string.Err_Printer));
            }
        }else{
            if(_outputType=="application/pdf"){
                tmpName = savePDFTmp(bitmap);
            }else {
                tmpName = saveTemp(bitmap);
            }
            // An empty name means the file could not be written, so there is nothing to hand on.
            if(tmpName.equals("")){
                showAlertYesOnly(getString(R.string.Err_Output));
                return;
            }
            if(_packageType.get(position).equals("2")) { // 直接投稿先
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setPackage(_packageName.get(position));
                intent.setType(_outputType);
                File file = new File(tmpName);
                intent.putExtra(Intent.EXTRA_TEXT, _documentName);
                // The file is passed as a content URI from the app's FileProvider authority.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "net.dordavio.pocketnote.provider", file));
                startActivity(intent);
            }else {
                File file = new File(tmpName);
                Uri photoUri = FileProvider.getUriForFile(this, "net.dordavio.pocketnote.provider", file);
                Intent intent = new Intent(Intent.ACTION_VIEW, photoUri);
                intent.setPackage(_packageName.get(position));
                intent.setData(photoUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to the external cache, named date_name.jpg with
     * _1, _2 and so on added until the name is free. Example: with date_name.jpg and
     * date_name_1.jpg present it writes date_name_2.jpg. A write failure returns an empty name.
     */
    private String saveTemp(Bitmap bitmap){
        File dirFile = getExternalCacheDir();
        String fileName = dirFile.getPath() + "/" + _documentDate + "_" + _documentName + ".jpg";
        File f = new File(fileName);
        int cnt = 1;
        while (f.exists() == true) {
            fileName = dirFile.getPath() + "/" + _documentDate + "_" + _documentName + "_" + String.valueOf(cnt) + ".jpg";
            f = new File(fileName);
            cnt++;
        }
        try {
            // 書込み
            FileOutputStream fos = new FileOutputStream(fileName);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        }
        catch (Exception ex) {
            fileName = "";
        }
        return fileName;
    }

    /**
     * Same naming and JPEG write as saveTemp, but it returns a file URI for the chosen name and
     * ignores write failures.
     */
    private Uri saveTemp2(Bitmap bitmap){
        File dirFile = getExternalCacheDir();
        String fileName = dirFile.getPath() + "/" + _documentDate + "_" + _documentName + ".jpg";
        File f = new File(fileName);
        int cnt = 1;
        while (f.exists() == true) {
            fileName = dirFile.getPath() + "/" + _documentDate + "_" + _documentName + "_" + String.valueOf(cnt) + ".jpg";
            f = new File(fileName);
            cnt++;
        }
        try {
            // 書込み
            FileOutputStream fos = new FileOutputStream(fileName);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        }
        catch (Exception ex) {
        }
        return Uri.fromFile(f);
    }

    /**
     * Writes a one-page PDF whose page matches the bitmap's pixel size, with the bitmap drawn at
     * the origin, using the same free-name rule with .pdf. The document is closed whether or not
     * writing succeeded, and a failure returns an empty name.
     */
    private String savePDFTmp(Bitmap bitmap){
        File dirFile = getExternalCacheDir();
        String fileName = dirFile.getPath() + "/" + _documentDate + "_" + _documentName + ".pdf";
        File f = new File(fileName);
        int cnt = 1;
        while(f.exists() == true){
            fileName = dirFile.getPath() + "/" + _documentDate + "_" + _documentName + "_" + String.valueOf(cnt) + ".pdf";
            f = new File(fileName);
            cnt++;
        }
        PdfDocument doc = new PdfDocument();
        PdfDocument.PageInfo.Builder infoBuilder = new PdfDocument.PageInfo.Builder(bitmap.getWidth(), bitmap.getHeight(), 1);
        PdfDocument.PageInfo info = infoBuilder.create();
        PdfDocument.Page page = doc.startPage(info);
        Canvas canvas = page.getCanvas();
        canvas.drawBitmap(bitmap, 0, 0, null);
        doc.finishPage(page);
        try {
            // 書込み
            FileOutputStream fos = new FileOutputStream(fileName);
            doc.writeTo(fos);
            fos.close();
        } catch (Exception ex) {
            ex.toString();
            fileName = "";
        }
        doc.close();
        return fileName;
    }

    /**
     * The first focus gain finishes setup: the root layout now has a size, so the page is sized,
     * the views are added, the pen buttons and size label are built from the saved pen settings,
     * and the paper type is applied. Later focus changes return at once.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(!hasFocus) return;
        if(_loadFlag==true) return;
        try{
            MakeScrollViewSize();
        }catch (Exception ex) {
            Utility.catchError("InitScrollView", ex);
        }
        // Runs even if sizing failed, so the screen still gets its views.
        changeScreen();
        try {
            _buttonPen1 = MakeOperationButton(22, Utility.getPen1ImageId(_pen1Color));
            _buttonPen2 = MakeOperationButton(23, Utility.getPen2ImageId(_pen2Color));
            String labelText = "";
            GradientDrawable selectedDrawable = new GradientDrawable();
            selectedDrawable.setColor(0xffffff00);
            selectedDrawable.setStroke(1, 0xff0000ff);
            // Only the active pen or eraser starts with the yellow selected fill.
            switch (_penType) {
                case 1:
                    labelText = String.valueOf(_pen1Size);
                    _buttonPen1.setBackground(selectedDrawable);
                    break;
                case 2:
                    labelText = String.valueOf(_pen2Size);
                    _buttonPen2.setBackground(selectedDrawable);
                    break;
                case 3:
                    labelText = String.valueOf(_eraseSize);
                    _buttonInputEraser.setBackground(selectedDrawable);
                    break;
            }
            _labelPenSize = MakeOperationLabel(24, getString(R.string.Size) + "\n" + labelText);
            // ドキュメントタイプを設定する
            touchDocumentTypeButton(_documentType);
            // touchDocumentTypeButton above has written the saved type to the document row,
            // replacing the -1 stored for a new note. The flag is set only when everything in this
            // block succeeded; otherwise the next focus gain runs the whole setup again.
            _loadFlag = true;
        }catch (Exception ex) {
            Utility.catchError("initialPenInfo", ex);
        }
    }

    /**
     * Writes one int to the same "pocketnote" file onCreate reads; commit writes it synchronously.
     */
    private void savePreferences(String tag, int value){
        SharedPreferences data = getSharedPreferences("pocketnote", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        editor.putInt(tag, value);
        editor.commit();
    }

    /**
     * Adds the document row with an empty group id; the database is closed in every case, and an
     * SQLException is only printed.
     */
    private void insertDocumentData(){
        DBHelper hlpr = new DBHelper(this);
        SQLiteDatabase db = hlpr.getWritableDatabase();
        try{
            ContentValues cv = new ContentValues();
            cv.put("id", _documentId);
            cv.put("name", _documentName);
            cv.put("date", _documentDate);
            cv.put("groupid", "");
            cv.put("linetype", _documentType);
            db.insert(DB_TABLE_DOCUMENT, null, cv);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Changes only the linetype column of this document's row.
     */
    private void updateDocumentData(){
        DBHelper hlpr = new DBHelper(this);
        SQLiteDatabase db = hlpr.getWritableDatabase();
        try{
            ContentValues cv = new ContentValues();
            cv.put("linetype", _documentType);
            String[] where_content = new String[]{_documentId};
            db.update(DB_TABLE_DOCUMENT, cv, "id = ?", where_content);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Removes the document row and each object row with the same id; group rows are left as they
     * are.
     */
    private void deleteDocumentData(){
        DBHelper hlpr = new DBHelper(this);
        SQLiteDatabase db = hlpr.getWritableDatabase();
        try{
            String[] where_content = new String[]{_documentId};
            db.delete(DB_TABLE_DOCUMENT, "id = ?", where_content);
            db.delete(DB_TABLE_OBJECT, "id = ?", where_content);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    private void showAlertYesOnly(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", null);
        builder.show();
    }

    /**
     * The page size is stored as the objectNo of this document's object row with objectType 50000;
     * without such a row _documentSize keeps its value, which is 0 on a fresh activity.
     */
    private void getDocumentSize(){
        DBHelper helper = new DBHelper(this);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery("select objectNo from objectList where id=? and objectType=" + 50000, new String[]{_documentId});
        if(c.getCount() > 0){
            c.moveToFirst();
            _documentSize = c.getInt(0);
        }
        c.close();
        db.close();
    }

    /**
     * Opens the database file at version 1 and creates the document, group and object tables when
     * it is first created; onUpgrade does nothing.
     */
    private class DBHelper extends SQLiteOpenHelper {
        public DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String sql;
            sql = "create table if not exists " + DB_TABLE_DOCUMENT + "(id text primary key,name text,date text,groupid text,linetype integer,other text)";
            db.execSQL(sql);
            sql = "create table if not exists " + DB_TABLE_GROUP + "(id text primary key,name text,other text)";
            db.execSQL(sql);
            // Object rows are keyed by document id and objectNo; the same table also holds the
            // page size row read in getDocumentSize.
            sql = "create table if not exists " + DB_TABLE_OBJECT + "(id text,objectNo integer,objectType integer,positionMinX integer,positionMinY integer,width integer,height integer,lineMinX integer,lineMinY integer,lineMaxX integer,lineMaxY integer,frontBackType integer,frontBackDateTime text,data BLOB,color integer,arrowFlag integer,latitude real,latitudeDelta real,longitude real,longitudeDelta real,annotationlatitude text,annotationlongitude text,other text)";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
    }

    private void showHintMessage(){
        Toast.makeText(getApplicationContext(), getString(R.string.HintMessage), Toast.LENGTH_SHORT).show();
    }

    private void showLineHintMessage(){
        Toast.makeText(getApplicationContext(), getString(R.string.LineHintMessage), Toast.LENGTH_SHORT).show();
    }

    /**
     * Adapter over the output lists: _displayName gives the count and labels, _icon the images.
     */
    private class PrintAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return _displayName.size();
        }

        @Override
        public String getItem(int position) {
            return _displayName.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows are an icon and a text view tagged "image" and "text", so recycled rows are
            // filled by finding those tags.
            if(convertView == null){
                LinearLayout l = new LinearLayout(MainActivity.this);
                convertView = l;
                convertView.setPadding(1, 0, 0, 0);
                l.setGravity(Gravity.CENTER_VERTICAL);
                ImageView im = new ImageView(MainActivity.this);
                im.setTag("image");
                im.setPadding(0, 0, 0, 0);
                im.setAdjustViewBounds(true);
                if(Utility.smartphoneFlag) {
                    l.addView(im, new LinearLayout.LayoutParams(buttonLength, buttonLength));
                }else{
                    l.addView(im, new LinearLayout.LayoutParams(buttonLength, buttonLength));
                }
                PNTextView pntext = new PNTextView(MainActivity.this);
                pntext.setTag("text");
                pntext.setTextColor(Color.BLACK);
                pntext.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                pntext.setPadding(5, 0, 0, 0);
                if(Utility.smartphoneFlag) {
                    // The text takes the popup width minus the icon's width.
                    pntext.setWidth(_popupOutput.getWidth() - buttonLength);
                    pntext.setHeight(buttonLength + buttonLength / 5);
                }else{
                    pntext.setWidth(_popupOutput.getWidth() - buttonLength);
                    pntext.setHeight(buttonLength + buttonLength / 5);
                }
                l.addView(pntext);
            }
            ImageView im = (ImageView) convertView.findViewWithTag("image");
            // A null icon leaves the image view as it is.
            if(_icon.get(position) != null){
                im.setImageBitmap(_icon.get(position));
            }
            PNTextView pnTextView = (PNTextView) convertView.findViewWithTag("text");
            pnTextView.setText(_displayName.get(position));
            return convertView;
        }
    }
}
