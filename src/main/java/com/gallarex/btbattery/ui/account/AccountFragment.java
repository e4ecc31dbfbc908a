/*
 * Shows the signed-in account's email and a logout button, driven by an AccountActions presenter.
 * navigateBack opens the logout dialog with result key "logout", and a result under that key posts
 * close. The presenter hookup and the back-press callback follow the view's lifetime.
 */
package com.gallarex.btbattery.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;

import app.databinding.NestedTextBinding;

import app.ids.StringResourceIds;

import javax.inject.Provider;

import app.login.AccountActions;
import app.login.AccountContract;
import app.login.AccountNavigation;
import app.login.AccountStateView;

public class AccountFragment extends HiltAccountFragmentBase implements AccountStateView, AccountNavigation {

	/**
	 * Set by AccountFragmentInjector during injection on attach, so it is ready before onCreate
	 * calls get.
	 */
	protected Provider presenterProvider;

	private NestedTextBinding binding;

	private AccountActions presenter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		presenter = (AccountActions)presenterProvider.get();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = NestedTextBinding.inflate(inflater, container, false);
		return binding.getRoot();
	}

	@Override
	public void onDestroyView() {
		// Unhook from the presenter before the view goes, so it cannot call showState on a null
		// binding.
		presenter.detachView(this);
		presenter.removeRouter(this);
		super.onDestroyView();
		binding = null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		requireActivity().setTitle(StringResourceIds.accountTitle);
		// Tied to the view's lifecycle owner, so it is removed with the view; while present, it
		// consumes back presses and calls close.
		requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backPressCallback);

		// This key must match the one navigateBack sets on the action.
		getParentFragmentManager().setFragmentResultListener("logout", this, (key, result) -> onLogoutResult(key, result));
		binding.actionButton.setOnClickListener(v -> onLogoutClick(v));
		presenter.setRouter(this);
		presenter.attachView(this);
	}

	@Override
	public void showState(AccountContract info) {
		binding.captionView.setText(info.getEmail());
	}

	private void onLogoutClick(View v) {
		presenter.onSubmit();
	}

	@Override
	public void navigateBack() {
		LogoutActions.LogoutAction action = LogoutActions.logoutAction();
		action.setResultKey("logout");
		getNavController().navigate(action);
	}

	private void onLogoutResult(String key, Bundle result) {
		postAction(this::close);
	}

	private final OnBackPressedCallback backPressCallback = new OnBackPressedCallback(true) {
		@Override
		public void handleOnBackPressed() {
			AccountFragment.this.close();
		}
	};
}
