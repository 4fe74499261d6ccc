/*
 * A ScrollView that wraps a caller-supplied map view in one RelativeLayout, together with a
 * description label, a search box and three map-type buttons. initialize builds and wires these
 * children, and changeWidthHeight then sizes and places them for a given width and height. User
 * actions clear Utility.mapTouch and report to the MapListener: selectMap(false) on most
 * interactions, searchAddress on a submitted query, and changeMapType with 0, 1 or 2 from the
 * buttons.
 */
package net.dordavio.pocketnote;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public class PNMapView extends ScrollView {

    /**
     * The map view handed to initialize. changeWidthHeight places it between the search box and
     * the button row.
     */
    private View _mapView = null;
    public int _frontBackType = 2;
    public String _frontBackDateTime = "20160101000000000";
    public int _width = 0;
    public int _height = 0;
    public int _realX = 0;
    public int _realY = 0;
    public SearchView _searchView;
    private PNButton buttonMap, buttonPicture, buttonHybrid;
    private PNTextView2 textView;
    private RelativeLayout layout;
    /**
     * Height in pixels of the label, the search box and each button, and the unit for the rest of
     * the layout. It stays 50 until initialize derives it from Utility.baseLength.
     */
    private int buttonLength = 50;
    /**
     * Must be set through setListener before any child handler or onTouchEvent runs, since each of
     * them calls it directly.
     */
    private MapListener _listener;

    public PNMapView(Context context) {
        super(context);
    }

    public void setListener(MapListener _mapListener) {
        _listener = _mapListener;
    }

    @SuppressWarnings("deprecation")
    public void initialize(Context context, int width, int height, View mapView) {
        // A ScrollView holds a single child, so every other view goes inside this layout.
        layout = new RelativeLayout(context);
        this.addView(layout);

        // Example: baseLength 900 gives 90 px controls on a smartphone and 60 px otherwise.
        if (Utility.smartphoneFlag) {
            buttonLength = Utility.baseLength / 10;
        } else {
            buttonLength = Utility.baseLength / 15;
        }

        textView = new PNTextView2(context);
        // The label, the map and the three buttons get ids 10001 to 10005 in that order. The
        // search box gets none.
        textView.setId(10001);
        // Tapping the label clears Utility.mapTouch and calls selectMap(false).
        textView.setOnClickListener(
                new Button.OnClickListener() {
                    public void onClick(View v) {
                        Utility.mapTouch = false;
                        _listener.selectMap(false);
                    }
                });
        GradientDrawable textDrawable = new GradientDrawable();
        textDrawable.setColor(Color.WHITE);
        textView.setBackground(textDrawable);
        textView.setText(getContext().getString(R.string.Map_Description));

        _searchView = new SearchView(context);
        _searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.mapTouch = false;
                _listener.selectMap(false);
            }
        });
        // Returns false, so the SearchView still handles the touch itself after the flag is
        // cleared and the listener is told.
        _searchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utility.mapTouch = false;
                _listener.selectMap(false);
                return false;
            }
        });
        _searchView.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        Utility.mapTouch = false;
                        _listener.searchAddress(query);
                        _searchView.clearFocus();
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Only a non-empty query calls selectMap(false), so clearing the box does
                        // nothing. Returning false leaves the SearchView's default handling in
                        // place.
                        if (newText.length() > 0) {
                            _listener.selectMap(false);
                        }
                        return false;
                    }
                }
        );
        _searchView.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean focused) {
                        // Losing focus hides the soft keyboard for this window. Gaining focus
                        // calls selectMap(false).
                        if (!focused) {
                            InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            im.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        } else {
                            _listener.selectMap(false);
                        }
                    }
                }
        );
        GradientDrawable searchDrawable = new GradientDrawable();
        searchDrawable.setColor(Color.WHITE);
        // The first argument is the stroke width in pixels.
        searchDrawable.setStroke(0x05, Color.GRAY);
        _searchView.setBackground(searchDrawable);

        // The caller's view is added into this layout, so it must not already have a parent, or
        // addView throws.
        _mapView = mapView;
        _mapView.setId(10002);

        buttonMap = new PNButton(context);
        buttonMap.setId(10003);
        buttonMap.setText(getContext().getString(R.string.Standard));
        // Each of the three buttons clears Utility.mapTouch, calls selectMap(false), then calls
        // changeMapType with 0, 1 or 2 in left-to-right order.
        buttonMap.setOnClickListener(
                new Button.OnClickListener() {
                    public void onClick(View v) {
                        Utility.mapTouch = false;
                        _listener.selectMap(false);
                        _listener.changeMapType(0);
                    }
                });
        GradientDrawable mapDrawable = new GradientDrawable();
        mapDrawable.setColor(Color.WHITE);
        mapDrawable.setCornerRadius(5);
        mapDrawable.setStroke(0x01, Color.BLUE);
        buttonMap.setBackground(mapDrawable);
        buttonPicture = new PNButton(context);
        buttonPicture.setId(10004);
        buttonPicture.setText(getContext().getString(R.string.Satellite));
        buttonPicture.setOnClickListener(
                new Button.OnClickListener() {
                    public void onClick(View v) {
                        Utility.mapTouch = false;
                        _listener.selectMap(false);
                        _listener.changeMapType(1);
                    }
                });
        GradientDrawable pictureDrawable = new GradientDrawable();
        pictureDrawable.setColor(Color.WHITE);
        pictureDrawable.setCornerRadius(5);
        pictureDrawable.setStroke(0x01, Color.BLUE);
        buttonPicture.setBackground(pictureDrawable);
        buttonHybrid = new PNButton(context);
        buttonHybrid.setId(10005);
        buttonHybrid.setText(getContext().getString(R.string.Hybrid));
        buttonHybrid.setOnClickListener(
                new Button.OnClickListener() {
                    public void onClick(View v) {
                        Utility.mapTouch = false;
                        _listener.selectMap(false);
                        _listener.changeMapType(2);
                    }
                });
        GradientDrawable hybridDrawable = new GradientDrawable();
        hybridDrawable.setColor(Color.WHITE);
        hybridDrawable.setCornerRadius(5);
        hybridDrawable.setStroke(0x01, Color.BLUE);
        buttonHybrid.setBackground(hybridDrawable);
        // Children are drawn in the order they are added, so where they overlap the buttons are
        // drawn over the map.
        layout.addView(textView);
        layout.addView(_searchView);
        layout.addView(_mapView);
        layout.addView(buttonMap);
        layout.addView(buttonPicture);
        layout.addView(buttonHybrid);
    }

    /**
     * Stacks the children inside a 1 px border: the label at the top, the search box under it, the
     * map in the middle and three equal buttons along the bottom. Each child is removed and
     * re-added with new parameters, in the same order as initialize, so drawing order is kept. Any
     * exception is caught, and the layout is left as far as it got.
     */
    public void changeWidthHeight(int width, int height) {
        try {
            RelativeLayout.LayoutParams textLayout = new RelativeLayout.LayoutParams(width - 2, buttonLength);
            textLayout.leftMargin = 1;
            textLayout.topMargin = 1;
            layout.removeView(textView);
            layout.addView(textView, textLayout);


            RelativeLayout.LayoutParams searchLayout = new RelativeLayout.LayoutParams(width - 2, buttonLength);
            searchLayout.leftMargin = 1;
            searchLayout.topMargin = buttonLength + 1;
            searchLayout.addRule(RelativeLayout.ALIGN_TOP);
            layout.removeView(_searchView);
            layout.addView(_searchView, searchLayout);

            // Example: width 600, height 800 and buttonLength 60 give a 598 by 618 map at top 122,
            // since 800 - 180 - 2 = 618. The button row starts at 800 - 60 - 1 = 739. The height
            // must exceed 3 × buttonLength + 2 for the map to get a positive size.
            RelativeLayout.LayoutParams mapLayout = new RelativeLayout.LayoutParams(width - 2, height - (buttonLength * 3) - 2);
            mapLayout.leftMargin = 1;
            mapLayout.topMargin = (buttonLength * 2) + 2;
            mapLayout.addRule(RelativeLayout.ALIGN_TOP);
            layout.removeView(_mapView);
            layout.addView(_mapView, mapLayout);

            // Each button is a third of the inner width. With width 600 that is 598 / 3 = 199,
            // with left edges at 1, 199 and 399.
            RelativeLayout.LayoutParams buttonMapLayout = new RelativeLayout.LayoutParams((width - 2) / 3, buttonLength);
            buttonMapLayout.leftMargin = 1;
            buttonMapLayout.topMargin = height - buttonLength - 1;
            buttonMapLayout.addRule(RelativeLayout.ALIGN_TOP);
            layout.removeView(buttonMap);
            layout.addView(buttonMap, buttonMapLayout);

            RelativeLayout.LayoutParams buttonPictureLayout = new RelativeLayout.LayoutParams((width - 2) / 3, buttonLength);
            buttonPictureLayout.leftMargin = (width / 3) - 1;
            buttonPictureLayout.topMargin = height - buttonLength - 1;
            buttonPictureLayout.addRule(RelativeLayout.ALIGN_TOP);
            layout.removeView(buttonPicture);
            layout.addView(buttonPicture, buttonPictureLayout);

            RelativeLayout.LayoutParams buttonHybridLayout = new RelativeLayout.LayoutParams((width - 2) / 3, buttonLength);
            // The division happens before the doubling, so integer truncation comes first: width
            // 100 gives 33 × 2 - 1 = 65.
            buttonHybridLayout.leftMargin = (width / 3 * 2) - 1;
            buttonHybridLayout.topMargin = height - buttonLength - 1;
            buttonHybridLayout.addRule(RelativeLayout.ALIGN_TOP);
            layout.removeView(buttonHybrid);
            layout.addView(buttonHybrid, buttonHybridLayout);
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            _listener.selectMap(false);
        }
        return true;
    }
}
