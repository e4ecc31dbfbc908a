package com.gallarex.btbattery.ui.settings.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.ids.IntResourceIds;

/**
 * Preference that hosts an inlined {@link EditText} instead of a dialog. The text of the EditText is the
 * value of the preference.
 */
public final class EditTextInlinedPreference
		extends Preference {

	/**
	 * Persisted value; null or empty counts as empty for shouldDisableDependents().
	 */
	private String text;

	private EditText editText;

	private final TextWatcher textWatcher = new EditTextWatcher();

	private EditorReadyListener editorReadyListener;

	public interface EditorReadyListener {

		/**
		 * Called when the hosted editor is initialized.
		 *
		 * @param editText editor of interest
		 */
		void onEditorReady(EditText editText);
	}

	/**
	 * Watcher for the text input that stores accepted text and reverts the inlined {@link EditText} otherwise.
	 */
	@SuppressWarnings("InnerClassTooDeeplyNested")
	private class EditTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void afterTextChanged(Editable editable)
		{
			// Accepted text is stored and persisted; rejected text is replaced by the stored
			// value, which re-enters this watcher with that value.
			if (callChangeListener(editable.toString())) {
				setText(editable.toString());
			} else {
				editText.setText(text);
			}
		}
	}

	/**
	 * Convenient method to show a soft keyboard.
	 *
	 * @param view view to which the keyboard is aimed / for which the keyboard if shown
	 */
	private static void showSoftKeyboard(@NonNull View view)
	{
		// The service can be missing, in which case no keyboard is requested.
		final InputMethodManager mgr = ContextCompat.getSystemService(view.getContext(), InputMethodManager.class);
		if (mgr != null) {
			mgr.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public EditTextInlinedPreference(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public EditTextInlinedPreference(Context context, AttributeSet attrs, int defStyle)
	{
		this(context, attrs, defStyle, IntResourceIds.defaultStyle);
	}

	public EditTextInlinedPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public boolean shouldDisableDependents()
	{
		return TextUtils.isEmpty(text) || super.shouldDisableDependents();
	}

	public String getText()
	{
		return text;
	}

	public void setEditorReadyListener(EditorReadyListener editorReadyListener)
	{
		this.editorReadyListener = editorReadyListener;
	}

	public void setText(String text)
	{
		// Taken before the field changes so the check after persisting can see a flip.
		final boolean wasBlocking = shouldDisableDependents();

		// TextUtils.equals also treats two nulls as equal, so re-setting the same value persists
		// nothing.
		if (TextUtils.equals(this.text, text)) {
			return;
		}
		// The field keeps the new text even when persisting returns false; only
		// notifyDependencyChange and notifyChanged are skipped then.
		this.text = text;
		// Save to persistent storage
		if (persistString(text)) {
			final boolean isBlocking = shouldDisableDependents();
			// notifyDependencyChange is called only when shouldDisableDependents() actually flips,
			// e.g. going from "" to "12" flips it from true.
			if (isBlocking != wasBlocking) {
				notifyDependencyChange(isBlocking);
			}
			notifyChanged();
		}
	}

	/**
	 * Locate the EditText in the layout of the preference.
	 * <p>
	 * Note: EditText is bound to the id {@link android.R.id#text1}. Never define two widgets with same id.
	 */
	@Override
	public void onBindViewHolder(@NonNull final PreferenceViewHolder holder)
	{
		super.onBindViewHolder(holder);

		final EditText editor = (EditText) holder.findViewById(android.R.id.text1);

		if (editor == null) {
			throw new IllegalStateException("Editor is missing in the preference");
		}

		// Rebinding the same editor returns early so the watcher is not added twice.
		if (editor == editText) {
			// Already bound to this editor.
			return;
		}

		// Detach from the previous editor so edits in a recycled view no longer write this
		// preference.
		if (editText != null) {
			editText.removeTextChangedListener(textWatcher);
		}
		editText = editor;
		// Set preference text as value to the EditText.
		editor.setText(text);
		// Position the cursor at the end of the text.
		//noinspection ConstantConditions
		editText.setSelection(editText.getText().length());
		// Added only after the text is set, so filling the editor does not trigger
		// callChangeListener.
		editText.addTextChangedListener(textWatcher);

		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

		// Called once per newly bound editor, not on rebinding the same one.
		if (editorReadyListener != null) {
			editorReadyListener.onEditorReady(editText);
		}
	}

	@Override
	protected void onClick()
	{
		if (editText != null) {
			// Focus the editor and show the soft keyboard for it.
			editText.requestFocusFromTouch();
			showSoftKeyboard(editText);
		}
	}

	@Override
	public void onDetached()
	{
		if (editText != null) {
			// Detach from the editor
			editText.removeTextChangedListener(textWatcher);
			editText = null;
		}
		super.onDetached();
	}

	@Nullable
	@Override
	protected Object onGetDefaultValue(@NonNull TypedArray a, int index)
	{
		return a.getString(index);
	}

	@Override
	protected void onRestoreInstanceState(@Nullable Parcelable state)
	{
		// Exact class match, so any other state, or null, goes to the superclass unchanged.
		if (state == null || !state.getClass().equals(SavedState.class)) {
			// Didn't save state for us in onSaveInstanceState
			super.onRestoreInstanceState(state);
			return;
		}

		// Restore the instance state
		SavedState myState = (SavedState)state;
		super.onRestoreInstanceState(myState.getSuperState());
		// Goes through setText, so a restored value that differs is also persisted.
		setText(myState.text);
	}

	@Nullable
	@Override
	protected Parcelable onSaveInstanceState()
	{
		final Parcelable superState = super.onSaveInstanceState();
		// When isPersistent() is true, no text is added to the saved state.
		if (isPersistent()) {
			return superState;
		}

		final SavedState saveState = new SavedState(superState);
		saveState.text = getText();

		return saveState;
	}

	@Override
	protected void onSetInitialValue(Object defaultValue)
	{
		// A persisted value wins over the default; the default must be a String or null or the
		// cast throws.
		setText(getPersistedString((String)defaultValue));
	}

	@SuppressWarnings("JavaLangInvokeHandleSignature")
	private static class SavedState
			extends Preference.BaseSavedState {

		private String text;

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

			@Override
			public SavedState createFromParcel(Parcel parcel)
			{
				return new SavedState(parcel);
			}

			@Override
			public SavedState[] newArray(int size)
			{
				return new SavedState[size];
			}
		};

		private SavedState(Parcel parcel)
		{
			super(parcel);
			this.text = parcel.readString();
		}

		private SavedState(Parcelable superState)
		{
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel parcel, int flags)
		{
			// Write order must match the parcel constructor: superclass state first, then the
			// text.
			super.writeToParcel(parcel, flags);
			parcel.writeString(text);
		}
	}
}
