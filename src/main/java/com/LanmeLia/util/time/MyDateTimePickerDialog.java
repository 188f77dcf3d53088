package com.LanmeLia.util.time;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker for a text field: getTime() shows it (starting at the field's date when it holds
 * yyyy-MM-dd) and writes the picked date into the field as yyyy-MM-dd.
 */
public class MyDateTimePickerDialog {
	private final Activity activity;
	private final TextView target;
	private Dialog dialog;

	public MyDateTimePickerDialog(Activity activity, Dialog dialog, int screenWidth, int screenHeight, TextView target) {
		this.activity = activity;
		this.dialog = dialog;
		this.target = target;
	}

	public Dialog getTime() {
		Calendar c = Calendar.getInstance();
		String current = target == null ? "" : target.getText().toString().trim();
		if (current.matches("^\\d{4}-\\d{1,2}-\\d{1,2}.*")) {
			String[] p = current.split("[- ]");
			c.set(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
		}
		DatePickerDialog picker = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				if (target != null) {
					target.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
				}
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		picker.show();
		dialog = picker;
		return picker;
	}
}
