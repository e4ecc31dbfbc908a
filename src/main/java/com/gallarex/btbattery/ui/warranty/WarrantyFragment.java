/*
 * Shows a web page in a WebView and passes its file-upload requests to an activity-result
 * launcher. FileChooserClient stores the WebView's callback in filePathCallback and launches the
 * picker with one MIME type. onFileChosen later hands the picked Uri, or null, back to that
 * callback and clears it. The binding lives from onCreateView to onDestroyView, and onViewCreated
 * configures and loads the WebView in between.
 */
package com.gallarex.btbattery.ui.warranty;

import app.databinding.WebViewBinding;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.result.ActivityResultLauncher;

import contract.PickContentContract;

import java.util.Arrays;

import java.util.function.Predicate;
import java.util.stream.Stream;

import base.BaseFragment;

import app.ids.StringResourceIds;

/**
 * Displays the Warranty Extension screen in a WebView that handles
 * file picker requests.
 */
public class WarrantyFragment extends BaseFragment {
    /**
     * Registered in a field initializer, so registration happens while the fragment is
     * constructed, before it is created, as AndroidX requires. Each result is delivered to
     * onFileChosen.
     */
    private final ActivityResultLauncher<String> fileChooserLauncher = registerForActivityResult(
            new PickContentContract(),
            this::onFileChosen);
    private WebViewBinding binding;
    /**
     * Callback of the file request currently waiting for an answer; null when none is pending.
     */
    private ValueCallback filePathCallback;

    private void onFileChosen(Uri result) {
        if (filePathCallback == null) return;
        // A null Uri becomes a null array, which WebView treats as a cancelled choice. The field
        // is then cleared so the same callback is never answered twice.
        filePathCallback.onReceiveValue(result != null ? new Uri[]{result} : null);
        filePathCallback = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment adds the returned root to the container
        // itself.
        binding = WebViewBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * Releases the WebView when the fragment view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView is destroyed before the binding is dropped; after this, binding is null and
        // any later access to it throws NullPointerException.
        binding.webView.destroy();
        binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requireActivity().setTitle(StringResourceIds.warrantyTitle);
        // A plain WebViewClient keeps page navigation inside this WebView instead of handing links
        // to another app.
        binding.webView.setWebViewClient(new WebViewClient());
        // Without this client overriding onShowFileChooser, file inputs on the page would not
        // reach the launcher.
        binding.webView.setWebChromeClient(new FileChooserClient());
        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.getSettings().setDomStorageEnabled(true);
        binding.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        binding.webView.loadUrl("https://www.vendor.example/warrantyextension/");
    }

    /**
     * Forwards file picker requests from the WebView to the system file chooser.
     */
    private class FileChooserClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback callback, FileChooserParams fileChooserParams) {
            filePathCallback = callback;
            Stream<String> fileChooserTypes = Arrays.stream(fileChooserParams.getAcceptTypes());
            Predicate<String> notEmptyType = Predicate.not(String::isEmpty);
            // first non-empty accepted type, any type otherwise
            String defaultType = fileChooserTypes.filter(notEmptyType)
                    .findFirst()
                    .orElse("*/*");
            fileChooserLauncher.launch(defaultType);
            // Returning true tells WebView that the stored callback will be answered later through
            // onFileChosen.
            return true;
        }
    }
}
