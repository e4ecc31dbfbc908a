package navigation;

import androidx.navigation.NavDirections;

/**
 * A navigation action of the app's graph: its action id and the arguments it hands to the
 * destination.
 */
public interface Action extends NavDirections {
}
