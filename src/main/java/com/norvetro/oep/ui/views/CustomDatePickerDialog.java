/*
 * A DatePickerDialog with the same constructor. As in the base class, month is zero-based, so 0
 * means January.
 */
package com.norvetro.oep.ui.views;

import android.app.DatePickerDialog;
import android.content.Context;

public class CustomDatePickerDialog extends DatePickerDialog {

    public CustomDatePickerDialog(Context context, OnDateSetListener listener, int year,
                                  int month, int dayOfMonth) {
        super(context, listener, year, month, dayOfMonth);
    }
}
