/*
 * Static helpers and shared state for the app's views. The static fields hold settings that the
 * views read while handling touches and drawing, such as the current object tag, the smartphone
 * flag and the base length used to size controls. The methods turn month codes and yyyyMMdd
 * strings into localized text, build timestamp strings and convert between dp and px. They also
 * map colour codes 1 to 25 to colours and drawable ids.
 */
package net.dordavio.pocketnote;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utility {
    /**
     * Read by PNHorizontalScrollView. The values 20000 and 10000 change touch interception there,
     * and any value of 1000 or more makes it restore its scroll offset after each touch.
     */
    public static int _currentObjectTag;
    /**
     * When true, PNMapView controls use baseLength / 10 instead of / 15. PNTextView2 also counts
     * text at two thirds of its width, and TouchPoint sizes its circle from baseLength.
     */
    public static boolean smartphoneFlag = false;
    public static float _fontSize;
    /**
     * Length in pixels from which PNMapView and TouchPoint derive sizes. Left at its default of 0,
     * it gives PNMapView zero-height controls.
     */
    public static int baseLength;
    public static int maxPhotoCnt = 20;
    /**
     * Cleared by each PNMapView control handler. While it is true and the tag is 10000,
     * PNHorizontalScrollView leaves move events to its children.
     */
    public static boolean mapTouch = false;

    public Utility() {
    }

    /**
     * Expects a two-digit month with a leading zero. "1", "13" or any other string matches no case
     * and returns the initial empty result, and a null mm throws NullPointerException from the
     * string switch.
     */
    public static String getMonthName(String mm, Context context) {
        String retValue = "";
        switch (mm) {
            case "01":
                retValue = context.getString(R.string.January);
                break;
            case "02":
                retValue = context.getString(R.string.February);
                break;
            case "03":
                retValue = context.getString(R.string.March);
                break;
            case "04":
                retValue = context.getString(R.string.April);
                break;
            case "05":
                retValue = context.getString(R.string.May);
                break;
            case "06":
                retValue = context.getString(R.string.June);
                break;
            case "07":
                retValue = context.getString(R.string.July);
                break;
            case "08":
                retValue = context.getString(R.string.August);
                break;
            case "09":
                retValue = context.getString(R.string.September);
                break;
            case "10":
                retValue = context.getString(R.string.October);
                break;
            case "11":
                retValue = context.getString(R.string.November);
                break;
            case "12":
                retValue = context.getString(R.string.December);
                break;
        }
        return retValue;
    }

    /**
     * Returns the current local time as 17 digits: a four-digit year, then month, day, hour from
     * 00 to 23, minute, second and millisecond. Two calls in the same millisecond return the same
     * string.
     */
    public static String getMyId() {
        Date date = new Date();
        // Built fresh on each call, so concurrent callers never share a SimpleDateFormat, which is
        // not thread-safe.
        SimpleDateFormat _simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return (_simpleDateFormat.format(date));
    }

    /**
     * Eight digits, year then month then day, taken in the device's default time zone.
     */
    public static String getTodayDate() {
        Date date = new Date();
        SimpleDateFormat _simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        return (_simpleDateFormat.format(date));
    }

    /**
     * Parses a yyyyMMdd string and rewrites it in the user's date format; a ParseException returns
     * the initial empty result. SimpleDateFormat is lenient by default, so an out-of-range month
     * such as 13 rolls into the next year instead of failing.
     */
    public static String formatDate(String strDate, Context context) {
        String sReturnValue = "";
        Date objDate = null;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
            objDate = simpleDateFormat.parse(strDate);
            // This DateFormat is android.text.format.DateFormat, whose getDateFormat follows the
            // user's date-order setting for the given context. The result has no time part.
            sReturnValue = DateFormat.getDateFormat(context).format(objDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sReturnValue;
    }

    /**
     * Fully transparent fill, the counterpart of getSelectDrawable. Each call returns a new
     * drawable, so a caller can change one without affecting others.
     */
    public static  GradientDrawable getUnselectDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.argb(0, 255, 255, 255));
        return drawable;
    }

    /**
     * Translucent tint with alpha 100 out of 255, again a new instance on each call.
     */
    public static  GradientDrawable getSelectDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.argb(100, 102, 204, 255));
        return drawable;
    }

    public static void catchError(String str, final Exception e) {
    }


    /**
     * Multiplies by the display density, so 10 dp on a density-2.0 screen gives 20 px.
     */
    public static float convertDp2Px(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * metrics.density;
    }

    /**
     * The inverse of convertDp2Px. The int is divided by a float, so 15 px at density 2.0 gives
     * 7.5 dp rather than 7.
     */
    public static float convertPx2Dp(int px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / metrics.density;
    }

    /**
     * Maps colour codes 1 to 25. getFillColorImageId, getPen1ImageId and getPen2ImageId use
     * the same codes, so a new colour needs a case in all four. Any other code returns 0, which is
     * fully transparent black.
     */
    public static int getColor(int color) {
        int retValue = 0;
        // Named values come from android.graphics.Color, and Color.rgb builds the others with full
        // alpha.
        switch (color) {
            case 1:// BLACK
                retValue = Color.BLACK;
                break;
            case 2: //DARK_GRAY
                retValue = Color.DKGRAY;
                break;
            case 3: //GRAY
                retValue = Color.GRAY;
                break;
            case 4: //LIGHT_GRAY
                retValue = Color.LTGRAY;
                break;
            case 5: //WHITE
                retValue = Color.WHITE;
                break;
            case 6: //DARK BLUE
                retValue = Color.rgb(0, 0, 128);
                break;
            case 7: //BLUEVIOLET
                retValue = Color.rgb(128, 0, 255);
                break;
            case 8: //BLUE
                retValue = Color.BLUE;
                break;
            case 9: //CAERULEAN
                retValue = Color.rgb(0, 125, 252);
                break;
            case 10: //CYAN
                retValue = Color.CYAN;
                break;
            case 11: //DARK GREEN
                retValue = Color.rgb(0, 128, 0);
                break;
            case 12: // GREEN
                retValue = Color.GREEN;
                break;
            case 13: //LIGHT GREEN
                retValue = Color.rgb(196, 255, 102);
                break;
            case 14: //LIGHT YELLOW
                retValue = Color.rgb(252, 252, 102);
                break;
            case 15: //YELLOW
                retValue = Color.YELLOW;
                break;
            case 16: //DARK BROWN
                retValue = Color.rgb(125, 0, 0);
                break;
            case 17: //BROWN
                retValue = Color.rgb(128, 64, 0);
                break;
            case 18: //ORANGE
                retValue = Color.rgb(255, 128, 0);
                break;
            case 19: //LIGHT BROWN
                retValue = Color.rgb(255, 204, 102);
                break;
            case 20: //GOLD
                retValue = Color.rgb(255, 191, 0);
                break;
            case 21: //DARK PURPLE
                retValue = Color.rgb(112, 48, 160);
                break;
            case 22: //PURPLE
                retValue = Color.rgb(216, 131, 255);
                break;
            case 23: //PINK
                retValue = Color.rgb(255, 138, 216);
                break;
            case 24: //SALMON
                retValue = Color.rgb(255, 102, 102);
                break;
            case 25: //RED
                retValue = Color.RED;
                break;
        }
        return retValue;
    }

    /**
     * Blocks the calling thread for the given milliseconds. An interrupt ends the sleep early and
     * is caught here, and the thread's interrupt status stays cleared because Thread.sleep clears
     * it when it throws.
     */
    public static void sleep(int millisecond) {
        try {
            Thread.sleep(millisecond);
        } catch (InterruptedException e) {
        }
    }


    /**
     * Maps colour codes 1 to 25 to the fillcolor drawables, in the same order as getColor. Any
     * other code returns 0, which is not a valid resource id.
     */
    public static int getFillColorImageId(int color) {
        int retValue = 0;
        switch (color) {
            case 1:
                retValue = R.drawable.fillcolorblack;
                break;
            case 2:
                retValue = R.drawable.fillcolordarkgray;
                break;
            case 3:
                retValue = R.drawable.fillcolorgray;
                break;
            case 4:
                retValue = R.drawable.fillcolorlightgray;
                break;
            case 5:
                retValue = R.drawable.fillcolorwhite;
                break;
            case 6:
                retValue = R.drawable.fillcolordarkblue;
                break;
            case 7:
                retValue = R.drawable.fillcolordarkblue2;
                break;
            case 8:
                retValue = R.drawable.fillcolorblue;
                break;
            case 9:
                retValue = R.drawable.fillcolorskyblue;
                break;
            case 10:
                retValue = R.drawable.fillcolorcyan;
                break;
            case 11:
                retValue = R.drawable.fillcolordarkgreen;
                break;
            case 12:
                retValue = R.drawable.fillcolorgreen;
                break;
            case 13:
                retValue = R.drawable.fillcolorlightgreen;
                break;
            case 14:
                retValue = R.drawable.fillcolorlightyellow;
                break;
            case 15:
                retValue = R.drawable.fillcoloryellow;
                break;
            case 16:
                retValue = R.drawable.fillcolordarkbrown;
                break;
            case 17:
                retValue = R.drawable.fillcolorbrown;
                break;
            case 18:
                retValue = R.drawable.fillcolororange;
                break;
            case 19:
                retValue = R.drawable.fillcolorlightbrown;
                break;
            case 20:
                retValue = R.drawable.fillcolorgold;
                break;
            case 21:
                retValue = R.drawable.fillcolordarkpurple;
                break;
            case 22:
                retValue = R.drawable.fillcolorpurple;
                break;
            case 23:
                retValue = R.drawable.fillcolorpink;
                break;
            case 24:
                retValue = R.drawable.fillcolorsalmon;
                break;
            case 25:
                retValue = R.drawable.fillcolorred;
                break;
        }
        return retValue;
    }

    /**
     * The same code-to-drawable mapping as getFillColorImageId, but for the pen1 drawables. It
     * returns 0 for codes outside 1 to 25.
     */
    public static int getPen1ImageId(int color) {
        int retValue = 0;
        switch (color) {
            case 1:
                retValue = R.drawable.pen1black;
                break;
            case 2:
                retValue = R.drawable.pen1darkgray;
                break;
            case 3:
                retValue = R.drawable.pen1gray;
                break;
            case 4:
                retValue = R.drawable.pen1lightgray;
                break;
            case 5:
                retValue = R.drawable.pen1white;
                break;
            case 6:
                retValue = R.drawable.pen1darkblue;
                break;
            case 7:
                retValue = R.drawable.pen1darkblue2;
                break;
            case 8:
                retValue = R.drawable.pen1blue;
                break;
            case 9:
                retValue = R.drawable.pen1skyblue;
                break;
            case 10:
                retValue = R.drawable.pen1cyan;
                break;
            case 11:
                retValue = R.drawable.pen1darkgreen;
                break;
            case 12:
                retValue = R.drawable.pen1green;
                break;
            case 13:
                retValue = R.drawable.pen1lightgreen;
                break;
            case 14:
                retValue = R.drawable.pen1lightyellow;
                break;
            case 15:
                retValue = R.drawable.pen1yellow;
                break;
            case 16:
                retValue = R.drawable.pen1darkbrown;
                break;
            case 17:
                retValue = R.drawable.pen1brown;
                break;
            case 18:
                retValue = R.drawable.pen1orange;
                break;
            case 19:
                retValue = R.drawable.pen1lightbrown;
                break;
            case 20:
                retValue = R.drawable.pen1gold;
                break;
            case 21:
                retValue = R.drawable.pen1darkpurple;
                break;
            case 22:
                retValue = R.drawable.pen1purple;
                break;
            case 23:
                retValue = R.drawable.pen1pink;
                break;
            case 24:
                retValue = R.drawable.pen1salmon;
                break;
            case 25:
                retValue = R.drawable.pen1red;
                break;
        }
        return retValue;
    }

    /**
     * The same mapping again for the pen2 drawables. A new colour code needs a case here as well
     * as in getColor, getFillColorImageId and getPen1ImageId.
     */
    public static int getPen2ImageId(int color) {
        int retValue = 0;
        switch (color) {
            case 1:
                retValue = R.drawable.pen2black;
                break;
            case 2:
                retValue = R.drawable.pen2darkgray;
                break;
            case 3:
                retValue = R.drawable.pen2gray;
                break;
            case 4:
                retValue = R.drawable.pen2lightgray;
                break;
            case 5:
                retValue = R.drawable.pen2white;
                break;
            case 6:
                retValue = R.drawable.pen2darkblue;
                break;
            case 7:
                retValue = R.drawable.pen2darkblue2;
                break;
            case 8:
                retValue = R.drawable.pen2blue;
                break;
            case 9:
                retValue = R.drawable.pen2skyblue;
                break;
            case 10:
                retValue = R.drawable.pen2cyan;
                break;
            case 11:
                retValue = R.drawable.pen2darkgreen;
                break;
            case 12:
                retValue = R.drawable.pen2green;
                break;
            case 13:
                retValue = R.drawable.pen2lightgreen;
                break;
            case 14:
                retValue = R.drawable.pen2lightyellow;
                break;
            case 15:
                retValue = R.drawable.pen2yellow;
                break;
            case 16:
                retValue = R.drawable.pen2darkbrown;
                break;
            case 17:
                retValue = R.drawable.pen2brown;
                break;
            case 18:
                retValue = R.drawable.pen2orange;
                break;
            case 19:
                retValue = R.drawable.pen2lightbrown;
                break;
            case 20:
                retValue = R.drawable.pen2gold;
                break;
            case 21:
                retValue = R.drawable.pen2darkpurple;
                break;
            case 22:
                retValue = R.drawable.pen2purple;
                break;
            case 23:
                retValue = R.drawable.pen2pink;
                break;
            case 24:
                retValue = R.drawable.pen2salmon;
                break;
            case 25:
                retValue = R.drawable.pen2red;
                break;
        }
        return retValue;
    }
}
