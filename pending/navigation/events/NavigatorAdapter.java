package navigation.events;

import routing.Action;
import routing.CommandOptions;
import routing.NavigationController;
import routing.SwitcherInfo;

/**
 * Default navigator adapter without throttling.
 */
final class NavigatorAdapter implements Navigator {

    /**
     * Every call is forwarded unchanged. Throttling comes only from wrapping this adapter in
     * ThrottledNavigator.
     */
    private final NavigationController navigator;

    public NavigatorAdapter(NavigationController navigator) {
        this.navigator = navigator;
    }

    @Override
    public void setRoute(Action route) {
        navigator.setRoute(route);
    }

    @Override
    public boolean isNavigating() {
        return navigator.isNavigating();
    }

    @Override
    public SwitcherInfo getNavigationState() {
        return navigator.getNavigationState();
    }

    @Override
    public boolean isRouteValid() {
        return navigator.isRouteValid();
    }

    @Override
    public void setRouteWithOptions(Action route, CommandOptions options) {
        navigator.setRouteWithOptions(route, options);
    }
}
