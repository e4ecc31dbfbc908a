package navigation.events;

import routing.Action;
import routing.CommandOptions;
import routing.SwitcherInfo;

/**
 * Implementations may drop calls. ThrottledNavigator ignores route changes and answers false from
 * isNavigating inside its interval.
 */
public interface Navigator {

    void setRoute(Action route);

    boolean isNavigating();

    SwitcherInfo getNavigationState();

    /**
     * Returns whether route is valid
     */
    boolean isRouteValid();

    void setRouteWithOptions(Action route, CommandOptions options);
}
