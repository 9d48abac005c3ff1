/*
 * Creates a date picker dialog for a birth date, starting from a date given through setDate() or a
 * default. Picks are limited to between 90 and 17 years before today. The chosen date goes
 * straight to the host activity, which must implement DatePickerDialog.OnDateSetListener.
 */
package com.brireza.Fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.brireza.base.BaseSupportDialogFragment;
import com.brireza.helper.CrashLogger;

import java.util.Calendar;

public class DatePickerFragment extends BaseSupportDialogFragment{

    /**
     * -1 marks "no date set". Only year is checked, so setDate() should supply all three parts.
     */
    private int year = -1;
    private int month = -1;
    private int day = -1;

    /**
     * Month is zero-based, as for Calendar and DatePickerDialog.
     */
    public void setDate (int y, int m, int d) {
        year = y;
        month = m;
        day = d;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create a new instance of DatePickerDialog and return it
        if (year==-1) {
            // The default is 1 January 1980; month 0 is January.
            year = 1980;
            month = 0;
            day = 1;
        }
        // Casting the activity throws ClassCastException if it does not implement
        // OnDateSetListener.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener) getActivity(), year, month, day);
        try {
            // Only allow birth dates between 90 and 17 years ago
            final Calendar maxCalendar = Calendar.getInstance();
            // If today is day D of year Y, the latest allowed date is day D of year Y-17.
            maxCalendar.set(Calendar.YEAR, maxCalendar.get(Calendar.YEAR) - 17);
            dialog.getDatePicker().setMaxDate(maxCalendar.getTimeInMillis());

            final Calendar minCalendar = Calendar.getInstance();
            minCalendar.set(Calendar.YEAR, minCalendar.get(Calendar.YEAR) - 90);
            dialog.getDatePicker().setMinDate(minCalendar.getTimeInMillis());
        }
        catch (Exception ex) {
            // A failure to set the limits is only logged, and the dialog is returned without
            // limits.
            CrashLogger.logDatePickerFailure(ex);
        }

        return dialog;
    }
}
