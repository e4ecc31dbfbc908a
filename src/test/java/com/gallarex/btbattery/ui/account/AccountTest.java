/*
 * Signs in and out through the drawer against a server rule built with one user and password, and
 * checks what each outcome leaves behind: the stored email, token and sync flag, the two sync
 * services in the app's alert config, and which of the two account menu entries shows. logIn is
 * the shared path: it checks the signed-out menu, opens the login page, fills the form and taps
 * submit, leaving each test to wait for the result. A malformed address fails before any request,
 * a wrong password comes back as a toast, and clearing the sync box signs in without either sync
 * service.
 */
package com.gallarex.btbattery.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.gallarex.btbattery.R;
import com.gallarex.btbattery.services.realtime_data.DeviceSyncService;
import com.gallarex.btbattery.services.realtime_data.ServerSyncService;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import java.time.Duration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppServer;
import testsupport.Looping;
import testsupport.MainScreen;

/**
 * The account job from the drawer: the login screen signs in on the server stand-in, the account
 * page shows the account, and logout signs out again.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * As a ClassRule it wraps the whole class, so all three tests share one server; its argument
     * is the only pair that signs in, so "wrong" is refused.
     */
    @ClassRule
    public static final AppServer server = new AppServer("user@example.com:secret");

    /** Opens the login screen from the drawer and submits what the user typed. */
    private static void logIn(MainScreen screen, String user, String password, boolean sync) {
        Menu menu = drawer(screen);
        // A fresh start must be signed out: only the disconnected entry shows, and it is the one
        // that opens the login page.
        assertTrue(menu.findItem(R.id.disconnectedItem).isVisible());
        assertFalse(menu.findItem(R.id.connectedItem).isVisible());
        menu.performIdentifierAction(R.id.disconnectedItem, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.loginFragment, screen.nav().getCurrentDestination().getId());
        type(screen, R.id.formEmailInput, user);
        type(screen, R.id.formPasswordInput, password);
        // The box starts checked on a fresh form, as the first test's stored sync flag shows, so
        // one click turns sync off and sync true leaves it alone.
        if (!sync) {
            screen.activity.get().findViewById(R.id.formCheckBox).performClick();
        }
        // The button takes one tap a second, counted from the phone's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.activity.get().findViewById(R.id.formSubmitButton).performClick();
    }

    private static void type(MainScreen screen, int field, String text) {
        ((TextView) screen.activity.get().findViewById(field)).setText(text);
    }

    private static Menu drawer(MainScreen screen) {
        return ((NavigationView) screen.activity.get().findViewById(R.id.navigationView)).getMenu();
    }

    /**
     * The default store of the application context, where the login writes the email, token and
     * sync flag read below.
     */
    private static SharedPreferences preferences(MainScreen screen) {
        return PreferenceManager.getDefaultSharedPreferences(screen.app);
    }

    @Test
    public void userLogsInSeesTheAccountAndLogsOut() {
        MainScreen screen = MainScreen.start();
        logIn(screen, "user@example.com", "secret", true);
        // Signing in answers asynchronously; reaching the devices page marks that the server
        // accepted the pair.
        Looping.until(() -> screen.nav().getCurrentDestination().getId() == R.id.devicesFragment);

        assertEquals("user@example.com", preferences(screen).getString("pref_email", null));
        // Any non-empty token passes; its value comes from the server and is not compared.
        assertTrue(preferences(screen).getString("pref_auth_token", "").length() > 0);
        assertTrue(preferences(screen).getBoolean("pref_sync_devices_to_server", false));
        // Each sync service shows as an entry found by its class in the alert config, and a
        // successful login with sync adds both.
        assertTrue(screen.app.getAlertConfig().find(DeviceSyncService.class).isPresent());
        assertTrue(screen.app.getAlertConfig().find(ServerSyncService.class).isPresent());
        Menu menu = drawer(screen);
        assertTrue(menu.findItem(R.id.connectedItem).isVisible());
        assertFalse(menu.findItem(R.id.disconnectedItem).isVisible());

        menu.performIdentifierAction(R.id.connectedItem, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.accountFragment, screen.nav().getCurrentDestination().getId());
        // The account page shows the signed-in address in its body text.
        assertEquals("user@example.com", ((TextView) screen.activity.get().findViewById(R.id.nested_body)).getText().toString());

        screen.activity.get().findViewById(R.id.nested_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.logoutDialogFragment, screen.nav().getCurrentDestination().getId());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(R.id.devicesFragment, screen.nav().getCurrentDestination().getId());
        // With null as the default, these pass only when the keys are gone, not merely emptied.
        assertNull(preferences(screen).getString("pref_auth_token", null));
        assertNull(preferences(screen).getString("pref_email", null));
        assertFalse(screen.app.getAlertConfig().find(DeviceSyncService.class).isPresent());
        assertFalse(screen.app.getAlertConfig().find(ServerSyncService.class).isPresent());
        // The menu fetched before logout is read again and shows the entries switched back.
        assertTrue(menu.findItem(R.id.disconnectedItem).isVisible());
    }

    @Test
    public void malformedEmailOrWrongPasswordLeavesTheUserSignedOut() {
        MainScreen screen = MainScreen.start();
        // An address with "@" must be an email address; no request goes out for it.
        logIn(screen, "user@", "secret", true);
        // The second lets validation finish and the submit button's one-second gate pass before
        // the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The error shows on the password field's layout, not the email one.
        assertEquals("Enter a valid email address",
                ((TextInputLayout) screen.activity.get().findViewById(R.id.formPasswordLayout)).getError().toString());
        // No toast means no server answer came back for the malformed address.
        assertNull(ShadowToast.getTextOfLatestToast());

        type(screen, R.id.formEmailInput, "user@example.com");
        type(screen, R.id.formPasswordInput, "wrong");
        // Another second must pass before the button takes a second tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.activity.get().findViewById(R.id.formSubmitButton).performClick();
        // The refusal arrives asynchronously as a toast, so the loop waits for any text first.
        Looping.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The request was not accepted.", ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.loginFragment, screen.nav().getCurrentDestination().getId());
        // The form is back for another try.
        assertEquals(View.VISIBLE, screen.activity.get().findViewById(R.id.scrollView).getVisibility());
        assertNull(preferences(screen).getString("pref_auth_token", null));
        assertFalse(drawer(screen).findItem(R.id.connectedItem).isVisible());
    }

    @Test
    public void loginWithoutSyncStartsNoSyncService() {
        MainScreen screen = MainScreen.start();
        logIn(screen, "user@example.com", "secret", false);
        Looping.until(() -> screen.nav().getCurrentDestination().getId() == R.id.devicesFragment);

        assertTrue(drawer(screen).findItem(R.id.connectedItem).isVisible());
        // The default here is true, so false proves the login stored sync as off.
        assertFalse(preferences(screen).getBoolean("pref_sync_devices_to_server", true));
        assertFalse(screen.app.getAlertConfig().find(DeviceSyncService.class).isPresent());
        assertFalse(screen.app.getAlertConfig().find(ServerSyncService.class).isPresent());
    }
}
