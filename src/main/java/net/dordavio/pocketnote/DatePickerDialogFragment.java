/*
 * Date dialog fragment that opens a DatePickerDialog on a date passed in as a yyyyMMdd string
 * under the "date" argument. It returns the chosen date, or the original argument if cancelled, to
 * the host activity through DatePickerListener.
 */
package net.dordavio.pocketnote;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

public class DatePickerDialogFragment
        extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    // リスナー
    private DatePickerListener _listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host activity must implement DatePickerListener, or this cast throws.
        _listener = (DatePickerListener)getActivity();

        // 日付
        String basedate = getArguments().getString("date");
        // The first eight characters are read as year, month and day. "20160315" gives 2016, 2 and
        // 15, because the dialog counts months from 0.
        int year = Integer.parseInt(basedate.substring(0, 4));
        int month = Integer.parseInt(basedate.substring(4, 6))-1;
        int day = Integer.parseInt(basedate.substring(6, 8));

        // インスタンスの生成
        return new DatePickerDialog(
                getActivity(), // 呼び出し元のアクティビティを取得
                this,          // コールバック呼び出し先を設定 (このクラス内のOnDateSetが呼び出される)
                year, month, day);  // デフォルト値
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Month and day are left-padded to two digits by prefixing "00" and keeping the last two
        // characters. Month index 2 becomes 3, then "003", then "03", and 5 March 2016 is returned
        // as "20160305".
        String yearStr = String.valueOf(year);
        String monthStr = String.valueOf(monthOfYear+1);
        monthStr = "00"+monthStr;
        monthStr = monthStr.substring(monthStr.length()-2, monthStr.length());
        String dateStr = String.valueOf(dayOfMonth);
        dateStr = "00"+dateStr;
        dateStr = dateStr.substring(dateStr.length()-2, dateStr.length());

        _listener.selectDate(yearStr + monthStr + dateStr);
    }

    /**
     * A cancelled picker hands back the date it was given, so the host can open it again.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        _listener.selectDate(getArguments().getString("date"));
    }


}
