package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.gallarex.btbattery.R;
import com.google.android.material.navigation.NavigationView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppServer;
import testsupport.Looping;
import testsupport.MainScreen;

/**
 * The login screen from the drawer: with the account server out of reach the user is told of the
 * network failure and stays signed out; its two links open the server's register and
 * forgot-password pages in the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @ClassRule
    public static final AppServer server = new AppServer("user:pass");

    /** Signs in on the login screen from the drawer, as the user does. */
    public static void signIn(MainScreen screen, String user, String password) {
        submitLogin(screen, user, password);
        Looping.until(() -> screen.nav().getCurrentDestination().getId() == R.id.devicesFragment);
    }

    private static void openLogin(MainScreen screen) {
        ((NavigationView) screen.activity.get().findViewById(R.id.navigationView)).getMenu()
                .performIdentifierAction(R.id.disconnectedItem, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the login screen from the drawer and submits the credentials. */
    private static void submitLogin(MainScreen screen, String user, String password) {
        openLogin(screen);
        ((TextView) screen.activity.get().findViewById(R.id.formEmailInput)).setText(user);
        ((TextView) screen.activity.get().findViewById(R.id.formPasswordInput)).setText(password);
        // The button takes one tap a second, counted from the phone's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.activity.get().findViewById(R.id.formSubmitButton).performClick();
    }

    /** Taps the login screen's button with this text and returns the page it opens. */
    private static Intent tapLink(MainScreen screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.shown().requireView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        found.get(0).performClick();
        return shadowOf(screen.activity.get()).getNextStartedActivity();
    }

    @Test
    public void unreachableServerSaysNetworkErrorAndLeavesTheUserSignedOut() throws Exception {
        MainScreen screen = MainScreen.start();
        int port = server.stub().port();
        server.stub().stop();
        try {
            submitLogin(screen, "user", "pass");
            Looping.until(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            server.restart(port);
        }
        assertEquals("Network error.", ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.loginFragment, screen.nav().getCurrentDestination().getId());
        assertNull(PreferenceManager.getDefaultSharedPreferences(screen.app).getString("pref_auth_token", null));
    }

    @Test
    public void linksOpenTheRegisterAndForgotPasswordPages() {
        MainScreen screen = MainScreen.start();
        openLogin(screen);

        Intent register = tapLink(screen, "Register");
        assertEquals(Intent.ACTION_VIEW, register.getAction());
        assertEquals("https://smart.example/user/register", register.getDataString());
        Intent forgot = tapLink(screen, "Forgot password?");
        assertEquals(Intent.ACTION_VIEW, forgot.getAction());
        assertEquals("https://smart.example/user/forgot", forgot.getDataString());
    }
}
