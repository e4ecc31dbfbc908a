package navigation;

import android.os.Bundle;

import androidx.navigation.NavDirections;

/**
 * A navigation action of the app's graph: its action id and the arguments it hands to the
 * destination. The screens' actions write their arguments either as getArguments() or as
 * toBundle(); each of the two answers with the other, so an action overrides one of them.
 */
public interface Action extends NavDirections {

    @Override
    default Bundle getArguments() {
        return toBundle();
    }

    default Bundle toBundle() {
        return getArguments();
    }
}
