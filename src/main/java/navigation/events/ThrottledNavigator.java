package navigation.events;

import android.os.SystemClock;

import java.util.function.BooleanSupplier;

import logging.Logger2;
import androidx.navigation.NavDirections;
import androidx.navigation.NavOptions;
import androidx.navigation.NavDestination;

/**
 * Throttled navigator is used to prevent early or double events
 * on navigation interaction.
 */
final class ThrottledNavigator implements Navigator {

    private final Navigator delegate;
    private final long minIntervalMillis;
    /**
     * Zero means the first call passes only once elapsedRealtime reaches minIntervalMillis after
     * boot.
     */
    private long lastEventTime = 0;

    /**
     * Creates navigator with default one second interval.
     *
     * @param delegate Navigator to use for handling actions and commands
     */
    public ThrottledNavigator(Navigator delegate) {
        this(delegate, 1000);
    }

    public ThrottledNavigator(Navigator delegate, long minIntervalMillis) {
        this.delegate = delegate;
        this.minIntervalMillis = minIntervalMillis;
    }

    /**
     * Sets specified route only if interval policy allows it.
     */
    @Override
    public void setRoute(NavDirections route) {
        runIfAllowed(() -> forwardSetRoute(route));
    }

    @Override
    public boolean isNavigating() {
        // Shares the window with route changes. A query inside the interval returns false without
        // asking the delegate, and a query that passes restarts the window.
        return queryIfAllowed(delegate::isNavigating);
    }

    @Override
    public NavDestination getNavigationState() {
        // State and validity queries are never throttled.
        return delegate.getNavigationState();
    }

    @Override
    public boolean isRouteValid() {
        return delegate.isRouteValid();
    }

    @Override
    public void setRouteWithOptions(NavDirections route, NavOptions options) {
        runIfAllowed(() -> forwardSetRouteWithOptions(route, options));
    }

    /**
     * Simple and stupid event time check.
     */
    private void runIfAllowed(Runnable runnable) {
        long now = SystemClock.elapsedRealtime();
        // With 1000 ms and a last event at 5000, a call at 5999 is dropped and one at 6000 runs.
        // Dropped calls do not move lastEventTime.
        if (lastEventTime + minIntervalMillis > now) {
            Logger2.tag("navigation").log("Early or double event is detected for navigation");
            return;
        }

        runnable.run();

        // Set only after the call returns, using the time read before it. If the delegate throws,
        // the window is not restarted.
        lastEventTime = now;
    }

    private boolean queryIfAllowed(BooleanSupplier supplier) {
        long now = SystemClock.elapsedRealtime();
        if (lastEventTime + minIntervalMillis > now) {
            // I see here double event
            Logger2.tag("navigation").log("Early or double event is detected for navigation");
            return false;
        }

        boolean result = supplier.getAsBoolean();

        lastEventTime = now;

        return result;
    }

    private void forwardSetRoute(NavDirections route) {
        delegate.setRoute(route);
    }

    private void forwardSetRouteWithOptions(NavDirections route, NavOptions options) {
        delegate.setRouteWithOptions(route, options);
    }

}
