package net.dordavio.pocketnote;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SearchView;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ListActivity extends Activity implements
        View.OnClickListener,AdapterView.OnItemClickListener,HorizontalScrollViewForListListener {

    private static final String DB_NAME = "pocketnote.db";
    private static final int DB_VERSION = 1;
    private static final String DB_TABLE_DOCUMENT = "documentList";
    private static final String DB_TABLE_GROUP = "groupList";
    private static final String DB_TABLE_OBJECT = "objectList";
    private SQLiteDatabase _db;
    private HorizontalScrollViewForList _horizontalScrollView ;
    private PNView _viewHeader;
    private PNView _viewFooter;
    private ListView _listView1,_listView2,_listView3,_listView4;
    private Button _buttonGroup,_buttonDate;
    private ImageButton _buttonAdd,_buttonGroupAdd,_buttonBack,_buttonTrash;
    private SearchView _searchView;
    private PNTextView _textGroupAdd;
    private Button _buttonListEdit;
    private String[][] _data;
    private String[] _groupName,_groupId,_dateName;
    private ArrayList<String> _titleName = new ArrayList<String>(),
            _titleIndex = new ArrayList<String>(),
            _yearName = new ArrayList<String>(),
            _monthName = new ArrayList<String>(),
            _monthValue = new ArrayList<String>();
    private int _dataRecordCount =0;
    private int _screenHeight,_screenWidth;
    private int _groupSelectedIndex=0,_yearSelectedIndex=0,_monthSelectedIndex=0,_titleSelectedIndex=-1;
    private boolean _listEditMode = false;
    private GroupAdapter _groupAdapter = new GroupAdapter();
    private TitleAdapter _titleAdapter = new TitleAdapter();
    private YearAdapter _yearAdapter = new YearAdapter();
    private MonthAdapter _monthAdapter = new MonthAdapter();
    private int _screenId = 1;

    private GradientDrawable _gradient_buttonGroupOn= new GradientDrawable();
    private GradientDrawable _gradient_buttonGroupOff = new GradientDrawable();
    private GradientDrawable _gradient_buttonDateOn = new GradientDrawable();
    private GradientDrawable _gradient_buttonDateOff = new GradientDrawable();
    private String _whereString = "";

    private int _buttonLength = 0;
    private int _listViewLength= 0;
    private int _listView1Length= 0;
    private int _segmentedLength = 0;
    private int _listView1Width = 0;

    private boolean _loadFlag = false;
    private Handler _handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //メモリクラスに応じた写真数の上限
        ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        // getLargeMemoryClass reports megabytes; devices offering at least 100 allow up to 20
        // photos, all others 4.
        int memoryClass = activityManager.getLargeMemoryClass();
        if (memoryClass >= 100){
            Utility.maxPhotoCnt = 20;
        }else{
            Utility.maxPhotoCnt = 4;
        }

        //画面サイズ取得
        final Display display = getWindowManager().getDefaultDisplay();
        final Point point = new Point();
        display.getSize(point);
        _screenWidth = point.x;
        _screenHeight = point.y;
        if (isTablet(this)) {
            Utility.smartphoneFlag = false;
        }else{
            Utility.smartphoneFlag = true;
        }
        //基準寸法の設定
        if (_screenWidth < _screenHeight){
            Utility.baseLength = _screenWidth;  //基準寸法
        }else{
            Utility.baseLength = _screenHeight;
        }
        // The database is opened and read before any view is built, so the adapters have arrays to
        // read when their lists are attached.
        try{
            DBHelper dbHelper = new DBHelper(this);
            _db = dbHelper.getWritableDatabase();
            //データ取得
            getData();
        }catch(Exception e){
            e.toString();
        }
        this.setContentView(relativeLayout = new RelativeLayout(this));
        if (Utility.smartphoneFlag){
            // On a phone a 1080-px short side gives 108 and 720 gives 72, but 480 gives 48, which
            // is raised to the 60 floor. Tablets use a twentieth, so 1600 gives 80.
            _buttonLength = Utility.baseLength / 10;
            if (_buttonLength < 60) _buttonLength= 60;
        }else{
            _buttonLength = Utility.baseLength / 20;
            if (_buttonLength < 60) _buttonLength = 60;
            // The tablet left column (the group list, or the year and month lists) is a third of
            // the short side. The titles take the rest of the width.
            _listView1Width = Utility.baseLength / 3;
        }
        //ヘッダー
        _viewHeader = new PNView(this);
        // onClick and onItemClick switch on the ids set on these views, and id 3 is also the
        // RIGHT_OF anchor that places _buttonDate. Change them together.
        _viewHeader.setId(1);
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM , new int[] {Color.rgb(217,217,217),Color.WHITE});
        _viewHeader.setBackground(gradient);
        _viewHeader._width = _screenWidth;
        // The footer uses the same height, and the lists start this far down.
        _viewHeader._height = _buttonLength+20;
        //Add
        _buttonAdd = new ImageButton(this);
        _buttonAdd.setId(2);
        _buttonAdd.setPadding(4, 4, 4, 4);
        Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.pluswhite);
        _buttonAdd.setImageBitmap(bmp);
        _buttonAdd.setScaleType(ImageView.ScaleType.FIT_CENTER);
        GradientDrawable bk1 = new GradientDrawable();
        bk1.setCornerRadius(10);
        bk1.setColor(Color.BLUE);
        _buttonAdd.setBackground(bk1);
        _buttonAdd.setOnClickListener(this);

        // Radii come in pairs for top-left, top-right, bottom-right and bottom-left, so Group is
        // rounded on the left and Date on the right, and the two read as one switch. The on style
        // is a blue fill with white text; the off style is a white fill with blue text.
        _gradient_buttonGroupOn.setCornerRadii(new float[]{5,5,0, 0, 0, 0,5,5});
        _gradient_buttonGroupOn.setColor(Color.BLUE);
        _gradient_buttonGroupOff.setCornerRadii(new float[]{5,5,0, 0, 0, 0,5,5});
        _gradient_buttonGroupOff.setColor(Color.WHITE);
        _gradient_buttonDateOn.setCornerRadii(new float[]{0, 0, 5, 5, 5, 5, 0, 0});
        _gradient_buttonDateOn.setColor(Color.BLUE);
        _gradient_buttonDateOff.setCornerRadii(new float[]{0, 0, 5, 5, 5, 5, 0, 0});
        _gradient_buttonDateOff.setColor(Color.WHITE);

        if (Utility.smartphoneFlag){
            // Each half of the Group/Date switch is a fifth of the short side on phones and an
            // eighth on tablets.
            _segmentedLength = Utility.baseLength / 5;
        }else{
            _segmentedLength = Utility.baseLength / 8;
        }
        //Group
        _buttonGroup = new Button(this);
        _buttonGroup.setId(3);
        _buttonGroup.setText(getString(R.string.Group));
        _buttonGroup.setGravity(Gravity.CENTER);
        _buttonGroup.setPadding(0, 0, 0, 0);
        _buttonGroup.setTextColor(Color.WHITE);
        _buttonGroup.setOnClickListener(this);
        _buttonGroup.setBackground(_gradient_buttonGroupOn);
        //Date
        _buttonDate = new Button(this);
        _buttonDate.setId(4);
        _buttonDate.setGravity(Gravity.CENTER);
        _buttonDate.setPadding(0, 0, 0, 0);
        _buttonDate.setText(getString(R.string.Date));
        _buttonDate.setTextColor(Color.BLUE);
        _buttonDate.setOnClickListener(this);
        _buttonDate.setBackground(_gradient_buttonDateOff);
        //SearchView
        _searchView = new SearchView(this);
        _searchView.setId(5);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.LTGRAY);
        gd.setCornerRadius(10);
        _searchView.setBackground(gd);
        _searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Search text filters the current title list on every keystroke as well as on submit.
        // setSearchText keeps it as the name filter.
        _searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
            @Override
            public boolean onQueryTextSubmit(String query) {
                setSearchText(query);
                // Returning true marks the submit as handled by this listener.
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                setSearchText(newText);
                return false;
            }
        });

        if (Utility.smartphoneFlag){
            // Only phones get the horizontal container. There, changeScreen places a list and the
            // titles one screen width apart inside it. On tablets this field and
            // relativeLayout_scrollView stay null and are only touched under smartphoneFlag.
            _horizontalScrollView = new HorizontalScrollViewForList(this);
            _horizontalScrollView.addView( relativeLayout_scrollView = new RelativeLayout(this));
            _horizontalScrollView.setListener(this);
            _horizontalScrollView.base_width = _screenWidth / 3 ;
        }
        try{
            //listView1
            _listViewLength = _screenHeight - _viewHeader._height;
            // These are first estimates from the display size. renewalScreen recomputes both from
            // the laid-out content size.
            _listView1Length = _screenHeight - _viewHeader._height * 2;
            _listView1 = new ListView(this);
            _listView1.setId(100);
            _listView1.setScrollingCacheEnabled(false);
            _listView1.setAdapter(_groupAdapter);
            GradientDrawable gd2 = new GradientDrawable();    // 背景の設定
            gd2.setStroke(1, Color.LTGRAY);
            gd2.setColor(Color.WHITE);
            _listView1.setBackground(gd2);
            ColorDrawable colorDivider = new ColorDrawable();
            colorDivider.setColor(Color.LTGRAY);
            _listView1.setDivider(colorDivider);
            _listView1.setDividerHeight(1);
            _listView1.setOnItemClickListener(this);
        }catch(Exception e){
            e.toString();
        }
        try{
            //listView2
            _listView2 = new ListView(this);
            _listView2.setId(101);
            _listView2.setScrollingCacheEnabled(false);
            _listView2.setAdapter(_titleAdapter);
            GradientDrawable gd2 = new GradientDrawable();    // 背景の設定
            gd2.setStroke(1, Color.LTGRAY);
            gd2.setColor(Color.WHITE);
            _listView2.setBackground(gd2);
            ColorDrawable colorDivider = new ColorDrawable();
            colorDivider.setColor(Color.LTGRAY);
            _listView2.setDivider(colorDivider);
            _listView2.setDividerHeight(1);
            _listView2.setOnItemClickListener(this);
        }catch(Exception e){
            e.toString();
        }
        try{
            //listView3
            _listView3 = new ListView(this);
            _listView3.setId(102);
            _listView3.setScrollingCacheEnabled(false);
            _listView3.setAdapter(_yearAdapter);
            GradientDrawable gd2 = new GradientDrawable();    // 背景の設定
            gd2.setStroke(1, Color.LTGRAY);
            gd2.setColor(Color.WHITE);
            _listView3.setBackground(gd2);
            ColorDrawable colorDivider = new ColorDrawable();
            colorDivider.setColor(Color.LTGRAY);
            _listView3.setDivider(colorDivider);
            _listView3.setDividerHeight(1);
            _listView3.setOnItemClickListener(this);
        }catch(Exception e){
            e.toString();
        }
        try{
            //listView4
            _listView4 = new ListView(this);
            _listView4.setId(103);
            _listView4.setScrollingCacheEnabled(false);
            _listView4.setAdapter(_monthAdapter);
            GradientDrawable gd2 = new GradientDrawable();    // 背景の設定
            gd2.setStroke(1, Color.LTGRAY);
            gd2.setColor(Color.WHITE);
            _listView4.setBackground(gd2);
            ColorDrawable colorDivider = new ColorDrawable();
            colorDivider.setColor(Color.LTGRAY);
            _listView4.setDivider(colorDivider);
            _listView4.setDividerHeight(1);
            _listView4.setOnItemClickListener(this);
        }catch(Exception e){
            e.toString();
        }
        try{
            //_viewFooter
            _viewFooter = new PNView(this);
            _viewFooter.setId(10);
            GradientDrawable gradient2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM , new int[] {Color.rgb(217,217,217),Color.WHITE});
            _viewFooter.setBackground(gradient2);
        }catch(Exception e){
            e.toString();
        }
        try{
            //_buttonGroupAdd
            _buttonGroupAdd = new ImageButton(this);
            _buttonGroupAdd.setId(11);
            _buttonGroupAdd.setPadding(0, 0, 0, 0);
            Bitmap bmp2 = BitmapFactory.decodeResource(this.getResources(), R.drawable.edit);
            _buttonGroupAdd.setImageBitmap(bmp2);
            _buttonGroupAdd.setAdjustViewBounds(true);
            GradientDrawable bk2 = new GradientDrawable();
            bk2.setCornerRadius(10);
            bk2.setColor(Color.rgb(0, 173, 0));
            _buttonGroupAdd.setBackground(bk2);
            _buttonGroupAdd.setOnClickListener(this);
        }catch(Exception e){
            e.toString();
        }
        try{
            //_textGroupAdd
            _textGroupAdd = new PNTextView(this);
            _textGroupAdd.setId(12);
            _textGroupAdd.setText(getString(R.string.Group_Setting));
            _textGroupAdd.setTextColor(Color.BLACK);
            _textGroupAdd.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            if (Utility.smartphoneFlag){
                _textGroupAdd.setTextSize(16);
                // The text sits right of the group-add button (left margin _buttonLength + 20) and
                // keeps 20 px clear at the right edge.
                _textGroupAdd.setWidth(_screenWidth - 40 - _buttonLength );
            }else{
                _textGroupAdd.setTextSize(16);
                _textGroupAdd.setWidth(_listView1Width - 40 - _buttonLength );
            }
            _textGroupAdd.setHeight(_buttonLength);
        }catch(Exception e){
            e.toString();
        }
        //Back
        if (Utility.smartphoneFlag){
            try{
                _buttonBack = new ImageButton(this);
                _buttonBack.setId(13);
                _buttonBack.setPadding(4, 4, 4, 4);
                Bitmap bmp1 = BitmapFactory.decodeResource(this.getResources(), R.drawable.back);
                _buttonBack.setImageBitmap(bmp1);
                _buttonBack.setScaleType(ImageView.ScaleType.FIT_CENTER);
                _buttonBack.setOnClickListener(this);
                GradientDrawable bk = new GradientDrawable();
                bk.setCornerRadius(10);
                bk.setColor(Color.GRAY);
                _buttonBack.setBackground(bk);
            }catch(Exception e){
                e.toString();
            }
        }
        //buttonTrash
        try{
            _buttonTrash = new ImageButton(this);
            _buttonTrash.setId(15);
            _buttonTrash.setPadding(0, 0, 0, 0);
            Bitmap bmpTrash = BitmapFactory.decodeResource(this.getResources(), R.drawable.trash);
            _buttonTrash.setImageBitmap(bmpTrash);
            _buttonTrash.setAdjustViewBounds(true);
            GradientDrawable bkTrash = new GradientDrawable();
            bkTrash.setCornerRadius(10);
            bkTrash.setColor(Color.BLUE);
            _buttonTrash.setBackground(bkTrash);
            _buttonTrash.setOnClickListener(this);
        } catch (Exception e) {
            Utility.catchError("Initial_buttonTrasn",e);
        }
        //buttonListEdit
        try{
            _buttonListEdit = new Button(this);
            _buttonListEdit.setId(16);
            _buttonListEdit.setText(getString(R.string.edit));
            _buttonListEdit.setTextSize(16);
            _buttonListEdit.setTextColor(Color.BLUE);
            _buttonListEdit.setPadding(0, 0, 0, 0);
            _buttonListEdit.setGravity(Gravity.CENTER);
            _buttonListEdit.setOnClickListener(this);
            GradientDrawable bkTrash = new GradientDrawable();
            bkTrash.setCornerRadius(10);
            // The fill is fully transparent, so only the edit button's text shows.
            bkTrash.setColor(Color.argb(0,255,255,255));
            _buttonListEdit.setBackground(bkTrash);
            } catch (Exception e) {
                Utility.catchError("Initial_buttonListEdit",e);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus == false){
            return;
        }
        // This runs once per activity instance. renewalScreen needs the real layout size, which
        // exists only after the window first gains focus. Later size changes go through
        // onConfigurationChanged.
        if(_loadFlag) return;
        renewalScreen();
        _loadFlag = true;
        //スクリーン取得が終わってから処理開始
        try{
            //GooglePlayへの誘導メッセージ表示
            SharedPreferences pref = getSharedPreferences("pocketnote",MODE_PRIVATE);
            // The count defaults to 1 and rises by one on each first focus of an activity
            // instance. On a fresh install, reads of 1 to 20 each save the next value, so the 21st
            // start is the first with a count over 20.
            int Cnt = pref.getInt("appStoreCount",1);
            int Flag = pref.getInt("appStoreDate",0);
            int Clear = pref.getInt("appStoreClear",0);
            // A negative count exists only after the store dialog was accepted (-100). The first
            // time one is read, appStoreClear is set and the count restarts at 20, which the else
            // branch below saves as 21, so the prompt can come back once. After a second
            // acceptance appStoreClear is already 1 and the count stays negative. Nothing below
            // saves it again, so the prompt never returns.
            if (Cnt < 0 && Clear < 1){
                savePreferences("appStoreClear",1);
                Cnt = 20;
            }
            if (Cnt > 20){
                int date = Integer.parseInt(Utility.getTodayDate());
                // The prompt shows only when the integer from Utility.getTodayDate is at least 100
                // above the stored appStoreDate, which is 0 until first saved. When the prompt
                // shows, the date is stored and the count is left as it is. Otherwise the count
                // keeps rising.
                if ((date - Flag) >= 100){
                    savePreferences("appStoreDate",date);
                    //GooglePlayにジャンプ
                    gotoGooglePlay();
                }else{
                    savePreferences("appStoreCount",Cnt + 1);
                }
            }else{
                if (Cnt >= 0){
                    savePreferences("appStoreCount",Cnt + 1);
                }
            }
        }catch(Exception e){
            e.toString();
        }
    }

    /**
     * Reads the content layout's own size, then redraws the current screen with it.
     */
    private void renewalScreen(){
        try{
            _screenHeight = relativeLayout.getHeight();
            _screenWidth = relativeLayout.getWidth();
            //リストサイズの再設定
            _listViewLength = _screenHeight - _viewHeader._height * 2;
            _listView1Length = _screenHeight - _viewHeader._height * 2;
            changeScreen(_screenId);
        }catch(Exception e){
            e.toString();
        }
    }

    @Override
    public void onDestroy() {
        // The database opened in onCreate stays open for the screen's whole life.
        if (_db != null){
            _db.close();
        }
        super.onDestroy();
    }

    // 画面回転時に呼び出し
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try{
            // Before the first focus nothing has been placed yet, so there is nothing to clear.
            if (_loadFlag){
                relativeLayout.removeAllViews();
            }
            // renewalScreen reads relativeLayout's size, so it runs 100 ms later rather than at
            // once, giving the new orientation time to be laid out.
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                @Override public void run() {
                    renewalScreen();
                }
            };
            handler.postDelayed(r, 100);
        }catch(Exception e){
            Utility.catchError("onConfigurationChanged",e);
        }
    }

    /*
     * タブレットか否かの判定
     */
    public boolean isTablet(Context context){
        // smallestScreenWidthDp does not change with rotation, so a device is classed once as
        // phone or tablet.
        return (context.getResources().getConfiguration().smallestScreenWidthDp >= 600);
    }

    @Override
    public void onClick(View v) {
        Intent it = null;
        switch(v.getId()){
            case 2:
                try{
                    allListFocusOut();
                    it = new Intent(getApplication(), MainActivity.class);
                    startActivityForResult(it, 1);
                }catch(Exception e){
                    e.toString();
                }
                break;
            case 3:
                changeScreen(1);
                // Switching to the group view always selects the first group and lists its titles.
                _groupSelectedIndex = 0;
                _groupAdapter.notifyDataSetChanged();
                setTitle(_groupId[_groupSelectedIndex]);
                break;
            case 4:
                changeScreen(3);
                _yearSelectedIndex = 0;
                _monthSelectedIndex = 0;
                _yearAdapter.notifyDataSetChanged();
                if (_monthName.size() > 0){
                    setMonth(_yearName.get(_yearSelectedIndex));
                    setTitle(_yearName.get(_yearSelectedIndex),_monthValue.get(_monthSelectedIndex));
                }
                break;
            case 11:
                try{
                    allListFocusOut();
                    it = new Intent(getApplication(), GroupActivity.class);
                    startActivityForResult(it, 1);
                }catch(Exception e){
                    e.toString();
                }
                break;
            case 13:
                //左に戻る
                try{
                    scrollAnimation(0);
                }catch(Exception e){
                    e.toString();
                }
                break;
            case 15:
                //削除
                if ( _titleName.size() == 0) return;
                if ( _titleSelectedIndex < 0 || _titleSelectedIndex > _titleName.size()) return;
                AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
                alertDlg.setTitle("");
                alertDlg.setMessage(getString(R.string.delete_this_document));
                alertDlg.setPositiveButton(
                        getString(R.string.OK),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try{
                                    // _titleIndex maps the shown row back to its _data row, and
                                    // column 0 of _data is the document id.
                                    int idx = Integer.parseInt(_titleIndex.get(_titleSelectedIndex));
                                    deleteDocumentData(_data[idx][0]);
                                    String year = "", month = "";
                                    if ((_screenId == 3 || _screenId == 4) && _monthValue.size() > 0){
                                        year = _yearName.get(_yearSelectedIndex);
                                        month = _monthValue.get(_monthSelectedIndex);
                                    }
                                    //スクリーン再表示
                                    readDocument();
                                    if (_screenId == 1 || _screenId == 2){
                                        setTitle(_groupId[_groupSelectedIndex]);
                                    }else{
                                        // The chosen year and month again; when it has no notes
                                        // left, the first year as getData shows it.
                                        setMonth(year);
                                        _yearSelectedIndex = _yearName.indexOf(year);
                                        _monthSelectedIndex = _monthValue.indexOf(month);
                                        if (_monthSelectedIndex < 0 && _yearName.size() > 0){
                                            _yearSelectedIndex = 0;
                                            _monthSelectedIndex = 0;
                                            year = _yearName.get(0);
                                            setMonth(year);
                                            month = _monthValue.get(0);
                                        }
                                        _yearAdapter.notifyDataSetChanged();
                                        setTitle(year, month);
                                    }
                                    _titleAdapter.notifyDataSetChanged();
                                }catch(Exception e){
                                    Utility.catchError("buttonTrash_onClick",e);
                                }
                                return;
                            }
                        });
                alertDlg.setNegativeButton(
                        getString(R.string.Cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                alertDlg.create().show();
                break;
            case 16:
                try{
                    //編集 or 完了
                    if(_listEditMode){
                        _listEditMode = false;
                        _buttonListEdit.setText(R.string.edit);
                        if (Utility.smartphoneFlag){
                            _horizontalScrollView.scrollDisabled = false;
                        }
                    }else{
                        _listEditMode = true;
                        _buttonListEdit.setText(R.string.done);
                        if (Utility.smartphoneFlag){
                            _horizontalScrollView.scrollDisabled = true;
                        }
                    }
                    relativeLayout.removeAllViews();
                    renewalScreen();
                } catch (Exception e) {
                    Utility.catchError("_buttonListEdit_onClick",e);
                }
                break;
        }
    }

    RelativeLayout relativeLayout;
    RelativeLayout relativeLayout_scrollView;

    /**
     * Rebuilds every view for mode 1 (group list), 2 (titles of a group), 3 (year and month lists)
     * or 4 (titles of a month). On phones, modes 2 and 4 show back and search in the header, and
     * the title list itself is reached by scrolling the container.
     */
    private void changeScreen(int mode){
        //キーボードを隠す
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(_searchView.getWindowToken(),0);
        // Guards against re-entry while views are being removed and re-added; the flag is cleared
        // at the end.
        if (_changeScreen){
            return;
        }
        _changeScreen = true;

        _screenId = mode;
        relativeLayout.removeAllViews();

        try{
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(_screenWidth,_buttonLength + 20);
            relativeLayout.addView(_viewHeader,lp);
            if (_listEditMode == false){
                RelativeLayout.LayoutParams lp_add = new RelativeLayout.LayoutParams(_buttonLength,_buttonLength);
                // The button is right-aligned with a 10-px margin. In edit mode the trash button
                // takes this same spot.
                lp_add.leftMargin = _screenWidth - _buttonLength - 10;
                lp_add.topMargin = 10;
                lp_add.addRule(RelativeLayout.ALIGN_TOP);
                relativeLayout.addView(_buttonAdd,lp_add);
            }
        } catch (Exception e) {
            Utility.catchError("changeScreen",e);
        }

        // Tablets always show the Group/Date switch. Phones show it only on screens 1 and 3,
        // because 2 and 4 use the header for back and search.
        if (!Utility.smartphoneFlag || Utility.smartphoneFlag && (mode == 1 || mode == 3)){
            try{
                if (_listEditMode == false){
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(_segmentedLength,_buttonLength);
                    lp.leftMargin = 10;
                    lp.topMargin = 10;
                    lp.addRule(RelativeLayout.ALIGN_TOP);
                    relativeLayout.addView(_buttonGroup,lp);
                    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(_segmentedLength,_buttonLength);
                    lp2.leftMargin = 0;
                    lp2.topMargin = 10;
                    // RIGHT_OF 3 places Date flush against Group, which has id 3.
                    lp2.addRule(RelativeLayout.RIGHT_OF, 3);
                    relativeLayout.addView(_buttonDate,lp2);
                }
            } catch (Exception e) {
                Utility.catchError("changeScreen",e);
            }
        }
        if (Utility.smartphoneFlag){
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(_screenWidth,_listView1Length);
            lp.leftMargin = 0;
            lp.topMargin = _viewHeader._height;
            lp.addRule(RelativeLayout.ALIGN_TOP);
            relativeLayout.addView(_horizontalScrollView,lp);
        }else{
            try{
                if (_listEditMode == false){
                    // The tablet search box spans the gap between the switch, which ends at 10 + 2
                    // * _segmentedLength, and the add button, with 10 px on each side. Its height
                    // of _buttonLength - 20 centred in a header of _buttonLength + 20 gives a top
                    // of 20 for any button size.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(_screenWidth-_segmentedLength*2 -_buttonLength-40,_buttonLength-20);
                    lp.leftMargin = _segmentedLength*2 + 20;
                    lp.topMargin = (_viewHeader._height - (_buttonLength - 20)) / 2;
                    lp.addRule(RelativeLayout.ALIGN_TOP);
                    relativeLayout.addView(_searchView,lp);
                }
                // The titles fill the width to the right of the left column.
                RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(_screenWidth - _listView1Width,_listView1Length);
                lp3.leftMargin = _listView1Width;
                lp3.topMargin = _viewHeader._height;
                lp3.addRule(RelativeLayout.ALIGN_TOP);
                relativeLayout.addView(_listView2,lp3);
            } catch (Exception e) {
                Utility.catchError("changeScreen",e);
            }
        }
        try{
            if(_listEditMode){
                RelativeLayout.LayoutParams lp_trash = new RelativeLayout.LayoutParams(_buttonLength,_buttonLength);
                lp_trash.leftMargin = _screenWidth - _buttonLength - 10;
                lp_trash.topMargin = 10;
                lp_trash.addRule(RelativeLayout.ALIGN_TOP);
                relativeLayout.addView(_buttonTrash,lp_trash);
            }
        } catch (Exception e) {
            Utility.catchError("Initialize_buttonTrash",e);
        }
        try{
            _viewFooter._width = _screenWidth;
            _viewFooter._height= _buttonLength + 20;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(_screenWidth,_viewFooter._height);
            lp.leftMargin = 0;
            // The footer is pinned to the bottom of the measured layout.
            lp.topMargin = _screenHeight - _viewFooter._height;
            lp.addRule(RelativeLayout.ALIGN_TOP);
            relativeLayout.addView(_viewFooter,lp);
        } catch (Exception e) {
            Utility.catchError("Initialize_Footer",e);
        }
        if (Utility.smartphoneFlag){
            if(mode == 1 || mode == 3){
                try{
                    if (_screenId != 1 && _screenId != 3 && _listEditMode == false){
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(_segmentedLength,_buttonLength);
                        lp.leftMargin = 10;
                        lp.topMargin = 5;
                        lp.addRule(RelativeLayout.ALIGN_TOP);
                        relativeLayout.addView(_buttonGroup,lp);
                        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(_segmentedLength,_buttonLength);
                        lp2.leftMargin = 0;
                        lp2.topMargin = 5;
                        lp2.addRule(RelativeLayout.RIGHT_OF, 3);
                        relativeLayout.addView(_buttonDate,lp2);
                    }
                } catch (Exception e) {
                    Utility.catchError("changeScreen",e);
                }
            }
        }

        if(mode == 1 ){
            //[Group*]-[ Date ]
            try{
                _buttonGroup.setTextColor(Color.WHITE);
                _buttonGroup.setBackground(_gradient_buttonGroupOn);
                _buttonDate.setTextColor(Color.BLUE);
                _buttonDate.setBackground(_gradient_buttonDateOff);

                //listView
                if (Utility.smartphoneFlag){
                    relativeLayout_scrollView.removeAllViews();
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(_screenWidth,_listView1Length);
                    lp.leftMargin = 0;
                    lp.topMargin = 0;
                    lp.addRule(RelativeLayout.ALIGN_TOP);
                    relativeLayout_scrollView.addView(_listView1,lp);
                    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(_screenWidth,_listView1Length);
                    // The title list starts one screen width to the right, so scrolling the
                    // container by _screenWidth brings it into view.
                    lp2.leftMargin = _screenWidth;
                    lp2.topMargin = 0;
                    lp2.addRule(RelativeLayout.ALIGN_TOP);
                    relativeLayout_scrollView.addView(_listView2,lp2);
                }else{
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(_listView1Width,_listView1Length);
                    lp.leftMargin = 0;
                    lp.topMargin = _viewHeader._height;
                    lp.addRule(RelativeLayout.ALIGN_TOP);
                    relativeLayout.addView(_listView1,lp);
                    RelativeLayout.LayoutParams lp_edit = new RelativeLayout.LayoutParams(_buttonLength*2,_buttonLength);
                    lp_edit.leftMargin = _screenWidth -_buttonLength*2 - 20;
                    // This centres the button in the footer: footer top + (footer height - button
                    // height) / 2, which is the footer top + 10.
                    lp_edit.topMargin = _screenHeight - _viewFooter._height + (_viewFooter._height - _buttonLength)/2;
                    lp_edit.addRule(RelativeLayout.ALIGN_TOP);
                    relativeLayout.addView(_buttonListEdit,lp_edit);

                }
                if (_listEditMode == false){
                    //Group 追加ボタン
                    RelativeLayout.LayoutParams lp7 = new RelativeLayout.LayoutParams(_buttonLength ,_buttonLength);
                    lp7.leftMargin = 10;
                    lp7.topMargin = _screenHeight - _viewFooter._height + (_viewFooter._height - _buttonLength)/2;
                    lp7.addRule(RelativeLayout.ALIGN_TOP);
                    relativeLayout.addView(_buttonGroupAdd,lp7);
                    RelativeLayout.LayoutParams lp8 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp8.leftMargin = _buttonLength + 20;
                    lp8.topMargin = _screenHeight - _viewFooter._height + (_viewFooter._height - _buttonLength)/2;
                    lp8.addRule(RelativeLayout.ALIGN_TOP);
                    relativeLayout.addView(_textGroupAdd,lp8);
                }
            } catch (Exception e) {
                Utility.catchError("changeScreen",e);
            }
        }else if(mode ==2){
            //[ Group*]-[ Date ] Titleリスト
            try {
                _buttonGroup.setTextColor(Color.WHITE);
                _buttonGroup.setBackground(_gradient_buttonGroupOn);
                _buttonDate.setTextColor(Color.BLUE);
                _buttonDate.setBackground(_gradient_buttonDateOff);
                if (_listEditMode == false){
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(_buttonLength,_buttonLength);
                    lp.leftMargin = 10;
                    lp.topMargin = 10;
                    relativeLayout.addView(_buttonBack,lp);
                    // The search width leaves room for the back button on the left and the add
                    // button on the right, with 10-px gaps.
                    RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(_screenWidth - _buttonLength*2 -40,_buttonLength-20);
                    lp5.leftMargin = _buttonLength + 20;
                    lp5.topMargin = 20;
                    lp5.addRule(RelativeLayout.ALIGN_TOP);
                    relativeLayout.addView(_searchView,lp5);
                }
                RelativeLayout.LayoutParams lp_edit = new RelativeLayout.LayoutParams(_buttonLength*2 ,_buttonLength);
                lp_edit.leftMargin = _screenWidth -_buttonLength*2 - 20;
                lp_edit.topMargin = _screenHeight - _viewFooter._height + (_viewFooter._height - _buttonLength)/2;
                lp_edit.addRule(RelativeLayout.ALIGN_TOP);
                relativeLayout.addView(_buttonListEdit,lp_edit);
            } catch (Exception e) {
                Utility.catchError("changeScreen",e);
            }
        }else if(mode ==3 ){
            //[ Group ]-[Date* ]
            try{
                _buttonGroup.setTextColor(Color.BLUE);
                _buttonGroup.setBackground(_gradient_buttonGroupOff);
                _buttonDate.setTextColor(Color.WHITE);
                _buttonDate.setBackground(_gradient_buttonDateOn);
                if (Utility.smartphoneFlag){
                    relativeLayout_scrollView.removeAllViews();
                    //listView
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( _screenWidth / 2 , _listViewLength );
                    lp.leftMargin = 0;
                    lp.topMargin =  0;
                    lp.addRule(RelativeLayout.ALIGN_TOP);
                    relativeLayout_scrollView.addView(_listView3,lp);
                    RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams( _screenWidth -(_screenWidth / 2) , _listViewLength);
                    lp3.leftMargin = (_screenWidth / 2 ) + 1;
                    lp3.topMargin =  0;
                    lp3.addRule(RelativeLayout.ALIGN_TOP);
                    relativeLayout_scrollView.addView(_listView4,lp3);
                    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(_screenWidth,_listViewLength);
                    lp2.leftMargin = _screenWidth;
                    lp2.topMargin = 0;
                    lp2.addRule(RelativeLayout.ALIGN_TOP);
                    relativeLayout_scrollView.addView(_listView2,lp2);
                } else {
                    //listView
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(_listView1Width / 2 ,_listViewLength);
                    lp.leftMargin = 0;
                    lp.topMargin = _viewHeader._height;
                    lp.addRule(RelativeLayout.ALIGN_TOP);
                    relativeLayout.addView(_listView3,lp);
                    RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(_listView1Width / 2 ,_listViewLength);
                    lp3.leftMargin = _listView1Width / 2 ;
                    lp3.topMargin = _viewHeader._height;
                    lp3.addRule(RelativeLayout.ALIGN_TOP);
                    relativeLayout.addView(_listView4,lp3);
                    RelativeLayout.LayoutParams lp_edit = new RelativeLayout.LayoutParams(_buttonLength*2,_buttonLength);
                    lp_edit.leftMargin = _screenWidth -_buttonLength*2 - 20;
                    lp_edit.topMargin = _screenHeight - _viewFooter._height + (_viewFooter._height - _buttonLength)/2;
                    lp_edit.addRule(RelativeLayout.ALIGN_TOP);
                    relativeLayout.addView(_buttonListEdit,lp_edit);
                }
            } catch (Exception e) {
                Utility.catchError("changeScreen",e);
            }
        } else if (mode == 4) {
            //[ Group ]-[Date* ] Titleリスト
            try{
                _buttonGroup.setTextColor(Color.BLUE);
                _buttonGroup.setBackground(_gradient_buttonGroupOff);
                _buttonDate.setTextColor(Color.WHITE);
                _buttonDate.setBackground(_gradient_buttonDateOn);
                if (_listEditMode == false) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(_buttonLength, _buttonLength);
                    lp.leftMargin = 10;
                    lp.topMargin = 10;
                    relativeLayout.addView(_buttonBack, lp);
                    RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(_screenWidth - _buttonLength*2 -40,_buttonLength-20);
                    lp5.leftMargin = _buttonLength + 20;
                    lp5.topMargin = 15;
                    lp5.addRule(RelativeLayout.ALIGN_TOP);
                    relativeLayout.addView(_searchView, lp5);
                }
                RelativeLayout.LayoutParams lp_edit = new RelativeLayout.LayoutParams(_buttonLength*2, _buttonLength);
                lp_edit.leftMargin = _screenWidth - _buttonLength * 2 - 20;
                lp_edit.topMargin = _screenHeight - _viewFooter._height + (_viewFooter._height - _buttonLength) / 2;
                lp_edit.addRule(RelativeLayout.ALIGN_TOP);
                relativeLayout.addView(_buttonListEdit, lp_edit);
            } catch (Exception e) {
                Utility.catchError("changeScreen",e);
            }
        }
        _screenId = mode;
        _changeScreen =  false;
        return;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Groups and documents are reloaded only on a successful result. Either way the search
        // text is cleared and the view returns to a list screen.
        if (resultCode != RESULT_OK) {       //キャンセルされたときは何もしない
        } else {
            getData();
        }
        _searchView.setQuery("",false);
        // 親ビューのスクロール
        if (Utility.smartphoneFlag){
            // On phones the return goes through scrollAnimation(0), which also switches back to
            // screen 1 or 3.
            _handler.post(new Runnable(){
                public void run(){
                    scrollAnimation(0);
                }
            });
        }else{
            changeListButton(1);
        }
    }

    /**
     * The order matters here. setTitle reads _groupId filled by readGroup, and setMonth reads
     * _data and _yearName filled by readDocument. An exception at any step skips every step after
     * it.
     */
    private void getData(){
        try{
            readGroup();
            _groupAdapter.notifyDataSetChanged();
            readDocument();
            _yearAdapter.notifyDataSetChanged();
            // With no notes left there is no year, and the months are emptied all the same.
            setMonth(_yearName.size() > 0 ? _yearName.get(0) : "");
            setTitle(_groupId[0]);
            _titleAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Utility.catchError("getData",e);
        }
    }

    /**
     * Fills the group arrays sorted by name and adds a last entry "-1" for Others. After a
     * successful read both arrays have at least one element and the last id is "-1", which the
     * Others branch of setTitle relies on.
     */
    public void readGroup(){
        _groupName= null;
        _groupId= null;
        try{
            if (_db == null){
                DBHelper dbHelper = new DBHelper(ListActivity.this);
                _db = dbHelper.getWritableDatabase();
            }
            Cursor c1 = _db.rawQuery(
                    "select id,name from groupList order by name",null
            );
            int Count = c1.getCount();
            if (Count == 0){
                _groupName = new String[1];
                _groupId = new String[1];
                _groupName[0] = getString(R.string.Others);
                _groupId[0] = "-1";
            }else{
                _groupName = new String[Count+1];
                _groupId = new String[Count+1];
                //START READING DATA
                c1.moveToFirst();
                for (int i = 0; i<Count; i++){
                    _groupId[i] = c1.getString(0);
                    _groupName[i] = c1.getString(1);
                    c1.moveToNext();
                }
                _groupName[Count] = getString(R.string.Others);
                _groupId[Count] = "-1";
            }
            c1.close();
        }catch(Exception e){
            e.toString();
        }
    }

    /**
     * Loads every document sorted by date, then name. _dataRecordCount holds the row count and
     * bounds every loop over _data. Years are gathered in the same pass, so they come out
     * ascending and without repeats.
     */
    private void readDocument(){
        _data  = null;
        _yearName.clear();
        _monthName.clear();
        _dateName = null;
        _dataRecordCount =0;
        try{
            if (_db == null){
                DBHelper dbHelper = new DBHelper(ListActivity.this);
                _db = dbHelper.getWritableDatabase();
            }
            Cursor c1 = _db.rawQuery(
                    "select id,name,date,groupid,linetype from documentList order by date,name",null
            );
            int Count = c1.getCount();
            if (Count == 0){
                _data= new String[0][0];
                _dateName= new String[0];
            }else{
                c1.moveToFirst();
                //START READING DATA
                _data= new String[Count][5];
                _dateName= new String[Count];
                _dataRecordCount = Count;
                for (int i = 0; i<Count; i++){
                    _data[i][0] = c1.getString(0);  //id
                    _data[i][1] = c1.getString(1);  //name
                    _data[i][2] = c1.getString(2);  //date
                    _data[i][3] = c1.getString(3);  //groupid
                    _data[i][4] = c1.getString(4);  //linetype
                    //YEAR
                    setYearName(_data[i][2]);
                    c1.moveToNext();
                }
            }
            c1.close();
        }catch(Exception e){
            e.toString();
        }
    }

    /**
     * Adds the year of one date to _yearName unless it is already there.
     */
    private void setYearName(String date){
        try{
            int idx =0;
            //YEAR
            String yearName = date.substring(0,4);
            boolean addFlag = true;
            for(idx = 0; idx< _yearName.size(); idx++){
                if (_yearName.get(idx).equals(yearName)){
                    addFlag = false;
                    break;
                }
            }
            if (addFlag){
                _yearName.add(yearName);
            }
        }catch(Exception e){
            e.toString();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch(parent.getId()){
            case 100:
                _groupSelectedIndex = position;
                _groupAdapter.notifyDataSetChanged();
                if (Utility.smartphoneFlag){
                    try{
                        scrollHorizontal(1);
                    } catch (Exception e) {
                        e.toString();
                    }
                }
                setTitle(_groupId[position]);
                break;
            case 101:
                //Documentリスト
                try{
                    // In edit mode a tap only marks the row for the trash button.
                    _titleSelectedIndex = position;
                    _titleAdapter.notifyDataSetChanged();
                    if (!_listEditMode){
                        allListFocusOut();
                        // This uses position rather than _titleSelectedIndex, because
                        // allListFocusOut has just reset the selection to -1.
                        int idx = Integer.parseInt(_titleIndex.get(position));
                        //Document Open
                        Intent it = new Intent(getApplication(), MainActivity.class);
                        //id
                        it.putExtra("documentId", _data[idx][0]);
                        //name
                        it.putExtra("documentName", _data[idx][1]);
                        //date
                        it.putExtra("documentDate", _data[idx][2]);
                        //linetype
                        it.putExtra("documentType", _data[idx][4]);
                        it.putExtra("currentObjectTag", 0);
                        it.putExtra("inputMode" , 0);
                        startActivityForResult(it, 1);
                    }
                }catch(Exception e){
                    Utility.catchError("onItemClick(101)",e);
                }
                break;
            case 102:
                _yearSelectedIndex = position;
                _monthSelectedIndex = 0;
                _yearAdapter.notifyDataSetChanged();
                setMonth(_yearName.get(position));
                break;
            case 103:
                _monthSelectedIndex = position;
                _monthAdapter.notifyDataSetChanged();
                //scroll to right document list
                try {
                    if (Utility.smartphoneFlag){
                        scrollHorizontal(1);
                    }
                } catch (Exception e) {
                    e.toString();
                }
                setTitle(_yearName.get(_yearSelectedIndex),_monthValue.get(position));
                break;
        }
    }

    /**
     * Leaving for another activity hides the keyboard, moves every list selection back to its
     * first entry and clears the title selection.
     */
    private void allListFocusOut(){
        try{
            //キーボードを隠す
            ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(_searchView.getWindowToken(),0);
            _groupSelectedIndex = 0;
            _yearSelectedIndex = 0;
            _monthSelectedIndex = 0;
            _titleSelectedIndex = -1;
            _groupAdapter.notifyDataSetChanged();
            _titleAdapter.notifyDataSetChanged();
            _yearAdapter.notifyDataSetChanged();
            _monthAdapter.notifyDataSetChanged();
        }catch(Exception e){
            e.toString();
        }
    }

    //Group*
    private void setTitle(String id){
        // Lists the documents of one group id, filtered by the search text.
        _titleIndex.clear();
        _titleName.clear();
        try{
            for (int idx=0; idx<_dataRecordCount; idx++){
                String groupId = _data[idx][3];
                // A null or empty groupid counts as "-1", which matches no real group, so such a
                // document lands under Others.
                if (groupId == null || groupId.length() == 0){
                    groupId = "-1";
                }
                // groupid may hold several ids separated by commas, and a document is listed under
                // every group it names.
                String[] groups = groupId.split(",");
                // For Others, a document is added when one of its ids matches no real group. The
                // inner scan reaches its last index only when no break occurred, and that last
                // entry is always "-1", so the add happens there. With groupid "3,9" where only
                // group 3 exists, the unmatched 9 puts the document under Others as well as under
                // 3.
                if (id.equals("-1")){
                    //その他
                    others:
                    for (int jdx=0; jdx<groups.length; jdx++){
                        //同じグループに所属しているか否かのチェック
                        for (int kdx=0; kdx<_groupId.length; kdx++){
                            //-1以外の既存グループに所属していれば対象外
                            if (!_groupId[kdx].equals("-1") && groups[jdx].equals(_groupId[kdx])){
                                break;
                            }
                            if (kdx == _groupId.length -1){
                                if (_whereString == ""){
                                    _titleName.add(Utility.formatDate(_data[idx][2], this) +" " +  _data[idx][1]);
                                    _titleIndex.add(String.valueOf(idx));
                                }else{
                                    // The name filter is a case-sensitive substring match.
                                    if (_data[idx][1].indexOf(_whereString) != -1){
                                        _titleName.add(Utility.formatDate(_data[idx][2], this) +" " +  _data[idx][1]);
                                        _titleIndex.add(String.valueOf(idx));
                                    }
                                }
                                // Listed once, however many of its ids are unknown.
                                break others;
                            }
                        }
                    }
                }else{
                    for (int jdx=0; jdx<groups.length; jdx++){
                        //同じグループに所属しているか否かのチェック
                        if (groups[jdx].equals(id)){
                            if (_whereString == ""){
                                _titleName.add(Utility.formatDate(_data[idx][2], this) +" " +  _data[idx][1]);
                                _titleIndex.add(String.valueOf(idx));
                            }else{
                                if (_data[idx][1].indexOf(_whereString) != -1){
                                    _titleName.add(Utility.formatDate(_data[idx][2], this) +" " +  _data[idx][1]);
                                    _titleIndex.add(String.valueOf(idx));
                                }
                            }
                        }
                    }
                }
            }
            // Every rebuild clears the title selection, so deleting needs a fresh tap.
            _titleSelectedIndex =-1;
            _titleAdapter.notifyDataSetChanged();
        }catch(Exception e){
            e.toString();
        }
    }

    //Date*
    private void setTitle(String year,String month){
        // Lists the documents of one year and month, filtered by the search text.
        try{
            _titleIndex.clear();
            _titleName.clear();
            for (int idx=0; idx<_dataRecordCount; idx++){
                //yearMonth
                if (_data[idx][2].substring(0,6).equals(year + month)){
                    if (_whereString == ""){
                        _titleName.add(Utility.formatDate(_data[idx][2], this) +" " +  _data[idx][1]);
                        _titleIndex.add(String.valueOf(idx));
                    }else{
                        if (_data[idx][1].indexOf(_whereString) != -1){
                            _titleName.add(Utility.formatDate(_data[idx][2], this) +" " +  _data[idx][1]);
                            _titleIndex.add(String.valueOf(idx));
                        }
                    }
                }
            }
            _titleSelectedIndex = -1;
            _titleAdapter.notifyDataSetChanged();
        }catch(Exception e){
            e.toString();
        }
    }

    /**
     * Stores the search text and rebuilds the title list for the current view.
     */
    private void setSearchText(String newText){
        //DateまたはGroup
        try{
            _whereString = newText;
            // Screens 1 and 2 filter by the selected group, and 3 and 4 by the selected year and
            // month.
            if (_screenId == 1 || _screenId == 2){
                setTitle(_groupId[_groupSelectedIndex]);
            }
            else{//日付
                if (_yearName.size() >0){
                    setTitle(_yearName.get(_yearSelectedIndex),_monthValue.get(_monthSelectedIndex));
                }
            }
        }catch(Exception e){
            e.toString();
        }
    }

    /**
     * Collects the distinct months of one year. They come out ascending because _data is sorted by
     * date. _monthValue keeps the two-digit code and _monthName its display text at the same
     * index.
     */
    private void setMonth(String year){
        _monthName.clear();
        _monthValue.clear();
        for (int idx=0; idx<_dataRecordCount; idx++){
            //Getmonth
            if (_data[idx][2].substring(0,4).equals(year)){
                String monthStr = _data[idx][2].substring(4, 6);
                boolean addFlag = true;
                if (_monthValue.size()>0){
                    addFlag = true;
                    for (int jdx = 0; jdx<_monthValue.size(); jdx++){
                        if (_monthValue.get(jdx).equals(monthStr)){
                            addFlag = false;
                        }
                    }
                }
                //未登録の月なら追加
                if (addFlag){
                    _monthValue.add(_data[idx][2].substring(4,6));
                    _monthName.add(Utility.getMonthName(_monthValue.get(_monthValue.size()-1), this));
                }
            }
        }//next idx
        _monthAdapter.notifyDataSetChanged();
    }

    /**
     * Row views are recycled, so only the text and the highlight are set on every call, while the
     * size is fixed when a row is first built. The highlight follows the matching selection index,
     * so callers notify after changing it.
     */
    private class GroupAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return _groupName.length;
        }

        @Override
        public String getItem(int position) {
            return _groupName[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout layout;
            if (convertView == null) {
                layout = new LinearLayout(ListActivity.this);
                convertView = layout;
                layout.setPadding(0,0,0,0);
                layout.setGravity(Gravity.CENTER_VERTICAL);
                TextView text = new TextView(ListActivity.this);
                text.setTag("text");
                text.setTextColor(Color.BLACK);
                text.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                text.setPadding(5, 0, 0, 0);
                if (Utility.smartphoneFlag){
                    text.setWidth(_screenWidth);
                    text.setHeight(_buttonLength);
                }else{
                    text.setWidth(_listView1Width);
                    // Tablet rows are 90% of the button length, rounded up; 80 gives 72.
                    text.setHeight((int) Math.ceil(_buttonLength*0.9));
                }
                layout.addView(text);
            }
            TextView text = (TextView) convertView.findViewWithTag("text");
            text.setText(_groupName[position]);
            if (position == _groupSelectedIndex) {
                text.setBackground(Utility.getSelectDrawable());
            } else {
                text.setBackground(Utility.getUnselectDrawable());
            }
            return convertView;
        }
    }

    private class MonthAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return _monthName.size();
        }

        @Override
        public String getItem(int position) {
            return _monthName.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout layout;
            if (convertView == null) {
                layout = new LinearLayout(ListActivity.this);
                convertView = layout;
                layout.setPadding(0,0,0,0);
                layout.setGravity(Gravity.CENTER_VERTICAL);
                TextView text = new TextView(ListActivity.this );
                text.setTag("text");
                text.setTextColor(Color.BLACK);
                text.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                text.setPadding(5, 0, 0, 0);
                if (Utility.smartphoneFlag){
                    text.setWidth(_screenWidth /2);
                    text.setHeight(_buttonLength);
                }else{
                    text.setWidth(_listView1Width /2);
                    text.setHeight((int) Math.ceil(_buttonLength*0.9));
                }
                layout.addView(text);
            }
            TextView text = (TextView) convertView.findViewWithTag("text");
            text.setText(_monthName.get(position));
            if (position == _monthSelectedIndex) {
                text.setBackground(Utility.getSelectDrawable());
            } else {
                text.setBackground(Utility.getUnselectDrawable());
            }
            return convertView;
        }
    }

    private class YearAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return _yearName.size();
        }

        @Override
        public String getItem(int position) {
            return _yearName.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout layout;
            if (convertView == null) {
                layout = new LinearLayout(ListActivity.this);
                convertView = layout;
                layout.setPadding(0,0,0,0);
                layout.setGravity(Gravity.CENTER_VERTICAL);
                TextView text = new TextView(ListActivity.this );
                text.setTag("text");
                text.setTextColor(Color.BLACK);
                text.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                text.setPadding(5, 0, 0, 0);
                if (Utility.smartphoneFlag){
                    text.setWidth(_screenWidth /2);
                    text.setHeight(_buttonLength);
                }else{
                    text.setWidth(_listView1Width/2);
                    text.setHeight((int) Math.ceil(_buttonLength*0.9));
                }
                layout.addView(text);
            }
            TextView text = (TextView) convertView.findViewWithTag("text");
            text.setText(_yearName.get(position));
            if (position == _yearSelectedIndex) {
                text.setBackground(Utility.getSelectDrawable());
            } else {
                text.setBackground(Utility.getUnselectDrawable());
            }
            return convertView;
        }
    }

    private class TitleAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return _titleName.size();
        }

        @Override
        public String getItem(int position) {
            return _titleName.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout layout;
            if (convertView == null) {
                layout = new LinearLayout(ListActivity.this );
                convertView = layout;
                layout.setPadding(0,0,0,0);
                layout.setGravity(Gravity.CENTER_VERTICAL);
                //text
                TextView text = new TextView(ListActivity.this );
                text.setTag("text");
                text.setTextColor(Color.BLACK);
                text.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                text.setPadding(5, 0, 0, 0);
                if (Utility.smartphoneFlag){
                    text.setWidth(_screenWidth);
                    text.setHeight(_buttonLength);
                }else{
                    text.setWidth(_screenWidth - _listView1Width);
                    text.setHeight((int) Math.ceil(_buttonLength*0.9));
                }
                layout.addView(text);
            }
            TextView text = (TextView) convertView.findViewWithTag("text");
            text.setText(_titleName.get(position));
            if (position == _titleSelectedIndex) {
                text.setBackground(Utility.getSelectDrawable());
            } else {
                text.setBackground(Utility.getUnselectDrawable());
            }
            return convertView;
        }
    }

    //savepreference
    private void savePreferences(String key,int value){
        SharedPreferences pref = getSharedPreferences("pocketnote",MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key ,value);
        // commit writes before returning, so the next read sees the new value.
        editor.commit();
    }
    /*
     * GooglePlayに誘導メッセージ
     */
    private void gotoGooglePlay(){
        try{
            android.support.v7.app.AlertDialog.Builder alertDlg = new android.support.v7.app.AlertDialog.Builder(this);
            alertDlg.setMessage(getString(R.string.Show_GooglePlay));
            alertDlg.setPositiveButton(
                    getString(R.string.OK),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //GooglePlay表示
                            savePreferences("appStoreCount",-100);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=net.dordavio.pocketnote"));
                            startActivity(intent);
                            return;

                        }
                    });
            alertDlg.setNegativeButton(
                    getString(R.string.Cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            alertDlg.create().show();
        }catch(Exception e){
            e.toString();
        }
    }

    //データベースhelper
    private class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        /**
         * onCreate runs only when the database file is new. The "if not exists" clauses keep a
         * repeated run harmless.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            String sql = null;
            //documentList
            sql = "create table if not exists documentList("
                    + "id text primary key,"            //0:id
                    + "name text,"                      //1:name
                    + "date text,"                      //2:date   YYYYMMDD
                    + "groupid text,"                   //3:groupid
                    + "linetype integer,"               //4:lineType
                    + "other text"
                    + ")";
            db.execSQL(sql);

            //groupList
            sql = "create table if not exists groupList("
                    + "id text primary key,"            //0:id
                    + "name text,"                      //1:name
                    + "other text"
                    + ")";
            db.execSQL(sql);

            //objectList
            sql = "create table if not exists objectList("
                    + "id text,"                        //0:id
                    + "objectNo integer,"               //1:ObjectNo
                    + "objectType integer,"             //2:objectType
                    + "positionMinX integer,"           //3:positionMinX
                    + "positionMinY integer,"           //4:positionMinY
                    + "width integer,"                  //5:Width
                    + "height integer,"                 //6:Height
                    + "lineMinX integer,"               //7:lineMinX
                    + "lineMinY integer,"               //8:lineMinY
                    + "lineMaxX integer,"               //9:lineMaxX
                    + "lineMaxY integer,"               //10:lineMaxY
                    + "frontBackType integer,"          //11:frontBackType
                    + "frontBackDateTime text,"         //12:frontBackDateTime
                    + "data BLOB,"                      //13:data
                    + "color integer,"                  //14:color
                    + "arrowFlag integer,"              //15:arrowFlag
                    + "latitude real,"                  //16:latitude
                    + "latitudeDelta real,"             //17:latitudeDelta
                    + "longitude real,"                 //18:longitude
                    + "longitudeDelta real,"            //19:longitudeDelta
                    + "annotationlatitude text,"        //20:annotationlatitude
                    + "annotationlongitude text,"       //21:annotationlongitude
                    + "other text"
                    + ")";
            // objectList.id is not a key and may repeat. It holds the document id, which is how
            // deleteDocumentData removes a document's objects together with it.
            db.execSQL(sql);
        }

        /**
         * With DB_VERSION 1 and this method empty, a table change made in onCreate reaches only
         * new installs.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private void deleteDocumentData(String id){
        // DBオープン
        DBHelper helper = new DBHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.delete("documentList", "id = ?", new String[] {id});
            db.delete("objectList", "id = ?", new String[] {id});
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // DBクローズ
            db.close();
        }
    }

    private boolean _changeScreen = false;
    /**
     * Callback from HorizontalScrollViewForList. 1 scrolls to the title list and any other value
     * scrolls back to the left list.
     */
    @Override
    public void scrollHorizontal(int direction) {
        try{
            // Edit mode locks horizontal navigation.
            if (_listEditMode)    return;
            if(direction == 1){
                // 親ビューのスクロール
                _handler.post(new Runnable(){
                    public void run(){
                        scrollAnimation(_screenWidth);
                    }
                });
            }else{
                //左に戻る
                _handler.post(new Runnable(){
                    public void run(){
                        scrollAnimation(0);
                    }
                });
            }
        }catch(Exception e) {
            Utility.catchError("scrollHorizontal",e);
        }
    }

    private void scrollAnimation(final int width){
        try{
            // Requests are ignored while an animation runs. The listener below sets and clears the
            // flag.
            if(_horizontalScrollView.isAnimation )    return;
            // Targets up to half the width count as the list screen, and targets from two thirds
            // on count as the title screen. The screen mode changes before the scroll starts.
            if ( width >= 0 && width <= _screenWidth / 2 ) {
                changeListButton(1);
            }else if ( width >= _screenWidth / 3 * 2){
                changeListButton(2);
            }
            // The target is taken relative to the view's x position in its parent, which
            // changeScreen leaves at 0, so it normally equals width.
            int x = width - (int)_horizontalScrollView.getX();
            ObjectAnimator anim = ObjectAnimator.ofInt (
                    _horizontalScrollView, "scrollX", x
            );
            AnimatorSet animSet = new AnimatorSet();
            animSet.setDuration(300);
            animSet.playTogether(anim);
            animSet.addListener( new Animator.AnimatorListener(){
                @Override
                public void onAnimationEnd(Animator animator) {
                    _horizontalScrollView.isAnimation = false;
                }
                @Override
                public void onAnimationCancel(Animator animator) {
                    _horizontalScrollView.isAnimation = false;
                }
                @Override
                public void onAnimationRepeat(Animator animator) {}
                @Override
                public void onAnimationStart(Animator animator) {
                    _horizontalScrollView.isAnimation = true;
                }
            });
            animSet.start();
        } catch(Exception e){
            Utility.catchError("scrollAnimation",e);
        }
    }

    @Override
    public void changeListButton(int direction) {
        try{
            if(_listEditMode)    return;
            if(direction == 2 ){
                if (_screenId == 2 || _screenId == 4) return;
                if(_screenId == 1){
                    changeScreen(2);
                }else if(_screenId == 3){
                    changeScreen(4);
                }
            }else{
                if (_screenId == 1 || _screenId == 3) return;
                if(_screenId == 2){
                    changeScreen(1);
                }else if(_screenId == 4){
                    changeScreen(3);
                }
            }
        } catch(Exception e){
            Utility.catchError("changeListButton",e);
        }
    }
}
