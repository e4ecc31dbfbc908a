/*
 * A logout confirmation dialog backed by a SplashView presenter that is attached in onCreate.
 * Confirming calls the presenter's onSplashFinished. When the dialog closes, it sends an empty
 * result to the parent fragment manager under the key from its navigation arguments.
 */
package com.gallarex.btbattery.ui.account;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import generated.LogoutDialogArgs;

import app.ids.StringResourceIds;

import javax.inject.Provider;

import java.util.Objects;

import app.login.SplashView;
import androidx.appcompat.app.AlertDialog;

public class LogoutDialogFragment extends HiltComponentFragment {

	protected Provider presenterProvider;

	private SplashView presenter;

	private String resultKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogoutDialogArgs args = LogoutDialogArgs.fromBundle(requireArguments());
		// The key may be null, since LogoutActions writes null when none was set. close posts
		// no result in that case.
		resultKey = args.getResultKey();

		presenter = (SplashView)presenterProvider.get();
		presenter.setRouter(this);
		presenter.attachView(this);
	}

	@Override
	public void onDestroyView() {
		presenter.detachView(this);
		presenter.removeRouter(this);
		super.onDestroyView();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The positive button forwards to onConfirmLogout; the negative one has no listener and
		// just dismisses the dialog.
		return new AlertDialog.Builder(requireContext())
				.setTitle(StringResourceIds.logoutTitle)
				.setMessage(getString(StringResourceIds.logoutMessage))
				.setPositiveButton(StringResourceIds.logoutConfirm, (dialog, which) -> onConfirmLogout(dialog, which))
				.setNegativeButton(StringResourceIds.logoutCancel, null)
				.create();
	}

	@Override
	public void close() {
		// The result is only a signal, and its bundle carries no data.
		super.close();
		Bundle result = new Bundle();
		if (resultKey == null) {
			return;
		}
		getParentFragmentManager()
				.setFragmentResult(
						resultKey,
						result);
	}

	private void onConfirmLogout(DialogInterface dialog, int which) {
		// This only forwards the click; what happens after confirmation is up to the presenter.
		presenter.onSplashFinished();
	}
}
