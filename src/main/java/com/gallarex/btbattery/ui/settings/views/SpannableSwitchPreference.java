/*
 * Gives a switch preference a title and summary built from SpannableStrings with clickable links,
 * keeping its on/off behaviour. The setters store the spannables, and onBindViewHolder writes them
 * over the views after the switch's own binding. Since the setters do not trigger a rebind, a
 * spannable set late appears only at the next bind. A null field leaves the standard text
 * untouched.
 */
package com.gallarex.btbattery.ui.settings.views;

import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceViewHolder;

import spannable.SpannableTextHolder;

public class SpannableSwitchPreference extends androidx.preference.SwitchPreference
		implements SpannableTextHolder {
	private SpannableString titleText;
	private SpannableString summaryText;

	public SpannableSwitchPreference(Context context)
	{
		super(context);
	}

	public SpannableSwitchPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SpannableSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public SpannableSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	private void applySpannable(TextView view, SpannableString spannable)
	{
		view.setMovementMethod(LinkMovementMethod.getInstance());
		// BufferType.SPANNABLE keeps the spans attached to the text, so styles and links survive
		// being set on the view.
		view.setText(spannable, TextView.BufferType.SPANNABLE);
		view.setEnabled(true);
	}

	@Override
	public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
		// Runs before the spannables are applied, because the switch's own binding writes plain
		// title and summary text that would otherwise replace them.
		super.onBindViewHolder(holder);
		final TextView title = (TextView)holder.findViewById(android.R.id.title);
		final TextView summary = (TextView)holder.findViewById(android.R.id.summary);

		if (titleText != null) {
			applySpannable(title, titleText);
		}
		if (summaryText != null) {
			applySpannable(summary, summaryText);
		}
	}

	@Override
	public void setSpannableTitle(@NonNull SpannableString spannableString)
	{
		// Stored only, and read at the next bind.
		titleText = spannableString;
	}

	@Override
	public void setSpannableSummary(@NonNull SpannableString spannableString)
	{
		summaryText = spannableString;
	}
}
