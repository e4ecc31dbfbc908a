package com.gallarex.btbattery.ui.account;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import generated.LogoutDialogArgs;

import app.ids.StringResourceIds;

import inject.Provider;

import java.util.Objects;

import app.login.SplashView;
import androidx.appcompat.app.AlertDialog;

/**
 * Confirms logout and reports back by posting an empty result under the key passed in its
 * arguments.
 */
public class LogoutDialogFragment extends HiltComponentFragment {

	protected Provider presenterProvider;

	private SplashView presenter;

	private String resultKey;

	@Override
	public void M2(Bundle savedInstanceState) {
		super.M2(savedInstanceState);

		LogoutDialogArgs args = LogoutDialogArgs.fromBundle(P3());
		// The key may be null, since LogoutActions writes null when none was set. close requires
		// it to be non-null.
		resultKey = args.getResultKey();

		presenter = (SplashView)presenterProvider.get();
		presenter.setRouter(this);
		presenter.attachView(this);
	}

	@Override
	public void T2() {
		presenter.detachView(this);
		presenter.removeRouter(this);
		super.T2();
	}

	@Override
	public Dialog r4(Bundle savedInstanceState) {
		return new AlertDialog.Builder(Q3())
				.s(StringResourceIds.logoutTitle)
				.i(n2(StringResourceIds.logoutMessage))
				.o(StringResourceIds.logoutConfirm, (dialog, which) -> onConfirmLogout(dialog, which))
				.k(StringResourceIds.logoutCancel, null)
				.v();
	}

	@Override
	public void close() {
		super.close();
		// The result carries no data; the receiver only reacts to its arrival.
		Bundle result = new Bundle();
		b2()
				.t1(
						Objects.requireNonNull(resultKey),
						result);
	}

	private void onConfirmLogout(DialogInterface dialog, int which) {
		presenter.onSplashFinished();
	}
}
