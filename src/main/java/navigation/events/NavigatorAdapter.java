/*
 * Forwards Navigator calls directly to an androidx NavController with no throttling: route setters
 * call navigate, and the state queries read the controller's current destination.
 */
package navigation.events;

import androidx.navigation.NavDirections;
import androidx.navigation.NavOptions;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

/**
 * Default navigator adapter without throttling.
 */
final class NavigatorAdapter implements Navigator {

    private final NavController navigator;

    public NavigatorAdapter(NavController navigator) {
        this.navigator = navigator;
    }

    @Override
    public void setRoute(NavDirections route) {
        navigator.navigate(route);
    }

    @Override
    public boolean isNavigating() {
        return navigator.navigateUp();
    }

    @Override
    public NavDestination getNavigationState() {
        return navigator.getCurrentDestination();
    }

    /**
     * The route counts as valid only while the controller reports a non-null current destination.
     */
    @Override
    public boolean isRouteValid() {
        return navigator.getCurrentDestination() != null;
    }

    @Override
    public void setRouteWithOptions(NavDirections route, NavOptions options) {
        navigator.navigate(route, options);
    }
}
