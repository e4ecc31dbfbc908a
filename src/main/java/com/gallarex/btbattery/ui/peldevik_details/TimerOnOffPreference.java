/*
 * Provides a preference whose value is a time of day held as milliseconds since midnight, picked
 * with a TimePickerDialog and shown as a formatted summary. onSetInitialValue loads the persisted
 * value and clicks open the picker. Both routes end in setDurationMillis, which checks the value,
 * asks the change listener, persists it and refreshes the summary.
 */
package com.gallarex.btbattery.ui.peldevik_details;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TimePicker;

import androidx.preference.Preference;

import com.google.common.base.Preconditions;

import java.time.LocalTime;

import app.device.mapping.BatteryFormatter;

import app.reflect.MathUtils;

public class TimerOnOffPreference extends Preference {
	/**
	 * Milliseconds since midnight; formatDuration needs it below one day, since
	 * LocalTime.ofSecondOfDay throws above 86399 seconds.
	 */
	private long durationMillis;
	/**
	 * Created on first use in formatDuration and reused afterwards.
	 */
	private BatteryFormatter timeFormatter;

	public TimerOnOffPreference(Context context, AttributeSet attributeSet, int i, int i2) {
		super(context, attributeSet, i, i2);
	}

	public TimerOnOffPreference(Context context, AttributeSet attributeSet, int i) {
		this(context, attributeSet, i, 0);
	}

	public TimerOnOffPreference(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, androidx.preference.R.attr.preferenceStyle);
	}

	public TimerOnOffPreference(Context context) {
		this(context, null);
	}

	private String formatDuration() {
		if (this.timeFormatter == null) {
			this.timeFormatter = new BatteryFormatter(getContext());
		}
		// Whole seconds only: 5,400,000 ms becomes 5400 seconds, which is 01:30.
		return this.timeFormatter.formatTimeOfDay(LocalTime.ofSecondOfDay(this.durationMillis / 1000));
	}

	public long getDurationMillis() {
		return this.durationMillis;
	}

	public void setDurationMillis(long j) {
		Preconditions.checkArgument(j >= 0);
		// Unchanged values, and values refused by the change listener, are dropped without
		// persisting or updating the summary.
		if (this.durationMillis != j && callChangeListener(Long.valueOf(j))) {
			this.durationMillis = j;
			persistLong(j);
			notifyChanged();
			setSummary(formatDuration());
		}
	}

	@Override
	protected void onClick() {
		super.onClick();
		TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker timePicker, int i, int i2) {
				// Example: 13:45 gives 13 * 3600000 + 45 * 60000 = 49,500,000; the largest pick,
				// 23:59, gives 86,340,000, which stays within int range.
				TimerOnOffPreference.this.setDurationMillis((i * 3600000) + (i2 * 60000));
			}
		};
		// The picker starts at the stored hour and minute: 49,500,000 ms gives 49500000 / 3600000
		// = 13 and (49500000 / 60000) % 60 = 45.
		new TimePickerDialog(getContext(), timeSetListener, (int) (this.durationMillis / 3600000), (int) ((this.durationMillis / 60000) % 60), DateFormat.is24HourFormat(getContext())).show();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray typedArray, int i) {
		return Integer.valueOf(typedArray.getInt(i, androidx.preference.R.attr.preferenceStyle));
	}

	@Override
	protected void onSetInitialValue(Object obj) {
		// Any Number is accepted, including the Integer from onGetDefaultValue; null or any other
		// type falls back to 0.
		Number number = (Number) MathUtils.castIfInstance(obj, Number.class);
		if (number == null) {
			number = 0;
		}
		setDurationMillis(getPersistedLong(number.longValue()));
		// Set again here because setDurationMillis skips equal values, for example a persisted 0
		// against the field's initial 0, which would otherwise leave no summary.
		setSummary(formatDuration());
	}
}
