package app.usecase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.preference.PreferenceManager;

import com.gallarex.btbattery.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppServer;
import testsupport.Looping;
import testsupport.MainScreen;

/**
 * Login while the account server can't be reached: the user is told of the network failure and
 * stays signed out on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFailureTest {

    @ClassRule
    public static final AppServer server = new AppServer("user:pass");

    @Test
    public void unreachableServerSaysNetworkErrorAndLeavesTheUserSignedOut() throws Exception {
        MainScreen screen = MainScreen.start();
        int port = server.stub().port();
        server.stub().stop();
        try {
            ServerDevicesDiscoveryTest.submitLogin(screen, "user", "pass");
            Looping.until(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            server.restart(port);
        }
        assertEquals("Network error.", ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.loginFragment, screen.nav().getCurrentDestination().getId());
        assertNull(PreferenceManager.getDefaultSharedPreferences(screen.app).getString("pref_auth_token", null));
    }
}
