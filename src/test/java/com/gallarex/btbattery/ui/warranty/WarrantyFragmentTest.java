/*
 * Tests the warranty page reached from the navigation drawer. The test checks the page's WebView:
 * the form it loads and that JavaScript and DOM storage are on. It then plays the web page's file
 * request through the WebChromeClient the page installed. The chooser must start a content pick
 * for images, and the result sent back to the activity must reach the page's callback as the
 * picked Uri.
 */
package com.gallarex.btbattery.ui.warranty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.gallarex.btbattery.R;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.MainScreen;

/**
 * The warranty page from the drawer: the vendor's web form with scripts and storage on, and its
 * file upload answered with the file the user picks.
 */
@RunWith(RobolectricTestRunner.class)
public class WarrantyFragmentTest {

    @Test
    public void drawerOpensTheFormWhoseUploadGetsThePickedFile() {
        MainScreen screen = MainScreen.start();
        ((NavigationView) screen.activity.get().findViewById(R.id.navigationView)).getMenu()
                .performIdentifierAction(R.id.warrantyFragment, 0);
        shadowOf(Looper.getMainLooper()).idle();
        WebView form = screen.activity.get().findViewById(R.id.webView);
        assertEquals("https://www.vendor.example/warrantyextension/", shadowOf(form).getLastLoadedUrl());
        assertTrue(form.getSettings().getJavaScriptEnabled());
        assertTrue(form.getSettings().getDomStorageEnabled());

        // The page asks for a picture; the user picks one.
        List<Uri[]> answers = new ArrayList<>();
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return MODE_OPEN;
            }

            @Override
            public String[] getAcceptTypes() {
                return new String[] {"", "image/*"};
            }

            @Override
            public boolean isCaptureEnabled() {
                return false;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return null;
            }
        };
        // answers::add serves as the page's ValueCallback, collecting each array of Uris it is
        // given.
        shadowOf(form).getWebChromeClient().onShowFileChooser(form, answers::add, params);
        Intent pick = shadowOf(screen.activity.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri picked = Uri.parse("content://media/external/images/1");
        // Delivers RESULT_OK with the picked Uri as data; the callback must then get an array
        // holding just that Uri.
        shadowOf(screen.activity.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, answers.get(0));
    }
}
