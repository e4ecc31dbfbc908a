/*
 * Starts the whole app, picks the about entry from the drawer's menu, runs the main looper so the
 * navigation completes, then reads the page's version title and the HTML handed to its web view.
 */
package com.gallarex.btbattery.ui.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.gallarex.btbattery.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.MainScreen;

/**
 * The about page from the drawer: the app's version and the bundled help page.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    @Test
    public void drawerOpensVersionAndHelp() {
        MainScreen screen = MainScreen.start();
        ((NavigationView) screen.activity.get().findViewById(R.id.navigationView)).getMenu()
                .performIdentifierAction(R.id.aboutFragment, 0);
        // Idling runs the work queued on the main looper, so the about page and its views exist
        // before the lookups below.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(R.id.aboutFragment, screen.nav().getCurrentDestination().getId());
        assertEquals("Version 1.38.175", ((TextView) screen.activity.get().findViewById(R.id.web_title)).getText().toString());
        WebView help = screen.activity.get().findViewById(R.id.web_view);
        // Robolectric's web view shadow records the last loadDataWithBaseURL call; its data is the
        // HTML string, which the message prints whole if the heading is absent.
        String page = shadowOf(help).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<h1>Help</h1>"));
    }
}
