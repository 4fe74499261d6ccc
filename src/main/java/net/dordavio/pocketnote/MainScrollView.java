/*
 * Shows one note page as a white layout inside a horizontal scroller inside this vertical
 * scroller. The ruled paper, a freehand canvas, and movable text boxes, pictures, lines, boxes and
 * a single map panel are laid on the page by margins. Touches reach it through onTouch on an
 * object or through onHorizontalTouchEvent for the bare page, and the input mode decides what a
 * tap creates. Utility._currentObjectTag holds the selection as kind plus list index, or 20000
 * during freehand input, and most editing methods act on whatever it names. Every change is
 * written at once to the SQLite table objectList, one row per object keyed by document id and
 * objectNo, and loadObjects rebuilds the page from those rows. setListener has to come before
 * initialize, since loading a map row and most taps call back into the listener.
 */
package net.dordavio.pocketnote;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The page of the note editor: a vertical scroller holding a PNHorizontalScrollView that holds the
 * page itself, _printWidth by _printHeight. On the page lie MainView (the paper), the CanvasView
 * for freehand input, then the objects in their front-to-back order. Every object is a row of
 * objectList under the document id, keyed by objectNo, which each object view keeps as its tag.
 */
public class MainScrollView extends ScrollView implements PNHorizontalViewListener, CanvasListener, MapListener, View.OnTouchListener {
    /**
     * true: the page scrolls sideways only; false: up and down only.
     */
    public boolean _horizontalFlag = false;
    /**
     * true until initialize has loaded the document.
     */
    public boolean _loadFlag = true;
    /**
     * The mode MainActivity sets: 0 none, 1 text, 2 picture, 3 line, 4 diagram, 10 map, 20 freehand.
     */
    public int _inputMode = 0;
    public int _documentSize = 0;
    /**
     * Page width and height in pixels, set only by changeSize; the freehand bitmap, the blank
     * bitmap inputBack starts from and the print bitmap all take this size.
     */
    public int _printWidth = 0;
    public int _printHeight = 0;
    /**
     * True while the touch point marker is on the page; in line mode it also means the next tap
     * ends a line that starts at _realxposition, _realyposition.
     */
    public boolean _showTouchPoint = false;
    /**
     * The last tap on the page, in page coordinates: where the next object is placed.
     */
    public float _realxposition = 0;
    public float _realyposition = 0;
    /**
     * True while a map panel is on the page; a tap in map mode asks for a map only when this is
     * false, so a page holds one map.
     */
    public boolean _mapShowFlag = false;
    /**
     * The map's snapshot for output, set by MainActivity.getMapBitmap.
     */
    public Bitmap _mapBitmap = null;
    /**
     * A selected view's index in its list plus its kind's base is what Utility._currentObjectTag
     * holds, so removing an entry shifts the tags of the entries after it.
     */
    public ArrayList<PNEditText> _pnTextView = new ArrayList<>();
    public ArrayList<PNImageView> _imageView = new ArrayList<>();
    public ArrayList<LineView> _lineView = new ArrayList<>();
    public ArrayList<BoxView> _boxView = new ArrayList<>();

    private static final int LINE_MARGIN = 15;       // room around a line for its arrowheads and touches
    /**
     * Raw pixels a finger may move on both axes and still count as a tap; a drag starts only past
     * this.
     */
    private static final int TOUCH_SLOP = 10;
    /**
     * Callbacks into the activity for keyboard, buttons, gallery, box choice and map; taps and
     * loading a map row call it, so it must be set first.
     */
    private MainScrollListener _listener;
    private PNHorizontalScrollView _horizontalScrollView;
    private RelativeLayout _layout;
    private MainView _mainView;
    private CanvasView _canvasView;
    private TouchPoint _touchPoint;
    /**
     * The one map panel; a second showMapView call replaces this reference, and deleteObject sets
     * it back to null.
     */
    private PNMapView _pnMapView = null;
    /**
     * The view shown inside the map panel; showMapView(w, h) puts it into a new panel again and
     * getPrintBitmap uses its offset for the map snapshot.
     */
    private View _mapContent = null;
    private String _documentId = "";
    /**
     * Each new object takes ++_objectNo, and loadObjects raises it to the largest stored number,
     * so a new row never reuses a stored objectNo.
     */
    private int _objectNo = 0;                          // the highest objectNo in use
    private Bitmap _savedDrawing = null;                // the freehand drawing as last stored
    /**
     * Set by any stroke, by inputBack and by allErase; inputEnd writes the drawing only when this
     * is true.
     */
    private boolean _drawChanged = false;
    /**
     * The object being dragged, the raw finger position and the object's margins when the drag
     * began, and whether the finger has moved past TOUCH_SLOP yet.
     */
    private View _dragView = null;
    private float _dragRawX, _dragRawY;
    private int _dragLeft, _dragTop;
    private boolean _dragMoved = false;
    /**
     * A down on the bare page and its raw position, used on up to tell a tap from a scroll.
     */
    private boolean _pageTouched = false;
    private float _downRawX, _downRawY;

    /**
     * Builds the view tree this > horizontal scroller > white layout; the paper and canvas are
     * only created here and get added by place in changeSize.
     */
    public MainScrollView(Context context) {
        super(context);
        _horizontalScrollView = new PNHorizontalScrollView(context);
        _horizontalScrollView.setListener(this);
        this.addView(_horizontalScrollView);
        _layout = new RelativeLayout(context);
        _layout.setBackgroundColor(Color.WHITE);      // the paper, which the eraser's white matches
        _horizontalScrollView.addView(_layout);
        // Added later by place, the paper first and the canvas second, so the canvas draws over
        // the paper and every object is added after both.
        _mainView = new MainView(context);
        _canvasView = new CanvasView(context);
        _canvasView.setListener(this);
        _touchPoint = new TouchPoint(context);
    }

    /**
     * Must be called before initialize, because loadObjects calls the listener for a map row.
     */
    public void setListener(MainScrollListener listener) {
        _listener = listener;
    }

    /**
     * Builds the page at pw x ph with the given pen settings and loads every object of the
     * document.
     */
    public void initialize(String documentId, int pw, int ph, int penType, int pen1Size, int pen1Color, int pen2Size, int pen2Color, int eraseSize) {
        // Everything later that reads or writes rows keys them by this id.
        _documentId = documentId;
        // Clears any old selection, so getSelectedView does not index into lists that are about to
        // be refilled.
        Utility._currentObjectTag = 0;
        _canvasView.penType = penType;
        _canvasView.pen1Size = pen1Size;
        _canvasView.pen1ColorTag = pen1Color;
        _canvasView.pen2Size = pen2Size;
        _canvasView.pen2ColorTag = pen2Color;
        _canvasView.eraseSize = eraseSize;
        // Runs before loadObjects because a stored freehand row is drawn into the canvas bitmap
        // that changeSize creates.
        changeSize(pw, ph);
        loadObjects();
        // From here on the page counts as loaded.
        _loadFlag = false;
    }

    /**
     * Resizes the page; the objects and the freehand drawing stay where they are.
     */
    public void changeSize(int pw, int ph) {
        _printWidth = pw;
        _printHeight = ph;
        // The layout's size is the page size, and so the scroll range of both scrollers.
        _layout.setLayoutParams(new FrameLayout.LayoutParams(pw, ph));
        place(_mainView, 0, 0, pw, ph);
        _mainView.drawLine(pw, ph);
        // The old drawing is copied at its top-left into a new bitmap of the new size: shrinking
        // from 800x1000 to 600x1000 cuts off the right 200 pixels, growing leaves the new area
        // transparent.
        Bitmap drawing = _canvasView.mBitmap;
        _canvasView.mBitmap = Bitmap.createBitmap(pw, ph, Bitmap.Config.ARGB_8888);
        if (drawing != null) {
            new Canvas(_canvasView.mBitmap).drawBitmap(drawing, 0, 0, null);
        }
        // During freehand input the canvas starts input again so it draws on the new bitmap.
        if (Utility._currentObjectTag == 20000) {
            _canvasView.inputStart();
        }
        // On the first call this adds the canvas above the paper; on later calls it only resizes
        // both.
        place(_canvasView, 0, 0, pw, ph);
    }

    /**
     * Lays the page out again once MainActivity has added it back.
     */
    public void changeScreen() {
        // Lays the page out again and redraws it; the views and the stored rows stay as they are.
        requestLayout();
        invalidate();
    }

    /**
     * 0 plain, 1 ruled, 2 grid.
     */
    public void changeDocumentType(int type) {
        // The paper's line style changes and is redrawn at the current page size; nothing is
        // stored here.
        _mainView._drawlineType = type;
        _mainView.drawLine(_printWidth, _printHeight);
    }

    /**
     * Removes every child, the paper and canvas included, and drops the drawing, so a later
     * changeSize adds both again and starts from a blank drawing.
     */
    public void destoryAllObjects() {
        _mainView.endproc();
        _layout.removeAllViews();
        _pnTextView.clear();
        _imageView.clear();
        _lineView.clear();
        _boxView.clear();
        _pnMapView = null;
        _canvasView.mBitmap = null;
        _savedDrawing = null;
        _mapBitmap = null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Scrolls up and down only when the page does not scroll sideways and nothing is selected.
        if (_horizontalFlag || Utility._currentObjectTag >= 1000) {
            // Tags of 1000 and up also cover the map (10000) and freehand input (20000), so a drag
            // or a stroke is not taken as a vertical scroll.
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Touches on the page that no object took, and drags of the selected object that the
     * horizontal scroller took over. A short tap places an object in the current mode.
     */
    @Override
    public void onHorizontalTouchEvent(MotionEvent ev) {
        // Gets both plain page touches and moves of an object drag that the horizontal scroller
        // took over, so a drag is finished here as well as in onTouch.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _pageTouched = true;
                _downRawX = ev.getRawX();
                _downRawY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Does nothing unless an object drag is under way.
                dragTo(ev);
                break;
            case MotionEvent.ACTION_UP:
                // A tap means no drag just ended, the down was seen here and the finger moved less
                // than TOUCH_SLOP on both axes; x gets the horizontal scroll added, so x 120 with
                // scroll 300 becomes page x 420.
                if (!endDrag() && _pageTouched && Math.abs(ev.getRawX() - _downRawX) < TOUCH_SLOP && Math.abs(ev.getRawY() - _downRawY) < TOUCH_SLOP) {
                    touchPage(ev.getX() + _horizontalScrollView.getScrollX(), ev.getY());
                }
                _pageTouched = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                _pageTouched = false;
                break;
        }
    }

    /**
     * A touch on an object selects it and lets it be dragged. A text box still gets its own
     * touches unless it is being dragged, so it can take focus.
     */
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // During freehand input objects take no touches, so strokes reach the canvas beneath them.
        if (Utility._currentObjectTag == 20000) {
            return false;
        }
        // A text box returns false unless it is being dragged, so the edit field still gets the
        // down for its cursor and focus.
        boolean text = v instanceof PNEditText;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A line's view is the rectangle around the line; a touch farther than LINE_MARGIN
                // from the line falls through to whatever lies beneath.
                if (v instanceof LineView && !isOnLine((LineView) v, ev.getX(), ev.getY())) {
                    return false;
                }
                selectObject(v);
                _dragView = v;
                _dragRawX = ev.getRawX();
                _dragRawY = ev.getRawY();
                // The starting margins are kept so each move is measured from where the drag
                // began, not summed from step to step.
                _dragLeft = ((RelativeLayout.LayoutParams) v.getLayoutParams()).leftMargin;
                _dragTop = ((RelativeLayout.LayoutParams) v.getLayoutParams()).topMargin;
                _dragMoved = false;
                return !text;
            case MotionEvent.ACTION_MOVE:
                // For a text box the move is taken only once a drag has started; other objects
                // always take it.
                return dragTo(ev) || !text;
            case MotionEvent.ACTION_UP:
                return endDrag() || !text;
        }
        return !text;
    }

    /**
     * Raw screen coordinates are used because the view moves under the finger, which would shift
     * its own coordinates. Down at raw (100, 200) on an object at margins (50, 80), then a move to
     * (130, 205): dx is 30, past the slop, so it goes to (80, 85) with its size unchanged.
     */
    private boolean dragTo(MotionEvent ev) {
        if (_dragView == null) {
            return false;
        }
        float dx = ev.getRawX() - _dragRawX;
        float dy = ev.getRawY() - _dragRawY;
        // The slop is checked only until the first real move; after that even small moves are
        // applied.
        if (!_dragMoved && Math.abs(dx) < TOUCH_SLOP && Math.abs(dy) < TOUCH_SLOP) {
            return false;
        }
        _dragMoved = true;
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) _dragView.getLayoutParams();
        place(_dragView, _dragLeft + (int) dx, _dragTop + (int) dy, p.width, p.height);
        return true;
    }

    /**
     * Stores the object's new place only when it really moved, and tells the caller whether a drag
     * ended so that the up is not also taken as a tap.
     */
    private boolean endDrag() {
        boolean moved = _dragMoved;
        if (moved) {
            saveObject(_dragView);
        }
        _dragView = null;
        _dragMoved = false;
        return moved;
    }

    /**
     * Projects the touch onto the segment from (_minX, _minY) to (_maxX, _maxY), clamps the
     * projection to the segment and measures the distance. Segment (15, 15) to (115, 15) and touch
     * (60, 25): t is 4500 / 10000 = 0.45, the nearest point is (60, 15), the distance is 10, which
     * is on the line.
     */
    private boolean isOnLine(LineView l, float x, float y) {
        float dx = l._maxX - l._minX;
        float dy = l._maxY - l._minY;
        float length2 = dx * dx + dy * dy;
        // A zero-length line gives t 0, so the distance is to its single point.
        float t = length2 == 0 ? 0 : Math.max(0, Math.min(1, ((x - l._minX) * dx + (y - l._minY) * dy) / length2));
        return Math.hypot(x - l._minX - t * dx, y - l._minY - t * dy) <= LINE_MARGIN;
    }

    /**
     * A tap on the empty page clears the selection and places an object in the current mode at
     * (x, y).
     */
    private void touchPage(float x, float y) {
        // Any tap on the page first clears the selection.
        objectFocusOut();
        // The second tap in line mode: the first tap stored the start and showed the marker, this
        // one is the end, and the start is not overwritten.
        if (_inputMode == 3 && _showTouchPoint) {
            hideTouchPoint();
            LineView line = addLine(++_objectNo, (int) _realxposition, (int) _realyposition, (int) x, (int) y);
            newObject(line);
            return;
        }
        _realxposition = x;
        _realyposition = y;
        switch (_inputMode) {
            case 1:
                // A new text box is 200 wide with a height that wraps its content.
                PNEditText text = addText(++_objectNo, (int) x, (int) y, 200, RelativeLayout.LayoutParams.WRAP_CONTENT, "");
                newObject(text);
                text.requestFocus();
                // Selecting after requestFocus highlights the box and asks the listener for the
                // keyboard.
                selectObject(text);
                break;
            case 2:
                // The picture comes later through showImageView at the stored tap, and only while
                // the photo count is under Utility.maxPhotoCnt.
                if (_imageView.size() < Utility.maxPhotoCnt) {
                    _listener.showGallery();
                }
                break;
            case 3:
                showTouchPoint();
                break;
            // Marks the spot and asks for the box kind; showBoxView later places the box there.
            case 4:
                showTouchPoint();
                _listener.showSelectBox();
                break;
            case 10:
                if (!_mapShowFlag) {
                    _listener.showMap(false, (int) x, (int) y);
                }
                break;
        }
    }

    private void showTouchPoint() {
        // Marker radius: 10, or on phones Utility.baseLength / 50 if that is larger, so with
        // baseLength 1080 it is 21 and the marker is 42 wide, centred on the tap.
        int r = Utility.smartphoneFlag ? Math.max(10, Utility.baseLength / 50) : 10;
        // Removed first so that place adds it again on top of objects added since it was last
        // shown.
        _layout.removeView(_touchPoint);
        place(_touchPoint, (int) _realxposition - r, (int) _realyposition - r, r * 2, r * 2);
        _touchPoint.initialize();
        _showTouchPoint = true;
    }

    public void hideTouchPoint() {
        _layout.removeView(_touchPoint);
        _showTouchPoint = false;
    }

    /**
     * Places the picture at the last tap, fitted into w x h.
     */
    public void showImageView(Bitmap bitmap, int w, int h, boolean loadFlag) {
        // Keeps the aspect ratio with the smaller of the two ratios: a 4000x3000 picture into
        // 400x400 scales by 0.1 to 400x300.
        float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        PNImageView image = addImage(++_objectNo, bitmap, (int) _realxposition, (int) _realyposition, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale));
        // With loadFlag true the picture is only shown: no front/back order is set and no row is
        // written.
        if (!loadFlag) {
            newObject(image);
        }
    }

    /**
     * Places a box at the last tap: 1 rectangle, 2 circle, 3 triangle.
     */
    public void showBoxView(int type, int w, int h, boolean loadFlag) {
        // A box ends the marker shown when its spot was tapped.
        hideTouchPoint();
        BoxView box = addBox(++_objectNo, type, (int) _realxposition, (int) _realyposition, w, h);
        if (!loadFlag) {
            newObject(box);
        }
    }

    /**
     * Places the map panel holding view at the last tap. An empty frontBackDateTime is a new map.
     */
    public void showMapView(View view, int w, int h, int frontBackType, String frontBackDateTime, boolean loadFlag) {
        _mapContent = view;
        // An Android view can have only one parent, so the content is taken out of an earlier
        // panel before the new one takes it.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        _pnMapView = new PNMapView(getContext());
        _pnMapView._frontBackType = frontBackType;
        // A new map gets a fresh value from Utility.getMyId as its front/back time, while a
        // restored map keeps its stored one.
        _pnMapView._frontBackDateTime = frontBackDateTime.equals("") ? Utility.getMyId() : frontBackDateTime;
        _pnMapView.setListener(this);
        _pnMapView.initialize(getContext(), w, h, view);
        _pnMapView.changeWidthHeight(w, h);
        // Takes a fresh objectNo even when loading; loadObjects then sets the tag back to the
        // stored number.
        _pnMapView.setTag(++_objectNo);
        place(_pnMapView, (int) _realxposition, (int) _realyposition, w, h);
        _mapShowFlag = true;
        if (!loadFlag) {
            // Stored as objectType 10, the default in saveObject.
            saveObject(_pnMapView);
        }
    }

    /**
     * Puts the last map content into a new panel at the last tap, brought to the front and stored;
     * _mapContent must already be set.
     */
    public void showMapView(int w, int h) {
        showMapView(_mapContent, w, h, 1, "", false);
    }

    @Override
    public void selectMap(boolean showFlag) {
        // The flag is ignored.
        selectMap();
    }

    public void selectMap() {
        // Skips the map when it is already selected, which would otherwise clear and set the same
        // selection again.
        if (_pnMapView != null && Utility._currentObjectTag != 10000) {
            selectObject(_pnMapView);
        }
    }

    @Override
    public void changeMapType(int buttonType) {
        // The map type is stored as text in other, which loadObjects parses back, and then passed
        // on to the listener.
        ContentValues cv = new ContentValues();
        cv.put("other", String.valueOf(buttonType));
        updateData(10, cv);
        _listener.changeMapType(buttonType);
    }

    @Override
    public void searchAddress(String address) {
        _listener.searchAddress(address);
    }

    /**
     * The map's camera centre.
     */
    public void updateMapCenter(int objectType, double latitude, double longitude) {
        ContentValues cv = new ContentValues();
        cv.put("latitude", latitude);
        cv.put("longitude", longitude);
        updateData(objectType, cv);
    }

    /**
     * The map's pin: flag 1 with its place, 0 when there is none.
     */
    public void updateMapPin(int objectType, int flag, double latitude, double longitude) {
        ContentValues cv = new ContentValues();
        cv.put("arrowFlag", flag);
        // The pin coordinates go into text columns, so they are stored as strings.
        cv.put("annotationlatitude", String.valueOf(latitude));
        cv.put("annotationlongitude", String.valueOf(longitude));
        updateData(objectType, cv);
    }

    /**
     * The map's zoom.
     */
    public void updateMapZoom(int objectType, int zoom) {
        ContentValues cv = new ContentValues();
        // The zoom level is kept in the latitudeDelta column.
        cv.put("latitudeDelta", zoom);
        updateData(objectType, cv);
    }

    /**
     * Updates every row of this document that has the given objectType, whatever its objectNo;
     * each call opens its own helper and closes the database afterwards.
     */
    private void updateData(int objectType, ContentValues cv) {
        SQLiteDatabase db = new DBHelper(getContext()).getWritableDatabase();
        try {
            db.update("objectList", cv, "id = ? and objectType = ?", new String[]{_documentId, String.valueOf(objectType)});
        } finally {
            db.close();
        }
    }

    private PNEditText addText(int objectNo, int x, int y, int w, int h, String text) {
        final PNEditText textView = new PNEditText(getContext());
        textView.setText(text);
        textView.setTextSize(textView._fontSize);
        textView.setTextColor(Utility.getColor(textView._colorTag));
        textView.setGravity(Gravity.TOP | Gravity.LEFT);
        textView.setBackground(Utility.getUnselectDrawable());
        // The watcher is added after setText, so the first text does not write a row before the
        // view has its tag and layout params; after that every edit rewrites the row.
        textView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                saveObject(textView);
            }
        });
        // Goes into the list before addObject, so the view's index exists when it is selected.
        _pnTextView.add(textView);
        addObject(textView, objectNo, x, y, w, h);
        return textView;
    }

    private PNImageView addImage(int objectNo, Bitmap bitmap, int x, int y, int w, int h) {
        PNImageView image = new PNImageView(getContext());
        image.setImageBitmap(bitmap);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        _imageView.add(image);
        addObject(image, objectNo, x, y, w, h);
        return image;
    }

    /**
     * A line from (x1, y1) to (x2, y2) in page coordinates.
     */
    private LineView addLine(int objectNo, int x1, int y1, int x2, int y2) {
        LineView line = new LineView(getContext());
        _lineView.add(line);
        // Sets tag and listener itself instead of calling addObject, because setLine works out the
        // place from the end points.
        line.setTag(objectNo);
        line.setOnTouchListener(this);
        setLine(line, x1, y1, x2, y2);
        return line;
    }

    /**
     * The line's view spans the two points with LINE_MARGIN around them; the points are kept
     * relative to the view.
     */
    private void setLine(LineView line, int x1, int y1, int x2, int y2) {
        // From (100, 50) to (40, 120): left 25, top 35, the points inside the view are (75, 15)
        // and (15, 85), and the view is 90 wide and 100 high.
        int left = Math.min(x1, x2) - LINE_MARGIN;
        int top = Math.min(y1, y2) - LINE_MARGIN;
        line.drawLine(x1 - left, y1 - top, x2 - left, y2 - top);
        place(line, left, top, Math.abs(x2 - x1) + LINE_MARGIN * 2, Math.abs(y2 - y1) + LINE_MARGIN * 2);
    }

    private BoxView addBox(int objectNo, int type, int x, int y, int w, int h) {
        BoxView box = new BoxView(getContext());
        box._boxType = type;
        _boxView.add(box);
        addObject(box, objectNo, x, y, w, h);
        return box;
    }

    private void addObject(View v, int objectNo, int x, int y, int w, int h) {
        v.setTag(objectNo);
        v.setOnTouchListener(this);
        place(v, x, y, w, h);
    }

    /**
     * A new object goes in front of the others and is stored at once.
     */
    private void newObject(View v) {
        // Type 2 with the newest time puts it after all other type-2 objects in sortObjects, while
        // objects brought to the front (type 1) still rank above it; it already sits on top
        // because place appended it.
        setFrontBack(v, 2, Utility.getMyId());
        saveObject(v);
    }

    /**
     * Sets the view's place and size on the page, adding it on top if it is not there yet, and
     * keeps the object's own position fields in step.
     */
    private void place(View v, int x, int y, int w, int h) {
        // The view is placed by margins in the page layout, so x and y are page coordinates.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(w, h);
        param.leftMargin = x;
        param.topMargin = y;
        // addView appends, so a view placed for the first time draws above everything already on
        // the page.
        if (v.getParent() == null) {
            _layout.addView(v, param);
        } else {
            v.setLayoutParams(param);
        }
        // A text box keeps only its width, since its height may be WRAP_CONTENT.
        if (v instanceof PNEditText) {
            PNEditText text = (PNEditText) v;
            text._realX = x;
            text._realY = y;
            text._width = w;
        } else if (v instanceof PNImageView) {
            PNImageView image = (PNImageView) v;
            image._realx = x;
            image._realy = y;
            image._widthValue = w;
            image._heightValue = h;
        } else if (v instanceof LineView) {
            LineView line = (LineView) v;
            line._realX = x;
            line._realY = y;
            line._width = w;
            line._height = h;
        } else if (v instanceof BoxView) {
            BoxView box = (BoxView) v;
            box._realX = x;
            box._realY = y;
            box._width = w;
            box._height = h;
        } else if (v instanceof PNMapView) {
            PNMapView map = (PNMapView) v;
            map._realX = x;
            map._realY = y;
            map._width = w;
            map._height = h;
        }
    }

    /**
     * The selected object: Utility._currentObjectTag 1000+i text, 2000+i picture, 3000+i line,
     * 4000+i box, 10000 the map. null for anything else.
     */
    private View getSelectedView() {
        // The tag is the kind's base plus the list index, so 2003 returns _imageView.get(3).
        int tag = Utility._currentObjectTag;
        if (tag >= 1000 && tag < 2000) {
            return _pnTextView.get(tag - 1000);
        } else if (tag >= 2000 && tag < 3000) {
            return _imageView.get(tag - 2000);
        } else if (tag >= 3000 && tag < 4000) {
            return _lineView.get(tag - 3000);
        } else if (tag >= 4000 && tag < 5000) {
            return _boxView.get(tag - 4000);
        } else if (tag == 10000) {
            return _pnMapView;
        }
        return null;
    }

    private void selectObject(View v) {
        // Clears the old highlight only when another object is chosen.
        if (getSelectedView() != v) {
            objectFocusOut();
        }
        if (v instanceof PNEditText) {
            // indexOf gives the view's current place in its list, so the tag matches what
            // getSelectedView looks up.
            Utility._currentObjectTag = 1000 + _pnTextView.indexOf(v);
        } else if (v instanceof PNImageView) {
            Utility._currentObjectTag = 2000 + _imageView.indexOf(v);
        } else if (v instanceof LineView) {
            Utility._currentObjectTag = 3000 + _lineView.indexOf(v);
        } else if (v instanceof BoxView) {
            Utility._currentObjectTag = 4000 + _boxView.indexOf(v);
        } else {
            // Any view of another kind is taken as the map.
            Utility._currentObjectTag = 10000;
        }
        if (v instanceof PNEditText) {
            v.setBackground(Utility.getSelectDrawable());
            Utility._fontSize = ((PNEditText) v)._fontSize;
            // A text box asks for the keyboard; every other object shows the operate buttons.
            _listener.showSoftKeyboard();
        } else {
            // The map panel keeps its own background.
            if (v != _pnMapView) {
                v.setBackground(Utility.getSelectDrawable());
            }
            _listener.showOperateButton();
        }
    }

    /**
     * Clears the selection.
     */
    public void objectFocusOut() {
        // The keyboard is hidden and the highlight removed only when something was selected, but
        // the tag and the buttons are reset in every case.
        View v = getSelectedView();
        if (v != null) {
            _listener.hideSoftKeyboard();
            if (v != _pnMapView) {
                v.setBackground(Utility.getUnselectDrawable());
            }
            // Also ends editing in a text box.
            v.clearFocus();
        }
        Utility._currentObjectTag = 0;
        _listener.hideOperateButton();
    }

    /**
     * Top of the selected object in the activity's coordinates; 0 with nothing selected.
     */
    public float getObjectMinY() {
        View v = getSelectedView();
        if (v == null) {
            return 0;
        }
        // Own top plus the object's margin minus the vertical scroll: getTop 100, margin 500,
        // scrolled 300 gives 300.
        return getTop() + ((RelativeLayout.LayoutParams) v.getLayoutParams()).topMargin - getScrollY();
    }

    public float getObjectMaxY() {
        View v = getSelectedView();
        if (v == null) {
            return 0;
        }
        // A WRAP_CONTENT height is negative in the params, so the measured height is used then.
        int h = v.getLayoutParams().height;
        return getObjectMinY() + (h < 0 ? v.getHeight() : h);
    }

    /**
     * Colour n for the selected text, line or box (0 clear), or for the current pen in input mode.
     */
    public void setViewColor(int n) {
        // In freehand input only pens 1 and 2 take the colour, but the pen is reapplied in any
        // case.
        if (Utility._currentObjectTag == 20000) {
            if (_canvasView.penType == 1) {
                _canvasView.pen1ColorTag = n;
            } else if (_canvasView.penType == 2) {
                _canvasView.pen2ColorTag = n;
            }
            _canvasView.changePen();
            return;
        }
        View v = getSelectedView();
        if (v instanceof PNEditText) {
            ((PNEditText) v)._colorTag = n;
            ((PNEditText) v).setTextColor(Utility.getColor(n));
        } else if (v instanceof LineView) {
            ((LineView) v)._colorTag = n;
        } else if (v instanceof BoxView) {
            ((BoxView) v)._colorTag = n;
        } else {
            // Pictures, the map and no selection change nothing and write nothing.
            return;
        }
        v.invalidate();
        saveObject(v);
    }

    public void scaleUp() {
        // Up by 1.1 and down by 1 / 1.1, so one step up and one down come back to the same size
        // except for rounding.
        scale(1.1f);
    }

    public void scaleDown() {
        scale(1 / 1.1f);
    }

    /**
     * Pictures, boxes and the map grow or shrink by rate; a line's end moves along it.
     */
    private void scale(float rate) {
        // Text boxes are not scaled here; their size changes through whChange and changeFontSize.
        View v = getSelectedView();
        if (v instanceof LineView) {
            LineView line = (LineView) v;
            // The line's start in page coordinates stays put and its end moves: from (100, 100) to
            // (200, 150) at 1.1, the end goes to (210, 155).
            int x1 = line._realX + line._minX;
            int y1 = line._realY + line._minY;
            setLine(line, x1, y1, x1 + Math.round((line._maxX - line._minX) * rate), y1 + Math.round((line._maxY - line._minY) * rate));
        } else if (v instanceof PNImageView || v instanceof BoxView || v instanceof PNMapView) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
            resize(v, Math.round(p.width * rate), Math.round(p.height * rate));
        } else {
            return;
        }
        saveObject(v);
    }

    /**
     * Width and height of the selected text, box or map, each kept at 10 or more.
     */
    public void whChange(int dw, int dh) {
        View v = getSelectedView();
        if (v instanceof PNEditText || v instanceof BoxView || v instanceof PNMapView) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
            // A wrapping text height is replaced by its measured height plus dh, so afterwards the
            // box has a fixed height: 60 measured and +10 gives 70.
            resize(v, p.width + dw, (p.height < 0 ? v.getHeight() : p.height) + dh);
            saveObject(v);
        }
    }

    private void resize(View v, int w, int h) {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
        // Neither side goes under 10, whatever the rate or delta.
        w = Math.max(10, w);
        h = Math.max(10, h);
        if (v == _pnMapView) {
            // The map's inner content is resized before the panel itself is placed.
            _pnMapView.changeWidthHeight(w, h);
        }
        place(v, p.leftMargin, p.topMargin, w, h);
    }

    /**
     * Utility._fontSize onto the selected text.
     */
    public void changeFontSize() {
        // The size comes from Utility._fontSize, which selectObject sets from the text box when it
        // is selected.
        View v = getSelectedView();
        if (v instanceof PNEditText) {
            ((PNEditText) v)._fontSize = Utility._fontSize;
            ((PNEditText) v).setTextSize(Utility._fontSize);
            saveObject(v);
        }
    }

    /**
     * 0 no arrow, 1 at the end, 2 at both ends.
     */
    public void changeLineType(int arrowFlag) {
        // The new arrow setting is drawn at once and stored.
        View v = getSelectedView();
        if (v instanceof LineView) {
            ((LineView) v)._arrowFlag = arrowFlag;
            v.invalidate();
            saveObject(v);
        }
    }

    /**
     * 1 brings the selected object in front of every other object, 0 sends it behind them.
     */
    public void toFrontBack(int frontBackType) {
        View v = getSelectedView();
        if (v != null) {
            // A fresh time makes this the latest choice in its group, so it wins over earlier ones
            // brought to the front or sent back.
            setFrontBack(v, frontBackType, Utility.getMyId());
            sortObjects();
            saveObject(v);
        }
    }

    /**
     * Puts the objects in their front-to-back order: first those sent back (the latest furthest
     * back), then the others by time, then those brought to the front (the latest in front).
     */
    private void sortObjects() {
        // Only tagged views are objects; the paper, canvas and marker have no tag, are not moved,
        // and so end up behind every object.
        ArrayList<View> objects = new ArrayList<>();
        for (int i = 0; i < _layout.getChildCount(); i++) {
            View v = _layout.getChildAt(i);
            if (v.getTag() != null) {
                objects.add(v);
            }
        }
        Collections.sort(objects, new Comparator<View>() {
            public int compare(View a, View b) {
                return getOrderKey(a).compareTo(getOrderKey(b));
            }
        });
        // bringToFront moves each view to the end of the child list, so going up by key leaves the
        // largest key on top.
        for (View v : objects) {
            v.bringToFront();
        }
    }

    /**
     * Sent-back objects (type 0) get a key starting "0" with every character c turned into '9' - c
     * + '0', which for digits maps 0 to 9 and 1 to 8, so a later time sorts earlier and lies
     * further back. For digit times "0105" and "0210" the keys are "09894" and "09789", so "0210"
     * comes first.
     */
    private String getOrderKey(View v) {
        int type = getFrontBackType(v);
        String dateTime = getFrontBackDateTime(v);
        if (type == 0) {
            StringBuilder key = new StringBuilder("0");
            for (char c : dateTime.toCharArray()) {
                key.append((char) ('9' - c + '0'));
            }
            return key.toString();
        }
        // Type 2 keys start "1"; any other type starts "2" and ranks as brought to the front, so
        // sends to the back, plain objects and fronts never mix.
        return (type == 2 ? "1" : "2") + dateTime;
    }

    private int getFrontBackType(View v) {
        if (v instanceof PNEditText) {
            return ((PNEditText) v)._frontBackType;
        } else if (v instanceof PNImageView) {
            return ((PNImageView) v)._frontBackType;
        } else if (v instanceof LineView) {
            return ((LineView) v)._frontBackType;
        } else if (v instanceof BoxView) {
            return ((BoxView) v)._frontBackType;
        }
        // Any other view is taken to be the map.
        return ((PNMapView) v)._frontBackType;
    }

    private String getFrontBackDateTime(View v) {
        if (v instanceof PNEditText) {
            return ((PNEditText) v)._frontBackDateTime;
        } else if (v instanceof PNImageView) {
            return ((PNImageView) v)._frontBackDateTime;
        } else if (v instanceof LineView) {
            return ((LineView) v)._frontBackDateTime;
        } else if (v instanceof BoxView) {
            return ((BoxView) v)._frontBackDateTime;
        }
        return ((PNMapView) v)._frontBackDateTime;
    }

    /**
     * Used for new objects, for toFrontBack and when loading rows; it does not reorder the views
     * itself.
     */
    private void setFrontBack(View v, int type, String dateTime) {
        if (v instanceof PNEditText) {
            ((PNEditText) v)._frontBackType = type;
            ((PNEditText) v)._frontBackDateTime = dateTime;
        } else if (v instanceof PNImageView) {
            ((PNImageView) v)._frontBackType = type;
            ((PNImageView) v)._frontBackDateTime = dateTime;
        } else if (v instanceof LineView) {
            ((LineView) v)._frontBackType = type;
            ((LineView) v)._frontBackDateTime = dateTime;
        } else if (v instanceof BoxView) {
            ((BoxView) v)._frontBackType = type;
            ((BoxView) v)._frontBackDateTime = dateTime;
        } else {
            ((PNMapView) v)._frontBackType = type;
            ((PNMapView) v)._frontBackDateTime = dateTime;
        }
    }

    /**
     * Asks first, then deletes the selected object.
     */
    public void showEraseDialog() {
        // The object is removed only on OK; Cancel closes the dialog and nothing else happens.
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(getContext());
        alertDlg.setMessage(getContext().getString(R.string.delete_this_object));
        alertDlg.setPositiveButton(getContext().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteObject();
            }
        });
        alertDlg.setNegativeButton(getContext().getString(R.string.Cancel), null);
        alertDlg.create().show();
    }

    private void deleteObject() {
        View v = getSelectedView();
        if (v == null) {
            return;
        }
        // The selection is cleared first, while the tag still matches the lists that are about to
        // change.
        objectFocusOut();
        _layout.removeView(v);
        // Only the list that holds the view changes; removing from the others does nothing.
        _pnTextView.remove(v);
        _imageView.remove(v);
        _lineView.remove(v);
        _boxView.remove(v);
        SQLiteDatabase db = new DBHelper(getContext()).getWritableDatabase();
        try {
            // Deletes the object's row by objectNo, leaving the page size row (objectType 50000)
            // alone.
            db.delete("objectList", "id = ? and objectNo = ? and objectType <> ?", new String[]{_documentId, String.valueOf(v.getTag()), "50000"});
        } finally {
            db.close();
        }
        // Removing the map also ends the map flag, so a later tap in map mode may ask for a new
        // one.
        if (v == _pnMapView) {
            _pnMapView = null;
            _mapShowFlag = false;
            _listener.deleteMap();
        }
    }

    /**
     * Writes the object's row, inserting it the first time.
     */
    private void saveObject(View v) {
        // The row holds the view's current layout params, so the place and size come from what is
        // on screen.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
        ContentValues cv = new ContentValues();
        // Stays 10, the map's type, when the view is none of the four kinds below.
        int objectType = 10;
        cv.put("positionMinX", p.leftMargin);
        cv.put("positionMinY", p.topMargin);
        cv.put("width", p.width);
        // A wrapping text height is stored as the negative WRAP_CONTENT value, and loadObjects
        // passes it back as the height, so wrapping survives a reload.
        cv.put("height", p.height);
        cv.put("frontBackType", getFrontBackType(v));
        cv.put("frontBackDateTime", getFrontBackDateTime(v));
        if (v instanceof PNEditText) {
            objectType = 1;
            cv.put("color", ((PNEditText) v)._colorTag);
            // the font size, then the text
            cv.put("other", ((PNEditText) v)._fontSize + ":" + ((PNEditText) v).getText());
        } else if (v instanceof PNImageView) {
            objectType = 2;
        } else if (v instanceof LineView) {
            objectType = 3;
            LineView line = (LineView) v;
            // The end points are stored in page coordinates, the view's place plus the points
            // inside it.
            cv.put("lineMinX", line._realX + line._minX);
            cv.put("lineMinY", line._realY + line._minY);
            cv.put("lineMaxX", line._realX + line._maxX);
            cv.put("lineMaxY", line._realY + line._maxY);
            cv.put("color", line._colorTag);
            cv.put("arrowFlag", line._arrowFlag);
        } else if (v instanceof BoxView) {
            objectType = 4;
            cv.put("color", ((BoxView) v)._colorTag);
            cv.put("other", String.valueOf(((BoxView) v)._boxType));
        }
        SQLiteDatabase db = new DBHelper(getContext()).getWritableDatabase();
        try {
            String objectNo = String.valueOf(v.getTag());
            // Tries an update first; when no row matched, the key columns are added and the row is
            // inserted.
            if (db.update("objectList", cv, "id = ? and objectNo = ? and objectType <> ?", new String[]{_documentId, objectNo, "50000"}) == 0) {
                cv.put("id", _documentId);
                cv.put("objectNo", objectNo);
                cv.put("objectType", objectType);
                if (v instanceof PNImageView) {
                    // Picture data is written only on insert, since a placed picture never changes
                    // its bitmap; setImageBitmap wraps the bitmap in a BitmapDrawable, so it can
                    // be read back here.
                    cv.put("data", toPng(((BitmapDrawable) ((PNImageView) v).getDrawable()).getBitmap()));
                }
                db.insert("objectList", null, cv);
            }
        } finally {
            db.close();
        }
    }

    /**
     * PNG is lossless and ignores the quality value.
     */
    private static byte[] toPng(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Puts back every stored object of the document (all rows but the page size, objectType
     * 50000) in its place, size, colour and order.
     */
    private void loadObjects() {
        // Rows come in table order and each view is added on top, so sortObjects at the end
        // restores the stored front-to-back order.
        SQLiteDatabase db = new DBHelper(getContext()).getReadableDatabase();
        Cursor c = db.rawQuery("select * from objectList where id = ? and objectType <> ?", new String[]{_documentId, "50000"});
        while (c.moveToNext()) {
            int objectNo = c.getInt(c.getColumnIndex("objectNo"));
            // Keeps new objectNo values above every stored one.
            _objectNo = Math.max(_objectNo, objectNo);
            int x = c.getInt(c.getColumnIndex("positionMinX"));
            int y = c.getInt(c.getColumnIndex("positionMinY"));
            int w = c.getInt(c.getColumnIndex("width"));
            int h = c.getInt(c.getColumnIndex("height"));
            int color = c.getInt(c.getColumnIndex("color"));
            String other = c.getString(c.getColumnIndex("other"));
            View v = null;
            switch (c.getInt(c.getColumnIndex("objectType"))) {
                case 1:
                    // The text after the first colon is the content and the part before it the
                    // font size.
                    PNEditText text = addText(objectNo, x, y, w, h, other.substring(other.indexOf(':') + 1));
                    text._fontSize = Float.parseFloat(other.substring(0, other.indexOf(':')));
                    text.setTextSize(text._fontSize);
                    text._colorTag = color;
                    text.setTextColor(Utility.getColor(color));
                    v = text;
                    break;
                case 2:
                    byte[] data = c.getBlob(c.getColumnIndex("data"));
                    v = addImage(objectNo, BitmapFactory.decodeByteArray(data, 0, data.length), x, y, w, h);
                    break;
                case 3:
                    // A line is rebuilt from its stored page end points; setLine works out its
                    // place again, so positionMinX and the rest are not used.
                    LineView line = addLine(objectNo, c.getInt(c.getColumnIndex("lineMinX")), c.getInt(c.getColumnIndex("lineMinY")), c.getInt(c.getColumnIndex("lineMaxX")), c.getInt(c.getColumnIndex("lineMaxY")));
                    line._colorTag = color;
                    line._arrowFlag = c.getInt(c.getColumnIndex("arrowFlag"));
                    v = line;
                    break;
                case 4:
                    BoxView box = addBox(objectNo, Integer.parseInt(other), x, y, w, h);
                    box._colorTag = color;
                    v = box;
                    break;
                case 10:
                    // The listener builds the map through showMapView, which places it at these
                    // fields.
                    _realxposition = x;
                    _realyposition = y;
                    // A null other gives map type 0.
                    _listener.showMapPlace(w, h, c.getInt(c.getColumnIndex("latitudeDelta")), c.getDouble(c.getColumnIndex("latitude")), c.getDouble(c.getColumnIndex("longitude")),
                            other == null ? 0 : Integer.parseInt(other), c.getInt(c.getColumnIndex("arrowFlag")),
                            c.getDouble(c.getColumnIndex("annotationlatitude")), c.getDouble(c.getColumnIndex("annotationlongitude")),
                            c.getInt(c.getColumnIndex("frontBackType")), c.getString(c.getColumnIndex("frontBackDateTime")));
                    // The tag goes back to the stored objectNo only when the listener actually
                    // made a map.
                    if (_pnMapView != null) {
                        _pnMapView.setTag(objectNo);
                    }
                    break;
                case 20:
                    // The stored drawing is drawn at the top-left of the canvas bitmap made by
                    // changeSize, and is also kept as the point inputBack steps back to.
                    byte[] drawing = c.getBlob(c.getColumnIndex("data"));
                    _savedDrawing = BitmapFactory.decodeByteArray(drawing, 0, drawing.length);
                    new Canvas(_canvasView.mBitmap).drawBitmap(_savedDrawing, 0, 0, null);
                    break;
            }
            // The map and the freehand row leave v null; the map gets its order through
            // showMapPlace instead.
            if (v != null) {
                setFrontBack(v, c.getInt(c.getColumnIndex("frontBackType")), c.getString(c.getColumnIndex("frontBackDateTime")));
            }
        }
        c.close();
        db.close();
        // One sort after all rows, instead of one per row.
        sortObjects();
    }

    /**
     * Starts freehand input on the page with the current pen.
     */
    public void inputStart() {
        // The tag 20000 makes objects and the vertical scroller leave touches to the canvas.
        objectFocusOut();
        Utility._currentObjectTag = 20000;
        _canvasView.inputStart();
    }

    /**
     * Ends freehand input and stores what was drawn since the last save.
     */
    public void inputEnd() {
        _canvasView.inputEnd();
        // Writes only when a stroke, an undo or an erase happened since the last save.
        if (_drawChanged) {
            inputSave();
        }
        Utility._currentObjectTag = 0;
    }

    @Override
    public void handWriteInput(float x, float y) {
        // The canvas calls this for input; only the fact of a change is kept, not the point.
        _drawChanged = true;
    }

    /**
     * 1 pen 1, 2 pen 2, 3 eraser.
     */
    public void changePenType(int penType) {
        // 1 and 2 are the two pens and 3 the eraser, as in changePenSize.
        _canvasView.penType = penType;
        _canvasView.changePen();
    }

    /**
     * Changes the current pen's size by n and returns the new size.
     */
    public int changePenSize(int n) {
        // Only the size for the current pen type changes: pen 1 at 5 with n 2 becomes 7.
        switch (_canvasView.penType) {
            case 1:
                _canvasView.pen1Size += n;
                break;
            case 2:
                _canvasView.pen2Size += n;
                break;
            case 3:
                _canvasView.eraseSize += n;
                break;
        }
        _canvasView.changePen();
        switch (_canvasView.penType) {
            case 1:
                return _canvasView.pen1Size;
            case 2:
                return _canvasView.pen2Size;
        }
        // Any type other than 1 and 2 returns the eraser size.
        return _canvasView.eraseSize;
    }

    /**
     * Stores the drawing as the note's freehand row (objectType 20) and makes it the point that
     * inputBack steps back to.
     */
    public void inputSave() {
        ContentValues cv = new ContentValues();
        cv.put("data", toPng(_canvasView.mBitmap));
        cv.put("width", _printWidth);
        cv.put("height", _printHeight);
        SQLiteDatabase db = new DBHelper(getContext()).getWritableDatabase();
        try {
            // A document holds one freehand row; the first save inserts it with a new objectNo and
            // later saves update it.
            if (db.update("objectList", cv, "id = ? and objectType = ?", new String[]{_documentId, "20"}) == 0) {
                cv.put("id", _documentId);
                cv.put("objectNo", ++_objectNo);
                cv.put("objectType", 20);
                db.insert("objectList", null, cv);
            }
        } finally {
            db.close();
        }
        // An immutable copy becomes the base for inputBack, and the recorded pen points are
        // dropped, so an undo replays only strokes made after this save.
        _savedDrawing = _canvasView.mBitmap.copy(Bitmap.Config.ARGB_8888, false);
        _canvasView.clearPenData();
        _drawChanged = false;
    }

    /**
     * Steps back one recorded point: the stored drawing, with the points drawn since then but the
     * last replayed on it.
     */
    public void inputBack() {
        // With nothing saved yet the undo starts from a blank page at the current size.
        if (_savedDrawing == null) {
            _canvasView.mBitmap = Bitmap.createBitmap(_printWidth, _printHeight, Bitmap.Config.ARGB_8888);
        } else {
            // A mutable copy, so drawing on it leaves the saved base unchanged.
            _canvasView.mBitmap = _savedDrawing.copy(Bitmap.Config.ARGB_8888, true);
        }
        _canvasView.inputStart();
        _canvasView.setPenData();
        _canvasView.changePen();
        _canvasView.invalidate();
        // Marks the drawing changed, so inputEnd stores the undone state.
        _drawChanged = true;
    }

    public void allErase() {
        // The erase is stored only when inputEnd or inputSave runs.
        _canvasView.allErase();
        _drawChanged = true;
    }

    /**
     * The whole page as it is shown, drawn by PrintView: the paper, the freehand drawing and every
     * object in its front-to-back order, the map from _mapBitmap.
     */
    public Bitmap getPrintBitmap() {
        // Walks the children in draw order, from the paper up, so later bitmaps cover earlier ones
        // just as on screen.
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        ArrayList<Integer> xPoints = new ArrayList<>();
        ArrayList<Integer> yPoints = new ArrayList<>();
        for (int i = 0; i < _layout.getChildCount(); i++) {
            View v = _layout.getChildAt(i);
            Bitmap bitmap;
            // The marker is left out of the output.
            if (v == _touchPoint) {
                continue;
            } else if (v == _canvasView) {
                bitmap = _canvasView.mBitmap;
            } else if (v instanceof PNEditText) {
                bitmap = ((PNEditText) v).getBitmap();
            } else if (v instanceof LineView) {
                bitmap = ((LineView) v).getBitmap();
            } else if (v instanceof BoxView) {
                bitmap = ((BoxView) v).getBitmap();
            } else {
                // Other views, such as the paper, pictures and the map panel, are drawn into a
                // bitmap of their size; createBitmap rejects a zero side, hence at least 1.
                bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
                v.draw(new Canvas(bitmap));
            }
            // A view whose getBitmap returns null is left out.
            if (bitmap != null) {
                bitmaps.add(bitmap);
                xPoints.add(v.getLeft());
                yPoints.add(v.getTop());
            }
            // The map snapshot is laid over the panel at the content's offset inside it.
            if (v == _pnMapView && _mapBitmap != null) {
                bitmaps.add(_mapBitmap);
                xPoints.add(v.getLeft() + _mapContent.getLeft());
                yPoints.add(v.getTop() + _mapContent.getTop());
            }
        }
        PrintView printView = new PrintView(getContext());
        printView.bmp = bitmaps.toArray(new Bitmap[0]);
        printView.xPoint = new int[bitmaps.size()];
        printView.yPoint = new int[bitmaps.size()];
        for (int i = 0; i < bitmaps.size(); i++) {
            printView.xPoint[i] = xPoints.get(i);
            printView.yPoint[i] = yPoints.get(i);
        }
        printView.setBackgroundColor(Color.WHITE);
        // The print view is never attached, so it is laid out by hand at the page size before
        // drawing.
        printView.layout(0, 0, _printWidth, _printHeight);
        Bitmap page = Bitmap.createBitmap(_printWidth, _printHeight, Bitmap.Config.ARGB_8888);
        printView.draw(new Canvas(page));
        return page;
    }

    /**
     * Every call site opens its own helper and closes the database when done.
     */
    private class DBHelper extends SQLiteOpenHelper {
        public DBHelper(Context context) {
            super(context, "pocketnote.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // One wide table for every kind of object; the columns a kind does not use stay null.
            db.execSQL("create table if not exists objectList(id text,objectNo integer,objectType integer,positionMinX integer,positionMinY integer,width integer,height integer,lineMinX integer,lineMinY integer,lineMaxX integer,lineMaxY integer,frontBackType integer,frontBackDateTime text,data BLOB,color integer,arrowFlag integer,latitude real,latitudeDelta real,longitude real,longitudeDelta real,annotationlatitude text,annotationlongitude text,other text)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
