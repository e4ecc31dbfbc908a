/*
 * Shows a splash page with the version, waits three seconds, then waits for PollingController's
 * future before opening MainActivity. If the future is still running, startLoading flips to a
 * progress page fed by the controller's status listener, and completion runs loadData on the main
 * thread. onDestroy cancels the delayed start, sets destroyed and unregisters the listener, so no
 * callback touches a finished activity.
 */
package com.gallarex.btbattery.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import base.BaseActivity;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.services.PollingController;

import app.databinding.PageSwitcherBinding;

import app.ui.base.MainThreadExecutor;

import app.ids.StringIds;
import app.ids.StringResourceIds;

import java.util.concurrent.TimeUnit;

import androidx.core.splashscreen.SplashScreen;

public class SplashActivity extends BaseActivity {

	private static final long SPLASH_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(3L);

	private PageSwitcherBinding binding;

	private PollingController dataLoader;

	private Handler handler;

	private boolean destroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			SplashScreen.installSplashScreen(this);
		}
		super.onCreate(savedInstanceState);

		binding = PageSwitcherBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		setupRootView(binding.getRoot(), StringIds.stringSixteen);
		String versionName = "1.38.175";

		dataLoader = MainApplication.from(this).getMultiplexerService();
		handler = new Handler(Looper.getMainLooper());
		binding.firstPage.versionText.setText(getString(StringResourceIds.splashVersion, versionName));

		handler.postDelayed(this::startLoading, SPLASH_DELAY_MILLIS);
	}

	private void startLoading() {
		// Already complete, so skip the progress page and open the main screen at once.
		if (dataLoader.getFuture().isDone()) {
			loadData();
		} else {
			binding.pageSwitcher.showNext();

			// A future listener cannot be removed, so the destroyed flag keeps it from opening
			// MainActivity after this activity is gone.
			dataLoader.getFuture().addListener(() -> {
				if (!destroyed) {
					loadData();
				}
			}, MainThreadExecutor.mainThread());

			dataLoader.addListener(loadListener);
			// Push the current state now, so the page shows progress before the first change
			// arrives.
			loadListener.onStateChanged(dataLoader.getState());
		}
	}

	private void loadData() {
		dataLoader.removeListener(loadListener);
		try {
			// Returns at once because the future has completed; a failed load throws here and is
			// rethrown as a RuntimeException that nothing here catches.
			dataLoader.getFuture().get();
			openMainActivity();
		} catch (Exception e) {
			throw new RuntimeException("Failed to load application", e);
		}
	}

	private final PollingController.StatusListener loadListener = range -> updateProgress(range);

	private void updateProgress(PollingController.PollingRange range) {
		if (range.all) {
			binding.secondPage.progressBar.setIndeterminate(true);
			binding.secondPage.messageText.setText(StringResourceIds.splashLoadingAll);
		} else if (range.bounded) {
			// Zero first, then max, then min, because setting min before max would clamp it to the
			// old max: with an old max of 10 and a new range of 30 of 50, the bar would show 10.
			binding.secondPage.progressBar.setProgress(0);
			binding.secondPage.progressBar.setMax(range.max);
			binding.secondPage.progressBar.setProgress(range.min);
			binding.secondPage.progressBar.setIndeterminate(false);

			binding.secondPage.messageText.setText(getString(StringResourceIds.splashLoadingProgress, range.min, range.max));
		} else {
			binding.secondPage.progressBar.setIndeterminate(true);
			binding.secondPage.messageText.setText(StringResourceIds.splashLoading);
		}
	}

	private void openMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		destroyed = true;
		dataLoader.removeListener(loadListener);
		super.onDestroy();
	}
}
