/*
 * A sign-in form backed by a LoginView presenter. Text watchers, focus changes, the checkbox and
 * the buttons forward input to the presenter, which drives the form back through showState, the
 * progress methods and the page-opening methods. Presenter state survives recreation as a
 * Parcelable saved under presenterStateKey and handed back to restoreState. An error is cleared
 * 200 ms after a field loses focus, unless a field gains focus first.
 */
package com.gallarex.btbattery.ui.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import app.databinding.FormBinding;

import app.ids.StringResourceIds;

import javax.inject.Provider;

import java.util.Objects;

import app.login.LoginNavigation;
import app.login.LoginStateView;
import app.login.LoginView;
import app.login.LoginViewState;

import app.ui.OrientationUtils;
import app.ui.ThrottleUtils;

public class LoginFragment extends HiltLoginFragmentBase implements LoginStateView, LoginNavigation {

	/**
	 * Set during injection on attach; onCreate calls get on it once per fragment instance.
	 */
	protected Provider presenterProvider;

	private LoginView presenter;

	private FormBinding binding;

	private final String presenterStateKey = "presenter_state";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		presenter = (LoginView)presenterProvider.get();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = FormBinding.inflate(inflater, container, false);
		return binding.getRoot();
	}

	@Override
	public void onDestroyView() {
		presenter.detachView(this);
		presenter.removeRouter(this);
		// Runs clearError while the binding is still set, before it is dropped below.
		clearError();
		super.onDestroyView();
		binding = null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		requireActivity().setTitle(StringResourceIds.loginTitle);

		binding.emailInput.addTextChangedListener(emailWatcher);
		binding.passwordInput.addTextChangedListener(passwordWatcher);
		binding.emailInput.setOnFocusChangeListener(focusListener);
		binding.passwordInput.setOnFocusChangeListener(focusListener);
		binding.submitButton.setOnClickListener(ThrottleUtils.throttleClick(v -> onSignInClick(v)));
		binding.saveButton.setOnClickListener(v -> onForgotClick(v));
		binding.checkBox.setOnCheckedChangeListener((v, b) -> onRememberChanged(v, b));
		binding.cancelButton.setOnClickListener(v -> onSignUpClick(v));

		// Null on first creation or when nothing was saved; restoreState receives this view with
		// that state, and the router is set only afterwards.
		Parcelable state = null;
		if (savedInstanceState != null && savedInstanceState.containsKey(presenterStateKey)) {
			state = savedInstanceState.getParcelable(presenterStateKey);
		}

		presenter.restoreState(this, state);
		presenter.setRouter(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		Parcelable state = presenter.saveState();
		// Skips the key when the presenter has nothing to save, so onViewCreated later passes
		// null.
		if (state != null) {
			outState.putParcelable(presenterStateKey, state);
		}
	}

	@Override
	public void showState(LoginViewState state) {
		Editable text = binding.emailInput.getText();
		// Throws NullPointerException if the field has no Editable, rather than comparing against
		// null.
		Objects.requireNonNull(text);

		// Comparing trimmed text skips setText when only spacing differs: a field holding "bob "
		// matches state "bob" and keeps the user's input and cursor. setText would also fire
		// emailWatcher and send the value back to the presenter.
		if (!text.toString().trim().equals(state.getUsername())) {
			binding.emailInput.setText(state.getUsername());
		}

		text = binding.passwordInput.getText();
		Objects.requireNonNull(text);

		if (!text.toString().trim().equals(state.getPassword())) {
			binding.passwordInput.setText(state.getPassword());
		}

		if (state.isEmailValid()) {
			binding.passwordLayout.setErrorEnabled(false);
		} else {
			binding.passwordLayout.setErrorEnabled(true);
			binding.passwordLayout.setError(getString(StringResourceIds.invalidEmail));
		}

		// The same guard for the checkbox, since setChecked fires onRememberChanged, which calls
		// setSyncAllowed again.
		if (binding.checkBox.isChecked() != state.isSyncAllowed()) {
			binding.checkBox.setChecked(state.isSyncAllowed());
		}

		binding.submitButton.setEnabled(state.isLoginAllowed());
	}

	@Override
	public void showProgress() {
		// Repeat calls do nothing. The presenter calls this at rest (on attach and when a request
		// ends): it hides the progress panel and unlocks what hideProgress locked for the request.
		if (binding.container.getVisibility() != View.INVISIBLE) {
			binding.container.setVisibility(View.INVISIBLE);
			binding.scrollView.setVisibility(View.VISIBLE);
			OrientationUtils.unlockOrientation(requireActivity());
		}
	}

	@Override
	public void hideProgress() {
		// The visibility check makes repeat calls do nothing, so orientation is locked once; the
		// progress panel covers the hidden form until showProgress undoes it.
		if (binding.container.getVisibility() != View.VISIBLE) {
			binding.container.setVisibility(View.VISIBLE);
			binding.scrollView.setVisibility(View.INVISIBLE);
			OrientationUtils.lockToCurrentOrientation(requireActivity());
		}
	}

	@Override
	public void openForgotPasswordPage(Uri uri) {
		// ACTION_VIEW lets whichever app handles the URI open it.
		startActivity(
				new Intent(
						"android.intent.action.VIEW",
						uri));
	}

	@Override
	public void openTermsPage(Uri uri) {
		startActivity(
				new Intent(
						"android.intent.action.VIEW",
						uri));
	}

	private void onSignInClick(View view) {
		presenter.onLoginClick();
	}

	private void onForgotClick(View view) {
		// Clearing focus makes the focused field lose it, which schedules clearError through
		// focusListener.
		binding.getRoot().clearFocus();
		presenter.onForgotPasswordClick();
	}

	private void onRememberChanged(CompoundButton view, boolean isChecked) {
		binding.getRoot().clearFocus();
		presenter.setSyncAllowed(isChecked);
	}

	private void onSignUpClick(View view) {
		binding.getRoot().clearFocus();
		presenter.onTermsClick();
	}

	private final TextWatcher emailWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The watcher reads the presenter when the text changes, after onCreate has set it.
			getPresenter(LoginFragment.this).onUsernameChanged(s.toString().trim());
		}
	};

	private final TextWatcher passwordWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			getPresenter(LoginFragment.this).onPasswordChanged(s.toString().trim());
		}
	};

	private final Runnable clearErrorRunnable = () -> hideErrorHint(this);

	private final View.OnFocusChangeListener focusListener = (v, hasFocus) -> onFocusChanged(v, hasFocus);

	static LoginView getPresenter(LoginFragment fragment) {
		return fragment.presenter;
	}

	private static void hideErrorHint(LoginFragment fragment) {
		fragment.clearError();
	}

	/**
	 * Leaving a field posts clearErrorRunnable after 200 ms, and gaining focus cancels any pending
	 * one. Moving from email to password within 200 ms therefore keeps the error, because the
	 * password field's gain removes the email field's post.
	 */
	private void onFocusChanged(View v, boolean hasFocus) {
		View parentView = requireView();
		if (!hasFocus) {
			parentView.postDelayed(clearErrorRunnable, 200L);
		} else {
			parentView.removeCallbacks(clearErrorRunnable);
		}
	}
}
