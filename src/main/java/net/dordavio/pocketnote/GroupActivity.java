/*
 * Shows the note groups stored in a SQLite table as a selectable list, and lets the user add,
 * rename and delete them through popups and a confirm dialog. onCreate reads the groups and builds
 * every view without placing any of them. The first window focus calls changeScreen, which sizes
 * and adds the views; a configuration change removes them and runs changeScreen again.
 * _selectedIndex marks the highlighted row for onItemClick, the edit and delete actions, and the
 * adapter. Each create, update or delete sets _changeFlag, and the back button turns that flag
 * into RESULT_OK or RESULT_CANCELED for the calling activity.
 */
package net.dordavio.pocketnote;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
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
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GroupActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, View.OnFocusChangeListener {

	/**
	 * Database file and table names passed to DBHelper; only the group table is read or written
	 * here, and version 1 pairs with an empty onUpgrade.
	 */
	private static final String DB_NAME = "pocketnote.db";
	private static final String DB_TABLE_GROUP = "groupList";
	private static final String DB_TABLE_DOCUMENT = "documentList";
	private static final String DB_TABLE_OBJECT = "objectList";
	private static final int DB_VERSION = 1;

	private RelativeLayout relativeLayout;
	private ImageButton _buttonBack;
	private Button _buttonAdd;
	private ImageButton _buttonEdit;
	private ImageButton _buttonDelete;
	private TextView _textGroup;
	private ListView _listView;
	private EditText _editNewGroup;
	private EditText _editGroup;
	private View _viewHeader;
	private View _viewFooter;

	/**
	 * Parallel arrays: _groupId[i] and _groupName[i] describe the same row, sorted by name.
	 * readGroup replaces both, and they are empty arrays rather than null when the table has no
	 * rows.
	 */
	private String[] _groupId;
	private String[] _groupName;

	/**
	 * The adapter reads _groupName directly, so it must be notified whenever readGroup swaps the
	 * arrays.
	 */
	private GroupAdapter _groupAdapter = new GroupAdapter();
	private PopupWindow _popupNewGroup;
	private PopupWindow _popupEditGroup;
	/**
	 * Set first from the display size in onCreate, then replaced by the root layout's measured
	 * size in changeScreen; the popups and the row width read these.
	 */
	private int _screenWidth;
	private int _screenHeight;
	/**
	 * Index into the group arrays of the highlighted row. It is -1 after a delete until
	 * readGroup's posted click sets it back to 0.
	 */
	private int _selectedIndex;
	/**
	 * Set by each write call that returns without SQLException; the back button reports RESULT_OK
	 * only when it is true.
	 */
	private boolean _changeFlag = false;

	/**
	 * Pixel sizes recomputed by changeScreen; these defaults apply only before it runs.
	 */
	private int headerHeight = 60;
	private int buttonLength = 50;
	private int footerHeight = 0;

	/**
	 * True once changeScreen has added the views. It stops later focus gains from adding the same
	 * views again, and tells onConfigurationChanged that the views must be removed before they are
	 * re-added.
	 */
	private boolean _loadflag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Display display = getWindowManager().getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		_screenWidth = point.x;
		_screenHeight = point.y;
		// Groups are read before the list and adapter are used, so getCount has arrays to measure.
		// scrollflag must stay false here because _listView does not exist yet and readGroup(true)
		// would post to it.
		readGroup(false);
		relativeLayout = new RelativeLayout(this);
		setContentView(relativeLayout);
		_viewHeader = new View(this);
		// These ids are what onClick switches on: 2 back, 4 add, 5 edit, 6 delete. The views get
		// no layout params here; changeScreen places them.
		_viewHeader.setId(1);
		GradientDrawable g = new GradientDrawable();
		g.setColor(Color.rgb(0, 130, 0));
		_viewHeader.setBackground(g);
		_buttonBack = new ImageButton(this);
		_buttonBack.setId(2);
		_buttonBack.setPadding(4, 4, 4, 4);

		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.back);
		_buttonBack.setImageBitmap(bmp);
		_buttonBack.setScaleType(ImageView.ScaleType.FIT_CENTER);
		_buttonBack.setOnClickListener(this);
		g = new GradientDrawable();
		g.setCornerRadius(5);
		g.setColor(Color.rgb(0, 112, 0));
		_buttonBack.setBackground(g);
		_textGroup = new TextView(this);
		_textGroup.setId(3);
		_textGroup.setText(getString(R.string.Group_Setting));
		_textGroup.setTextColor(Color.WHITE);
		if (Utility.smartphoneFlag) {
			_textGroup.setTextSize(18);
		} else {
			_textGroup.setTextSize(16);
		}
		_textGroup.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// The footer exists only on smartphones, and changeScreen adds it only in that case.
		if (Utility.smartphoneFlag) {
			_viewFooter = new View(this);
			_viewFooter.setId(20);
			g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
					Color.rgb(255, 240, 204), Color.rgb(255, 217, 0) });
			_viewFooter.setBackground(g);
		}
		_buttonAdd = new Button(this);
		_buttonAdd.setId(4);
		_buttonAdd.setPadding(0, 0, 0, 0);
		_buttonAdd.setText("+");
		_buttonAdd.setTextSize(24f);
		_buttonAdd.setTextColor(Color.WHITE);
		g = new GradientDrawable();
		g.setCornerRadius(5);
		g.setColor(Color.rgb(0, 112, 0));
		_buttonAdd.setBackground(g);
		_buttonAdd.setOnClickListener(this);
		_buttonEdit = new ImageButton(this);
		_buttonEdit.setId(5);
		_buttonEdit.setPadding(0, 0, 0, 0);
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.edit);
		_buttonEdit.setImageBitmap(bmp);
		_buttonEdit.setAdjustViewBounds(true);
		g = new GradientDrawable();
		g.setCornerRadius(5);
		g.setColor(Color.rgb(0, 112, 0));
		_buttonEdit.setBackground(g);
		_buttonEdit.setOnClickListener(this);
		_buttonDelete = new ImageButton(this);
		_buttonDelete.setId(6);
		_buttonDelete.setPadding(0, 0, 0, 0);
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.trash);
		_buttonDelete.setImageBitmap(bmp);
		_buttonDelete.setAdjustViewBounds(true);
		g = new GradientDrawable();
		g.setCornerRadius(5);
		g.setColor(Color.rgb(0, 112, 0));
		_buttonDelete.setBackground(g);
		_buttonDelete.setOnClickListener(this);
		_listView = new ListView(this);
		_listView.setId(100);
		_listView.setScrollingCacheEnabled(false);
		_listView.setAdapter(_groupAdapter);
		g = new GradientDrawable();
		g.setStroke(1, Color.LTGRAY);
		g.setColor(Color.WHITE);
		_listView.setBackground(g);
		_listView.setOnItemClickListener(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The layout needs a measured size before changeScreen can read it. The first time the
		// window gains focus serves as that point, and later focus gains, such as after a popup or
		// dialog closes, return early.
		if (!hasFocus) {
			return;
		}

		if (_loadflag) {
			return;
		}

		changeScreen();
		_loadflag = true;
	}

	private void changeScreen() {

		try {

			// Uses the root layout's real size, which can be smaller than the display size read in
			// onCreate.
			_screenWidth = relativeLayout.getWidth();
			_screenHeight = relativeLayout.getHeight();

			headerHeight = 60;
			buttonLength = 50;
			footerHeight = 0;
			// Example: on a smartphone with baseLength 720, buttonLength is 72, and the header and
			// footer are both 92. On a tablet with baseLength 800, 800/20 gives 40, which is
			// raised to 50, so the header is 70 and there is no footer.
			if (Utility.smartphoneFlag) {
				buttonLength = Utility.baseLength / 10;
				headerHeight = buttonLength + 20;
				footerHeight = headerHeight;
			} else {
				buttonLength = Utility.baseLength / 20;
				if (buttonLength < 50) {
					buttonLength = 50;
				}
				headerHeight = buttonLength + 20;
			}

			{
				// Every child is placed by margins from the top-left corner of the root layout.
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
						_screenWidth, headerHeight);
				p.leftMargin = 0;
				p.topMargin = 0;
				p.addRule(RelativeLayout.ALIGN_TOP);
				relativeLayout.addView(_viewHeader, p);
			}

			{
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
						buttonLength, buttonLength);
				p.leftMargin = 10;
				p.topMargin = 10;
				p.addRule(RelativeLayout.ALIGN_TOP);
				relativeLayout.addView(_buttonBack, p);
			}

			{
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, buttonLength);
				// The back button spans 10 to 10+buttonLength, and headerHeight is
				// buttonLength+20, so the title starts buttonLength+40 from the left, clear of the
				// button.
				p.leftMargin = headerHeight + 20;
				p.topMargin = 10;
				p.addRule(RelativeLayout.ALIGN_TOP);
				relativeLayout.addView(_textGroup, p);
			}

			if (Utility.smartphoneFlag) {
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
						_screenWidth, footerHeight);
				p.leftMargin = 0;
				p.topMargin = _screenHeight - footerHeight;
				p.addRule(RelativeLayout.ALIGN_TOP);
				relativeLayout.addView(_viewFooter, p);
			}

			{
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
						buttonLength, buttonLength);

				// On a smartphone the three buttons sit in the footer around the quarter marks.
				// With width 1080 and buttonLength 72, Add is at 198 so it ends at 270, Edit is at
				// 504 so it is centred on 540, and Delete starts at 810. On a tablet they sit in
				// the header, measured back from the right edge.
				if (Utility.smartphoneFlag) {
					p.leftMargin = _screenWidth / 4 - buttonLength;
					p.topMargin = _screenHeight - footerHeight + 10;
				} else {
					// Left edges at width-6b, width-4b and width-2b leave one button length
					// between neighbours and after Delete.
					p.leftMargin = _screenWidth - buttonLength * 6;
					p.topMargin = 10;
				}

				p.addRule(RelativeLayout.ALIGN_TOP);
				relativeLayout.addView(_buttonAdd, p);
			}

			{
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
						buttonLength, buttonLength);

				if (Utility.smartphoneFlag) {
					p.leftMargin = _screenWidth / 4 * 2 - buttonLength / 2;
					p.topMargin = _screenHeight - footerHeight + 10;
				} else {
					p.leftMargin = _screenWidth - buttonLength * 4;
					p.topMargin = 10;
				}

				p.addRule(RelativeLayout.ALIGN_TOP);
				relativeLayout.addView(_buttonEdit, p);
			}

			{
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
						buttonLength, buttonLength);

				if (Utility.smartphoneFlag) {
					p.leftMargin = _screenWidth / 4 * 3;
					p.topMargin = _screenHeight - footerHeight + 10;
				} else {
					p.leftMargin = _screenWidth - buttonLength * 2;
					p.topMargin = 10;
				}

				p.addRule(RelativeLayout.ALIGN_TOP);
				relativeLayout.addView(_buttonDelete, p);
			}

			{
				// The list fills the space between the header and the footer; footerHeight is 0 on
				// tablets, so there the list reaches the bottom.
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
						_screenWidth, _screenHeight - headerHeight
								- footerHeight);
				p.leftMargin = 0;
				p.topMargin = headerHeight;
				p.addRule(RelativeLayout.ALIGN_TOP);
				relativeLayout.addView(_listView, p);
			}

			// Select the first group once the list has been laid out
			_listView.post(new Runnable() {
				public void run() {
					// Skipped when there are no groups, since there is then no row to click.
					if (_groupId.length > 0) {
						_listView.performItemClick(_listView.getChildAt(0), 0,
								0);
						_selectedIndex = 0;
					}
				}
			});
		} catch (Exception e) {
			// Any layout failure is handed to Utility.catchError with this method's name.
			Utility.catchError("changeScreen", e);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			// Views are removed only if they were added; otherwise the removal would have nothing
			// to remove.
			if (_loadflag) {
				relativeLayout.removeAllViews();
			}
			// changeScreen runs after a 100 ms delay, so it reads relativeLayout's size after the
			// new configuration has been laid out.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					changeScreen();
				}
			}, 100);
		} catch (Exception e) {
			Utility.catchError("onConfigurationChanged", e);
		}
	}

	@Override
	public void onClick(View view) {
		// Ids 2 to 6 come from onCreate, 203 and 204 from the new-group popup, and 305 and 306
		// from the edit popup.
		switch (view.getId()) {
		case 2:
			// The empty intent carries no extras; only the result code tells the caller whether
			// groups changed.
			Intent data = new Intent();
			if (_changeFlag) {
				this.setResult(RESULT_OK, data);
			} else {
				this.setResult(RESULT_CANCELED, data);
			}
			this.finish();
			break;
		case 4:
			showNewGroupScreen();
			break;
		case 5:
			// Opens the edit popup showing the selected group's current name; nothing happens when
			// the list is empty.
			if (_groupName.length > 0) {
				showEditGroupScreen(_groupName[_selectedIndex]);
			}
			break;
		case 6:
			// Delete asks for confirmation first; only the positive button removes the group.
			if (_groupName.length == 0) {
				return;
			}
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
			alertDialogBuilder.setMessage(getString(R.string.delete_this_group));
			alertDialogBuilder.setPositiveButton(getString(R.string.OK),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The highlight is cleared before the row is deleted, because the
							// reloaded list may reuse this row view for another group.
							// Rows are views of the visible part only; one scrolled away has none.
							View v = _listView.getChildAt(_selectedIndex - _listView.getFirstVisiblePosition());
							if (v != null) {
								v.setBackground(Utility.getUnselectDrawable());
							}
							// The index is cleared so the adapter highlights no row while the
							// reloaded list draws. readGroup(true) then posts a click on the first
							// row, which sets it back to 0 if any group remains.
							deleteGroup(_groupId[_selectedIndex]);
							_selectedIndex = -1;
							readGroup(true);
						}
					});
			// Cancel only closes the dialog, and no data changes.
			alertDialogBuilder.setNegativeButton(getString(R.string.Cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					});
			alertDialogBuilder.create().show();
			break;
		case 203:
			addNewGroupName();
			break;
		case 204:
			_popupNewGroup.dismiss();
			break;
		case 305:
			editGroupName();
			break;
		case 306:
			_popupEditGroup.dismiss();
			break;
		}
	}

	/**
	 * Used by both the OK button and the Enter key. The new id comes from Utility.getMyId(), and
	 * the name is whatever the field holds, cut to 20 characters by its filter. readGroup(true)
	 * then highlights the first row by name, which is not necessarily the new group.
	 */
	private void addNewGroupName() {
		try {
			String name = _editNewGroup.getText().toString();
			createGroup(Utility.getMyId(), name);
			readGroup(true);
			_popupNewGroup.dismiss();
		} catch (Exception e) {
			Utility.catchError("addNewGroupName", e);
		}
	}

	/**
	 * Renames the group at _selectedIndex by its id. readGroup(false) leaves _selectedIndex as it
	 * is and posts no click.
	 */
	private void editGroupName() {
		try {
			String name = _editGroup.getText().toString();
			updateGroup(_groupId[_selectedIndex], name);
			readGroup(false);
			_popupEditGroup.dismiss();
		} catch (Exception e) {
			Utility.catchError("editGroupName", e);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		try {

			// Clears the highlight on the old row and sets it on the clicked one, so exactly one
			// visible row is highlighted.
			int oldIndex = _selectedIndex;
			// Child views cover only the visible rows, so a row's view is found from the first
			// visible position, and a row scrolled away has none.
			if (oldIndex >= 0) {
				View v = _listView.getChildAt(_selectedIndex - _listView.getFirstVisiblePosition());
				if (v != null) {
					v.setBackground(Utility.getUnselectDrawable());
				}
			}
			_selectedIndex = position;
			// The clicked row is on screen, so its child view is found the same way as the old
			// row's.
			View v = _listView.getChildAt(_selectedIndex - _listView.getFirstVisiblePosition());
			v.setBackground(Utility.getSelectDrawable());
		} catch (Exception e) {
			// Failures here are caught and ignored.
			e.toString();
		}
	}

	private void showNewGroupScreen() {

		// A new popup is built on each call and replaces the field, so _editNewGroup always refers
		// to the field inside the popup now showing.
		_popupNewGroup = new PopupWindow(this);
		RelativeLayout l = new RelativeLayout(this);
		_popupNewGroup.setContentView(l);

		// Example: a phone of 1080x1920 gives min(1920, 1080) = 1080, which is also the result in
		// landscape. A tablet 800 wide gives 400, which is raised to 500.
		int popupWidth = 500;
		if (Utility.smartphoneFlag) {
			popupWidth = _screenHeight;
			if (popupWidth > _screenWidth) {
				popupWidth = _screenWidth;
			}
		} else {
			popupWidth = _screenWidth / 2;
			if (popupWidth < 500) {
				popupWidth = 500;
			}
		}

		PNTextView pnTextView = new PNTextView(this);
		pnTextView.setId(201);
		pnTextView.setText(getString(R.string.New_Group_Name));
		pnTextView.setTextSize(20);

		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				popupWidth - 20, buttonLength);
		titleParams.leftMargin = 10;
		titleParams.topMargin = 5;
		titleParams.addRule(RelativeLayout.ALIGN_TOP);
		l.addView(pnTextView, titleParams);

		_editNewGroup = new EditText(this);
		_editNewGroup.setId(202);
		_editNewGroup.setTextSize(20);
		_editNewGroup.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Group names typed here are limited to 20 characters.
		final InputFilter[] NewGroupFilterArray = new InputFilter[1];
		NewGroupFilterArray[0] = new InputFilter.LengthFilter(20);
		_editNewGroup.setFilters(NewGroupFilterArray);
		GradientDrawable g = new GradientDrawable();
		g.setCornerRadius(5);
		g.setStroke(1, Color.GRAY);
		_editNewGroup.setBackground(g);
		_editNewGroup.setInputType(InputType.TYPE_CLASS_TEXT);
		_editNewGroup.setLines(2);
		_editNewGroup.setPadding(5, 0, 0, 0);
		_editNewGroup.setGravity(Gravity.LEFT | Gravity.TOP);
		_editNewGroup.setOnFocusChangeListener(this);
		// Enter on key-down saves like OK; returning true keeps the field from receiving a new
		// line.
		_editNewGroup.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					addNewGroupName();
					return true;
				}
				return false;
			}
		});
		// Long press appends the clipboard text
		_editNewGroup.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				try {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					if (clipboard.hasPrimaryClip()) {
						ClipData cdata = clipboard.getPrimaryClip();
						CharSequence str = cdata.getItemAt(0).getText();
						if (str != null) {
							_editNewGroup.setText(_editNewGroup.getText() + str.toString());
						}
					}
				} catch (Exception e) {
					e.toString();
				}
				return true;
			}
		});
		// In a landscape phone the edit box is one button tall instead of two, and the buttons
		// below move up by one button length. With buttonLength 72 in portrait, the box is at 87
		// and 144 tall and the buttons are at 236; in landscape the buttons are at 164.
		if (Utility.smartphoneFlag && _screenWidth > _screenHeight) {
			RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(
					popupWidth - 20, buttonLength);
			editParams.topMargin = buttonLength + 15;
			editParams.leftMargin = 10;
			editParams.addRule(RelativeLayout.ALIGN_TOP);
			l.addView(_editNewGroup, editParams);
		} else {
			RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(
					popupWidth - 20, buttonLength * 2);
			editParams.topMargin = buttonLength + 15;
			editParams.leftMargin = 10;
			editParams.addRule(RelativeLayout.ALIGN_TOP);
			l.addView(_editNewGroup, editParams);
		}

		Button buttonOK = new Button(this);
		buttonOK.setId(203);
		buttonOK.setPadding(0, 0, 0, 0);
		buttonOK.setText(getString(R.string.OK));
		buttonOK.setTextColor(Color.WHITE);
		g = new GradientDrawable();
		g.setCornerRadius(5);
		g.setColor(Color.BLUE);
		buttonOK.setBackground(g);

		buttonOK.setOnClickListener(this);
		RelativeLayout.LayoutParams okParams = new RelativeLayout.LayoutParams(
				buttonLength * 3, buttonLength);
		// OK is right-aligned and Cancel is at the left, both 3 button lengths wide.
		okParams.leftMargin = popupWidth - 20 - buttonLength * 3;
		if (Utility.smartphoneFlag && _screenWidth > _screenHeight) {
			okParams.topMargin = buttonLength * 2 + 20;
		} else {
			okParams.topMargin = buttonLength * 3 + 20;
		}
		okParams.addRule(RelativeLayout.ALIGN_TOP);
		l.addView(buttonOK, okParams);

		Button buttonCancel = new Button(this);
		buttonCancel.setId(204);
		buttonCancel.setPadding(0, 0, 0, 0);
		buttonCancel.setText(getString(R.string.Cancel));
		buttonCancel.setTextColor(Color.WHITE);
		g = new GradientDrawable();
		g.setCornerRadius(5);
		g.setColor(Color.RED);
		buttonCancel.setBackground(g);

		buttonCancel.setOnClickListener(this);
		RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(
				buttonLength * 3, buttonLength);
		cancelParams.leftMargin = 20;
		if (Utility.smartphoneFlag && _screenWidth > _screenHeight) {
			cancelParams.topMargin = buttonLength * 2 + 20;
		} else {
			cancelParams.topMargin = buttonLength * 3 + 20;
		}
		cancelParams.addRule(RelativeLayout.ALIGN_TOP);
		l.addView(buttonCancel, cancelParams);

		g = new GradientDrawable();
		g.setColor(Color.WHITE);
		g.setCornerRadius(5);
		g.setStroke(1, Color.LTGRAY);
		_popupNewGroup.setBackgroundDrawable(g);
		// Focusable lets the EditText take the keyboard, and outside touches close the popup
		// without saving.
		_popupNewGroup.setOutsideTouchable(true);
		_popupNewGroup.setFocusable(true);
		_popupNewGroup.setWidth(popupWidth);
		// With buttonLength 72 this gives 390, which leaves room below the buttons at 236 + 72.
		_popupNewGroup.setHeight(buttonLength * 5 + 30);
		try {
			// Drops down below the header on smartphones and below the Add button on tablets.
			if (Utility.smartphoneFlag) {
				_popupNewGroup.showAsDropDown(_viewHeader);
			} else {
				_popupNewGroup.showAsDropDown(_buttonAdd);
			}
		} catch (Exception e) {
			// A failure to show the popup is caught and ignored.
			e.toString();
		}
	}

	private void showEditGroupScreen(String groupName) {

		// Smartphones use the same min(height, width) rule as the new-group popup; tablets use a
		// fixed 500 here, not half the width.
		int popupWidth = 500;
		if (Utility.smartphoneFlag) {
			popupWidth = _screenHeight;
			if (popupWidth > _screenWidth) {
				popupWidth = _screenWidth;
			}
		} else {
			popupWidth = 500;
		}

		_popupEditGroup = new PopupWindow(this);
		RelativeLayout l = new RelativeLayout(this);
		_popupEditGroup.setContentView(l);

		PNTextView pnTextView = new PNTextView(this);
		pnTextView.setText(getString(R.string.Change_Group_Name));
		pnTextView.setTextSize(20);
		pnTextView.setId(301);
		pnTextView.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				popupWidth - 20, buttonLength / 3 * 2);
		titleParams.leftMargin = 10;
		titleParams.topMargin = 5;
		titleParams.addRule(RelativeLayout.ALIGN_TOP);
		l.addView(pnTextView, titleParams);

		PNTextView textView = new PNTextView(this);
		textView.setId(302);
		textView.setText(groupName);
		textView.setTextSize(20);
		textView.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(
				popupWidth - 20, buttonLength / 3 * 2);
		nameParams.leftMargin = 5;
		nameParams.topMargin = buttonLength / 3 * 2 + 10;
		nameParams.addRule(RelativeLayout.ALIGN_TOP);
		l.addView(textView, nameParams);

		// A down arrow sits between the current name and the field for the new one.
		TextView pnTextViewArrow = new TextView(this);
		pnTextViewArrow.setId(303);
		pnTextViewArrow.setText("\u2193");
		pnTextViewArrow.setTextSize(20);
		pnTextViewArrow.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(
				popupWidth - 20, buttonLength / 3 * 2);
		arrowParams.leftMargin = 10;
		arrowParams.topMargin = buttonLength / 3 * 4 + 15;
		arrowParams.addRule(RelativeLayout.ALIGN_TOP);
		l.addView(pnTextViewArrow, arrowParams);

		// Starts empty; the user types the new name here, limited to 20 characters.
		_editGroup = new EditText(this);
		_editGroup.setId(304);
		final InputFilter[] EditGroupFilterArray = new InputFilter[1];
		EditGroupFilterArray[0] = new InputFilter.LengthFilter(20);
		_editGroup.setFilters(EditGroupFilterArray);
		_editGroup.setTextColor(Color.BLACK);
		_editGroup.setGravity(Gravity.LEFT | Gravity.TOP);
		_editGroup.setImeOptions(EditorInfo.IME_ACTION_DONE);
		_editGroup.setInputType(InputType.TYPE_CLASS_TEXT);
		_editGroup.setLines(2);
		_editGroup.setTextSize(20);
		_editGroup.setOnFocusChangeListener(this);
		// Enter on key-down renames the group like the OK button.
		_editGroup.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					editGroupName();
					return true;
				}
				return false;
			}
		});
		// Long press appends the clipboard text
		_editGroup.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				try {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					if (clipboard.hasPrimaryClip()) {
						ClipData cdata = clipboard.getPrimaryClip();
						CharSequence str = cdata.getItemAt(0).getText();
						if (str != null) {
							_editGroup.setText(_editGroup.getText() + str.toString());
						}
					}
				} catch (Exception e) {
					e.toString();
				}
				return true;
			}
		});
		GradientDrawable g = new GradientDrawable();
		g.setStroke(1, Color.GRAY);
		g.setCornerRadius(5);
		_editGroup.setBackground(g);
		if (Utility.smartphoneFlag && _screenWidth > _screenHeight) {
			RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(
					popupWidth - 20, buttonLength);
			editParams.leftMargin = 10;
			editParams.topMargin = buttonLength / 3 * 6 + 20;
			editParams.addRule(RelativeLayout.ALIGN_TOP);
			l.addView(_editGroup, editParams);
		} else {
			RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(
					popupWidth - 20, buttonLength * 2);
			editParams.leftMargin = 10;
			editParams.topMargin = buttonLength / 3 * 6 + 20;
			editParams.addRule(RelativeLayout.ALIGN_TOP);
			l.addView(_editGroup, editParams);
		}

		Button buttonEditOK = new Button(this);
		buttonEditOK.setId(305);
		buttonEditOK.setText(getString(R.string.OK));

		buttonEditOK.setTextColor(Color.WHITE);
		buttonEditOK.setOnClickListener(this);
		g = new GradientDrawable();
		g.setCornerRadius(5);
		g.setColor(Color.BLUE);
		buttonEditOK.setBackground(g);
		RelativeLayout.LayoutParams okParams = new RelativeLayout.LayoutParams(
				buttonLength * 3, buttonLength);
		okParams.leftMargin = popupWidth - 20 - buttonLength * 3;
		if (Utility.smartphoneFlag && _screenWidth > _screenHeight) {
			// With buttonLength 72 in portrait this is 144+25+144 = 313, just below the two-line
			// edit box at 164.
			okParams.topMargin = buttonLength * 1 + 25 + (buttonLength / 3 * 6);
		} else {
			okParams.topMargin = buttonLength * 2 + 25 + (buttonLength / 3 * 6);
		}

		okParams.addRule(RelativeLayout.ALIGN_TOP);
		l.addView(buttonEditOK, okParams);

		Button buttonEditCancel = new Button(this);
		buttonEditCancel.setId(306);
		buttonEditCancel.setText(getString(R.string.Cancel));

		buttonEditCancel.setTextColor(Color.WHITE);
		buttonEditCancel.setOnClickListener(this);
		g = new GradientDrawable();
		g.setCornerRadius(5);
		g.setColor(Color.RED);
		buttonEditCancel.setBackground(g);

		RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(
				buttonLength * 3, buttonLength);
		cancelParams.leftMargin = 20;
		if (Utility.smartphoneFlag && _screenWidth > _screenHeight) {
			cancelParams.topMargin = buttonLength * 1 + 25 + (buttonLength / 3 * 6);
		} else {
			cancelParams.topMargin = buttonLength * 2 + 25 + (buttonLength / 3 * 6);
		}

		cancelParams.addRule(RelativeLayout.ALIGN_TOP);
		l.addView(buttonEditCancel, cancelParams);

		g = new GradientDrawable();
		g.setColor(Color.WHITE);
		g.setCornerRadius(5);
		g.setStroke(1, Color.LTGRAY);
		_popupEditGroup.setBackgroundDrawable(g);
		_popupEditGroup.setOutsideTouchable(true);
		_popupEditGroup.setFocusable(true);
		_popupEditGroup.setWidth(popupWidth);
		// With buttonLength 72 this is 216+30+144 = 390, enough for the buttons at 313 plus their
		// height.
		_popupEditGroup.setHeight(buttonLength * 3 + 30 + (buttonLength / 3 * 6));
		try {
			if (Utility.smartphoneFlag) {
				_popupEditGroup.showAsDropDown(_viewHeader);
			} else {
				_popupEditGroup.showAsDropDown(_buttonAdd);
			}
		} catch (Exception e) {
			e.toString();
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		try {
			// Both name fields (202 new, 304 edit) show the soft keyboard when they gain focus and
			// hide it when they lose it. toggleSoftInput flips the current keyboard state rather
			// than forcing it open.
			if (view.getId() == 202) {
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
							InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
			}

			if (view.getId() == 304) {
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
							InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
			}
		} catch (Exception e) {
			e.toString();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Opens the shared database file. onCreate creates all three tables if they are missing, even
	 * though only groupList is used here. Each read or write below makes a new helper and closes
	 * the database when done.
	 */
	private class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context con) {
			super(con, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table if not exists documentList(id text primary key,name text,date text,groupid text,linetype integer,other text)");
			// id is the primary key, so each group id can appear once; other is never written
			// here.
			db.execSQL("create table if not exists groupList(id text primary key,name text,other text)");
			db.execSQL("create table if not exists objectList(id text,objectNo integer,objectType integer,positionMinX integer,positionMinY integer,width integer,height integer,lineMinX integer,lineMinY integer,lineMaxX integer,lineMaxY integer,frontBackType integer,frontBackDateTime text,data BLOB,color integer,arrowFlag integer,latitude real,latitudeDelta real,longitude real,longitudeDelta real,annotationlatitude text,annotationlongitude text,other text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Loads all groups ordered by name into the parallel arrays, closes the cursor and database,
	 * and then refreshes the adapter. With scrollflag true it also selects the first row once the
	 * list has redrawn.
	 */
	private void readGroup(boolean scrollflag) {

		_groupName = null;
		_groupId = null;
		DBHelper helper = new DBHelper(this);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select id,name from " + DB_TABLE_GROUP
				+ " order by name", null);
		int count = cursor.getCount();
		int i = 0;
		// An empty table yields empty arrays, so getCount returns 0 and the guards that check
		// length see no rows.
		if (count == 0) {
			_groupName = new String[0];
			_groupId = new String[0];
		} else {
			_groupName = new String[count];
			_groupId = new String[count];
			cursor.moveToFirst();
			for (i = 0; i < count; i++) {
				_groupId[i] = cursor.getString(0);
				_groupName[i] = cursor.getString(1);
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		_groupAdapter.notifyDataSetChanged();

		if (scrollflag) {
			// Posted so the click runs after the list has rebuilt its rows from the new arrays;
			// getChildAt(0) would otherwise still show old rows.
			_listView.post(new Runnable() {
				public void run() {
					if (_groupId.length > 0) {
						_listView.performItemClick(_listView.getChildAt(0), 0, 0);
						_selectedIndex = 0;
					}
				}
			});
		}
	}

	/**
	 * Inserts only id and name. The flag is set only when insert returns without throwing, and the
	 * database is closed in every case.
	 */
	private void createGroup(String id, String name) {
		DBHelper helper = new DBHelper(this);
		SQLiteDatabase db = helper.getWritableDatabase();

		try {
			ContentValues values = new ContentValues();
			values.put("id", id);
			values.put("name", name);

			db.insert(DB_TABLE_GROUP, null, values);
			_changeFlag = true;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * Changes only the name column of the row whose id matches; the id is passed as a bound
	 * argument, not written into the SQL.
	 */
	private void updateGroup(String id, String name) {
		DBHelper helper = new DBHelper(this);
		SQLiteDatabase db = helper.getWritableDatabase();

		try {
			ContentValues values = new ContentValues();
			values.put("name", name);

			db.update(DB_TABLE_GROUP, values, "id = ?", new String[] { id });
			_changeFlag = true;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * Removes only the groupList row; documentList rows that refer to this group through groupid
	 * are left as they are.
	 */
	private void deleteGroup(String id) {
		DBHelper helper = new DBHelper(this);
		SQLiteDatabase db = helper.getWritableDatabase();

		try {
			db.delete(DB_TABLE_GROUP, "id = ?", new String[] { id });
			_changeFlag = true;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * Reads _groupName on every call, so the row count and texts follow the arrays readGroup last
	 * set; the item id is simply the position.
	 */
	private class GroupAdapter extends BaseAdapter {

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

			// A row is built only when there is no recycled view: a LinearLayout holding one
			// TextView tagged "text", which is found again by that tag.
			if (convertView == null) {
				LinearLayout linearLayout = new LinearLayout(GroupActivity.this);
				convertView = linearLayout;
				linearLayout.setPadding(10, 0, 0, 0);
				linearLayout.setGravity(Gravity.CENTER_VERTICAL);

				TextView textView = new TextView(GroupActivity.this);
				textView.setTag("text");
				textView.setTextColor(Color.BLACK);
				textView.setPadding(0, 0, 0, 0);
				textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				textView.setWidth(_screenWidth);
				// Rows are buttonLength tall on smartphones and 90 percent of it, rounded up, on
				// tablets: 50 gives 45.
				if (Utility.smartphoneFlag) {
					textView.setHeight(buttonLength);
				} else {
					textView.setHeight((int) Math.ceil(buttonLength * 0.9));
				}
				linearLayout.addView(textView);
			}

			TextView textView = (TextView) convertView.findViewWithTag("text");
			textView.setText(_groupName[position]);
			// A recycled row may have shown another group, so its highlight is set again here.
			convertView.setBackground(position == _selectedIndex ? Utility.getSelectDrawable()
					: Utility.getUnselectDrawable());

			return convertView;
		}
	}
}
