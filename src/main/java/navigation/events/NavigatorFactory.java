/*
 * Builds Navigator instances over a NavController, either plain or wrapped in ThrottledNavigator
 * with its default one-second interval.
 */
package navigation.events;

import androidx.navigation.NavController;

public abstract class NavigatorFactory {

    public static Navigator createNavigator(NavController navigator) {
        return new NavigatorAdapter(navigator);
    }

    public static Navigator createThrottledNavigator(NavController navigator) {
        return new ThrottledNavigator(new NavigatorAdapter(navigator));
    }
}
