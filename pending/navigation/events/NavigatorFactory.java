package navigation.events;

import routing.NavigationController;

public abstract class NavigatorFactory {

    public static Navigator createNavigator(NavigationController navigator) {
        return new NavigatorAdapter(navigator);
    }

    public static Navigator createThrottledNavigator(NavigationController navigator) {
        // The throttled navigator wraps a plain adapter and uses the default one-second interval.
        return new ThrottledNavigator(new NavigatorAdapter(navigator));
    }
}
