/*
 * Wraps a recording navigator in ThrottledNavigator and moves the Robolectric clock to see which
 * routes get through and what isNavigating reports in between. A second test builds a throttled
 * navigator over the running app's NavController and checks that asking isRouteValid does not move
 * away from the open screen.
 */
package navigation.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDestination;
import androidx.navigation.NavDirections;
import androidx.navigation.NavOptions;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import com.gallarex.btbattery.R;

import testsupport.MainScreen;

/**
 * Screens navigate through a throttled navigator, so that a double tap opens a screen once.
 */
@RunWith(RobolectricTestRunner.class)
public class ThrottledNavigatorTest {

    /** Records what reaches the navigation controller. */
    private static final class RecordingNavigator implements Navigator {
        /**
         * Every route handed down by either setRoute method, in arrival order.
         */
        final List<NavDirections> routes = new ArrayList<>();

        @Override
        public void setRoute(NavDirections route) {
            routes.add(route);
        }

        @Override
        public boolean isNavigating() {
            return true;
        }

        @Override
        public NavDestination getNavigationState() {
            return null;
        }

        @Override
        public boolean isRouteValid() {
            return true;
        }

        @Override
        public void setRouteWithOptions(NavDirections route, NavOptions options) {
            routes.add(route);
        }
    }

    @Test
    public void secondNavigationWithinASecondIsDropped() {
        // Moves the clock five seconds on, so the first route comes well past the clock's starting
        // point.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        RecordingNavigator controller = new RecordingNavigator();
        Navigator navigator = new ThrottledNavigator(controller);
        NavDirections details = new ActionOnlyNavDirections(1);
        NavDirections settings = new ActionOnlyNavDirections(2);

        navigator.setRoute(details);
        // 300 ms after the accepted route the repeat is dropped, and isNavigating reports false
        // inside that window.
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        navigator.setRoute(details);
        assertFalse(navigator.isNavigating());
        // Now 1300 ms after the first accepted route, so the settings route passes, even though it
        // comes with options.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        navigator.setRouteWithOptions(settings, new NavOptions.Builder().build());

        assertEquals(2, controller.routes.size());
        assertEquals(details, controller.routes.get(0));
        assertEquals(settings, controller.routes.get(1));
        // A full second after the settings route, the wrapper reports isNavigating true again.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        assertTrue(navigator.isNavigating());
    }

    @Test
    public void routeCheckLeavesTheOpenScreenInPlace() {
        MainScreen screen = MainScreen.start();
        // The check below runs with the login screen current, and that screen must still be
        // current afterwards.
        screen.open(R.id.loginFragment, null);

        assertTrue(NavigatorFactory.createThrottledNavigator(screen.nav()).isRouteValid());
        assertEquals(R.id.loginFragment, screen.nav().getCurrentDestination().getId());
    }
}
