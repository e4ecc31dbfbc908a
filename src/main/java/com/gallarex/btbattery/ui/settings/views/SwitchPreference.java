package com.gallarex.btbattery.ui.settings.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.SwitchPreferenceCompat;

/**
 * Same as SwitchPreferenceCompat except that onClick() does nothing.
 */
public final class SwitchPreference extends SwitchPreferenceCompat {

	public SwitchPreference(Context context)
	{
		super(context);
	}

	public SwitchPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SwitchPreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public SwitchPreference(Context context, AttributeSet attrs, int defStyle, int defStyle2)
	{
		super(context, attrs, defStyle, defStyle2);
	}

	/**
	 * Empty on purpose: the inherited onClick() never runs for this preference.
	 */
	@Override
	protected void onClick()
	{
	}
}
