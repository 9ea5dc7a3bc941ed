/*
 * Shows a spinner-style date dialog for a birth date and writes the chosen date into views of the
 * hosting activity. The day, month name and year go to separate labels inside blockFechaNac, and a
 * year-month-day string goes to txtDateComplete. onCreateDialog must run before onDateSet, because
 * it looks up the resources and every view that onDateSet writes to. The last chosen date is kept
 * in fields and becomes the start date the next time the dialog is created.
 */
package com.norvetro.oep.ui.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetro.oep.R;
import com.norvetro.oep.ui.views.CustomDatePickerDialog;

import java.util.Calendar;

public class BirthDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	private TextView dayText, monthText, yearText, dateText;
	private LinearLayout formBlock;
	private int day, month, year;
	private DatePickerDialog dialog;	
	private Activity activity;
	private Resources resources;
	
	/**
	 * Starts at 1 December 1996 until a date is picked; Calendar months are zero-based, so
	 * DECEMBER is 11.
	 */
	public BirthDatePickerFragment() {
		this.day=1;
		this.month=Calendar.DECEMBER;
		this.year=1996;
		
	}
	
	
	/**
	 * Maps a zero-based month to its string resource, for example 0 to month_00; any value outside
	 * 0 to 11 yields an empty string. Needs resources, which onCreateDialog sets.
	 */
	public String monthName(int month){
		String monthM="";
		switch(month) {
			case 0: monthM=resources.getString(R.string.month_00);break;
			case 1: monthM=resources.getString(R.string.month_01);break;
			case 2: monthM=resources.getString(R.string.month_02);break;
			case 3: monthM=resources.getString(R.string.month_03);break;
			case 4: monthM=resources.getString(R.string.month_04);break;
			case 5: monthM=resources.getString(R.string.month_05);break;
			case 6: monthM=resources.getString(R.string.month_06);break;
			case 7: monthM=resources.getString(R.string.month_07);break;
			case 8: monthM=resources.getString(R.string.month_08);break;
			case 9: monthM=resources.getString(R.string.month_09);break;
			case 10: monthM=resources.getString(R.string.month_10);break;
			case 11: monthM=resources.getString(R.string.month_11);break;
		}		
		return monthM;
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		final Calendar c = Calendar.getInstance();
		c.set(this.year, this.month, this.day);
		
		activity = getActivity();
		resources = activity.getResources();
		
		// These views belong to the activity layout, not the dialog, so the fragment works only in
		// an activity that contains them.
		formBlock = (LinearLayout) activity.findViewById(R.id.blockFechaNac);
		dateText = (TextView) activity.findViewById(R.id.txtDateComplete);
		
		dialog = new CustomDatePickerDialog(activity, this, c.get(Calendar.YEAR), 
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		
		//Para usar esto se requiere un api 11 o superior;
		dialog.getDatePicker().setSpinnersShown(true);
		
		
		dialog.setIcon(R.drawable.ic_stat_calendar);
		dialog.setTitle("Fecha de nacimiento");

		// The labels are looked up inside formBlock, so their ids resolve within that block.
		dayText = (TextView) formBlock.findViewById(R.id.lblDay);
		monthText = (TextView) formBlock.findViewById(R.id.lblMonth);
		yearText = (TextView) formBlock.findViewById(R.id.lblYear);
		
		
		return dialog;
	}



	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// The label shows the picker's zero-based month as a name; the numeric form below adds
		// one.
		dayText.setText(String.valueOf(day));
		monthText.setText(monthName(month));
		yearText.setText(String.valueOf(year));		
		
		//Asignamos los valores para actualizar en el texto
		this.day=day;
		this.month=month;
		this.year=year;		
		
		//Organizamos los strings para la entrada de dato final del formulario
		String sDay, sMonth;
		// Builds a zero-padded date; for example, year 1996, month 11 and day 5 give cMonth 12 and
		// sDay 05, so the text is 1996-12-05.
		int cMonth=(month+1);
		
		sDay=String.valueOf(day);
		sMonth=String.valueOf(cMonth);
		
		if(cMonth<10){
			sMonth="0" + sMonth;
		}
		if(day<10){			
			sDay="0" + sDay;
		}
		
		dateText.setText(year + "-" + sMonth + "-" + sDay);	
	}
  	                    

}
