/*
 * Shows an about page with a title, a version line and a help document read from a raw HTML
 * resource into a WebView. Below API 33 in night mode, it turns on the WebView's forced dark
 * settings where the WebView supports them. The binding lives from onCreateView to onDestroyView,
 * which also destroys the WebView.
 */
package com.gallarex.btbattery.ui.about;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import base.BaseFragment;

import charset.TextCharsets;

import app.databinding.NestedWebBinding;

import app.ids.ResourceIdsJ;
import app.ids.StringResourceIds;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import logging.Logger2;

import streams.ReaderUtils;

import webkit.WebFeatures;
import webkit.WebSettingsHelper;

public final class AboutFragment extends BaseFragment {

	private NestedWebBinding binding;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = NestedWebBinding.inflate(inflater, container, false);
		return binding.getRoot();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Destroyed before the binding is dropped, while the WebView is still reachable through
		// it.
		binding.webView.destroy();
		binding = null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		requireActivity().setTitle(StringResourceIds.aboutTitle);
		binding.scrollView.scrollTo(0, 0);
		binding.webTitle.setText(getString(StringResourceIds.aboutVersion, "1.38.175"));

		binding.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		binding.webView.getSettings().setSupportZoom(false);
		binding.webView.getSettings().setDefaultFontSize(12);
		// The resource is decoded with TextCharsets.TEXT, and that charset's name is passed as the
		// encoding so both agree.
		binding.webView.loadDataWithBaseURL(null, readRawResource(ResourceIdsJ.help, TextCharsets.TEXT), "text/html", TextCharsets.TEXT.name(), null);

		// Masks uiMode to its night bits; only UI_MODE_NIGHT_YES counts, so an undefined night
		// mode keeps the default look.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
			if (WebFeatures.isSupported("FORCE_DARK")) {
				WebSettingsHelper.setForceDark(binding.webView.getSettings(), 2);
			}

			if (WebFeatures.isSupported("FORCE_DARK_STRATEGY")) {
				WebSettingsHelper.setForceDarkStrategy(binding.webView.getSettings(), 1);
			}
		}
	}

	/**
	 * Both resources close in reverse order even if reading fails; an IOException is logged and
	 * yields an empty string, which loads a blank page.
	 */
	private String readRawResource(int rawResId, Charset charset) {
		try {
			try (InputStream is = getResources().openRawResource(rawResId)) {
				try (InputStreamReader reader = new InputStreamReader(is, charset)) {
					return ReaderUtils.readFully(reader);
				}
			}
		} catch (IOException e) {
			Logger2.logError(e, "Failed to read help");
			return "";
		}
	}
}
