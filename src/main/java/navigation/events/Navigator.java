package navigation.events;

import androidx.navigation.NavDirections;
import androidx.navigation.NavOptions;
import androidx.navigation.NavDestination;

/**
 * Implementations may drop calls. ThrottledNavigator ignores route changes and answers false from
 * isNavigating inside its interval.
 */
public interface Navigator {

    void setRoute(NavDirections route);

    boolean isNavigating();

    NavDestination getNavigationState();

    /**
     * Returns whether route is valid
     */
    boolean isRouteValid();

    void setRouteWithOptions(NavDirections route, NavOptions options);

    /**
     * setRoute under the name the screens call it by.
     */
    default void navigate(NavDirections route) {
        setRoute(route);
    }
}
