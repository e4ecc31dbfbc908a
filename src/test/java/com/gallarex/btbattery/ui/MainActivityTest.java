/*
 * Builds MainActivity with Robolectric before each test and reads the NavigationView's menu to
 * check which drawer items are visible. The activity starts from default shared preferences, which
 * stands for a fresh install. One test writes an auth token and builds a new activity to see the
 * signed-in drawer. Other tests tap the header view or trigger a drawer item, then check the menu
 * or the NavController's current destination.
 */
package com.gallarex.btbattery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.preference.PreferenceManager;
import com.gallarex.btbattery.R;
import com.google.android.material.navigation.NavigationView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The main shell as a user meets it on a fresh install: the drawer's items, the hidden debug mode
 * behind ten taps on the drawer's header, and drawer items that lead to their pages.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private Menu drawer;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs the work the activity posted during setup before the menu is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        drawer = ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu();
    }

    @Test
    public void freshInstallShowsLoginNotAccountAndNoAlarmsOrDebug() {
        assertTrue(drawer.findItem(R.id.disconnectedItem).isVisible());
        assertFalse(drawer.findItem(R.id.connectedItem).isVisible());
        assertFalse(drawer.findItem(R.id.alarmsItem).isVisible());
        assertFalse(drawer.findItem(R.id.debugItem).isVisible());
    }

    @Test
    public void signedInShowsAccountInPlaceOfLogin() {
        // commit writes the token synchronously, and a new activity is built afterwards so its
        // setup sees the signed-in state.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pref_auth_token", "token").commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu is fetched again because drawer still belongs to the first activity.
        drawer = ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu();
        assertTrue(drawer.findItem(R.id.connectedItem).isVisible());
        assertFalse(drawer.findItem(R.id.disconnectedItem).isVisible());
    }

    @Test
    public void tenHeaderTapsTurnOnDebugMode() {
        View header = ((NavigationView) activity.findViewById(R.id.navigationView)).getHeaderView(0);
        // Nine taps must leave debug mode off, which makes the tenth tap the one that reveals the
        // debug item.
        for (int i = 0; i < 9; i++) {
            header.performClick();
        }
        assertFalse(drawer.findItem(R.id.debugItem).isVisible());
        header.performClick();
        assertTrue(drawer.findItem(R.id.debugItem).isVisible());
    }

    @Test
    public void drawerItemOpensItsPage() {
        // performIdentifierAction triggers the item as a tap would; the final check relies on the
        // item id matching the navigation destination id.
        drawer.performIdentifierAction(R.id.hubsFragment, 0);
        // The looper is idled so any posted navigation work has run before the current destination
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        NavController nav = Navigation.findNavController(activity, R.id.navHostFragment);
        assertEquals(R.id.hubsFragment, nav.getCurrentDestination().getId());
    }
}
