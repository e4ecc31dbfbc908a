/*
 * Lets the user pick an icon by index from a spinner inside a preference row and persists that
 * index as an int. onSetInitialValue loads the stored index. onBindViewHolder attaches the adapter
 * to each newly bound spinner and shows the index. The spinner listener passes selections to
 * setIconIndex, which asks the change listener before persisting and refreshing.
 */
package com.gallarex.btbattery.ui.smart_switcher_details;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import details.IconSpinnerAdapter;

import com.google.common.base.Preconditions;

import app.ids.ResourceIdsC;
import app.reflect.MathUtils;

public class PreferenceSwitcherIcon extends Preference {
    private int iconIndex;
    private Spinner spinner;
    private IconSpinnerAdapter adapter;

    public PreferenceSwitcherIcon(Context context) {
        super(context);
    }

    private void initSpinnerListener() {
        this.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override // android.widget.AdapterView.OnItemSelectedListener
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PreferenceSwitcherIcon.this.setIconIndex(PreferenceSwitcherIcon.this.spinner.getSelectedItemPosition());
            }

            @Override // android.widget.AdapterView.OnItemSelectedListener
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setIconIndex(int selectedId) {
        // A negative index fails Guava's checkArgument with IllegalArgumentException. An unchanged
        // index or a rejected change leaves the stored value alone.
        Preconditions.checkArgument(selectedId >= 0);
        if (this.iconIndex != selectedId && callChangeListener(Integer.valueOf(selectedId))) {
            this.iconIndex = selectedId;
            persistInt(this.iconIndex);
            notifyChanged();
        }
    }

    @Override // androidx.preference.Preference
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        Spinner newSpinner = (Spinner) holder.findViewById(ResourceIdsC.iconSpinnerId);
        // The same spinner instance already has the adapter, selection and listener, so rebinding
        // it changes nothing.
        if (newSpinner == this.spinner) {
            return;
        }
        // The old spinner's listener is removed so that spinner can no longer write into this
        // preference.
        if (this.spinner != null) {
            this.spinner.setOnItemSelectedListener(null);
        }
        this.spinner = newSpinner;
        if (this.adapter == null) {
            this.adapter = new IconSpinnerAdapter(getContext().getResources());
        }
        this.spinner.setAdapter(this.adapter);
        // Selection is restored before the listener is attached; any callback it still causes
        // reports the stored index, which setIconIndex ignores as unchanged.
        this.spinner.setSelection(this.iconIndex);
        initSpinnerListener();
    }

    @Override // androidx.preference.Preference
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Reads the XML default as an int, or 0 when the attribute gives none.
        return Integer.valueOf(a.getInt(index, 0));
    }

    @Override // androidx.preference.Preference
    protected void onSetInitialValue(Object defaultValue) {
        Number serializedValue = (Number) MathUtils.castIfInstance(defaultValue, Number.class);
        // A missing or non-numeric default falls back to 0. The result goes straight into the
        // field, without persisting or notifying.
        this.iconIndex = getPersistedInt(serializedValue == null ? 0 : serializedValue.intValue());
    }

    public PreferenceSwitcherIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceSwitcherIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PreferenceSwitcherIcon(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
