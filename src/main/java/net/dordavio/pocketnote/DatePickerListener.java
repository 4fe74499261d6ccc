package net.dordavio.pocketnote;

/**
 * Implemented by the activity hosting DatePickerDialogFragment. Receives the chosen date as an
 * 8-digit yyyyMMdd string.
 */
public interface DatePickerListener
{
    public void selectDate(String date);

}
