/*
 * Stores a switch action as a mode index plus a time of day, shown in a preference row as a
 * spinner of modes and a tappable time label. Every change goes through saveSelection, whether it
 * comes from the spinner, the time picker or parseValue. saveSelection serializes both parts into
 * one string, asks the change listener, then persists the string and refreshes the row.
 * onBindViewHolder wires new views once and afterwards only pushes the current mode and formatted
 * time into them. onSetInitialValue reads the persisted string, or "3,0", and parses it through
 * the same path.
 */
package com.gallarex.btbattery.ui.smart_switcher_details;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import java.time.LocalTime;
import java.util.Objects;

import app.device.mapping.BatteryFormatter;

import java.util.Scanner;

import app.ids.ResourceIdsC;
import app.ids.StringResourceIds;
import app.ids.LayoutIds;
import app.ids.StringIds;
import app.reflect.MathUtils;

public class PreferenceSwitchAction extends Preference {
    private int mode = 3;
    private LocalTime time = LocalTime.MIN;
    private Spinner spinner;
    private TextView timeView;
    private ArrayAdapter adapter;
    private BatteryFormatter timeFormatter;
    /**
     * Last serialized string accepted by saveSelection; it is null until the first parse, so the
     * initial parse always counts as a change.
     */
    private String value;

    public PreferenceSwitchAction(Context context) {
        super(context);
    }

    private void initSpinnerListener() {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override // android.widget.AdapterView.OnItemSelectedListener
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int mode = PreferenceSwitchAction.this.spinner.getSelectedItemPosition();
                PreferenceSwitchAction preferenceSwitchActionSaveSelection = PreferenceSwitchAction.this;
                // A callback for the mode already stored rebuilds the same string, so
                // saveSelection ignores it; only a real change reaches the change listener.
                preferenceSwitchActionSaveSelection.saveSelection(mode, PreferenceSwitchAction.this.time);
                // Mode 3 does not use a time, so the time view is disabled
                PreferenceSwitchAction.this.timeView.setClickable(mode != 3);
                PreferenceSwitchAction.this.timeView.setTextColor(mode != 3 ? PreferenceSwitchAction.this.getContext().getResources().getColor(StringIds.activeTimeText) : PreferenceSwitchAction.this.getContext().getResources().getColor(StringIds.inactiveTimeText));
            }

            @Override // android.widget.AdapterView.OnItemSelectedListener
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private String formatTime() {
        if (this.timeFormatter == null) {
            this.timeFormatter = new BatteryFormatter(getContext());
        }
        return this.timeFormatter.formatTimeOfDay(this.time);
    }

    public int getMode() {
        return this.mode;
    }

    public LocalTime getTime() {
        return this.time;
    }

    private void onTimeClick(View view) {
        showTimePicker();
    }

    /**
     * Keeps the current mode and replaces only the time; seconds are always zero because the
     * picker yields hours and minutes only.
     */
    private void onTimeSet(TimePicker view, int hours, int minutes) {
        saveSelection(this.mode, LocalTime.of(hours, minutes));
    }

    @Override // androidx.preference.Preference
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Views are re-wired only when the holder returns different instances; otherwise the
        // adapter and listeners set earlier stay in place.
        Spinner newSpinner = (Spinner) holder.findViewById(ResourceIdsC.modeSpinnerId);
        TextView newTimeView = (TextView) holder.findViewById(ResourceIdsC.timeViewId);
        if (newSpinner != this.spinner || newTimeView != this.timeView) {
            this.spinner = newSpinner;
            this.timeView = newTimeView;
            // One adapter built from the mode string array is shared by every spinner this
            // preference is bound to.
            if (this.adapter == null) {
                this.adapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, getContext().getResources().getStringArray(LayoutIds.switchActionModes));
            }
            this.spinner.setAdapter(this.adapter);
            this.timeView.setOnClickListener(view -> onTimeClick(view));
            initSpinnerListener();
        }
        if (this.spinner.getSelectedItemPosition() != this.mode) {
            this.spinner.setSelection(this.mode);
        }
        this.timeView.setText(formatTime());
    }

    public String getValue() {
        return this.value;
    }

    private void showTimePicker() {
        TimePickerDialog.OnTimeSetListener listener = (timePicker, hours, minutes) -> onTimeSet(timePicker, hours, minutes);
        TimePickerDialog dialog = new TimePickerDialog(getContext(), listener, this.time.getHour(), this.time.getMinute(), DateFormat.is24HourFormat(getContext()));
        // -2 and -1 are DialogInterface.BUTTON_NEGATIVE and BUTTON_POSITIVE. Passing the dialog as
        // its own click listener keeps its built-in handling, so OK delivers the picked time to
        // the listener above and Cancel just closes the dialog.
        dialog.setButton(-2, getContext().getString(StringResourceIds.cancelLabel), dialog);
        dialog.setButton(-1, getContext().getString(StringResourceIds.okLabel), dialog);
        dialog.show();
    }

    /**
     * For example, mode 1 at 07:30 gives 27000 seconds and the string "1,27000000". The largest
     * time, 23:59:59, gives 86399000, which is still within int range.
     */
    public void saveSelection(int mode, LocalTime time) {
        // Stored as "<mode>,<milliseconds of day>"
        String preferenceValue = mode + "," + (time.toSecondOfDay() * 1000);
        // The fields change only after the listener accepts, so during the listener call getValue,
        // getMode and getTime still report the previous selection.
        if (!Objects.equals(this.value, preferenceValue) && callChangeListener(preferenceValue)) {
            this.value = preferenceValue;
            this.time = time;
            this.mode = mode;
            persistString(this.value);
            notifyChanged();
        }
    }

    @Override // androidx.preference.Preference
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return "3,0";
    }

    public void parseValue(String value) {
        // Expects "<mode>,<millis>"; a missing or non-numeric part makes Scanner throw.
        // Milliseconds are cut down to whole seconds, so "2,27000500" becomes mode 2 at 07:30:00.
        Scanner scanner = new Scanner(value).useDelimiter(",");
        saveSelection(scanner.nextInt(), LocalTime.ofSecondOfDay(scanner.nextLong() / 1000));
    }

    @Override // androidx.preference.Preference
    protected void onSetInitialValue(Object defaultValue) {
        // A non-String default counts as absent and becomes "3,0". The persisted string takes
        // precedence over either, and parsing it sets value, mode and time together and writes it
        // back.
        String serializedValue = (String) MathUtils.castIfInstance(defaultValue, String.class);
        parseValue(getPersistedString(serializedValue == null ? "3,0" : serializedValue));
    }

    public PreferenceSwitchAction(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceSwitchAction(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PreferenceSwitchAction(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
