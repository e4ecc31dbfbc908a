/*
 * Sends navigation actions with shared options: single-top launch and the default enter, exit and
 * pop animations. Each call pops the back stack up to a destination, inclusive, before handing the
 * action to the navigator.
 */
package app.switcher.commands;

import androidx.navigation.NavDestination;
import androidx.navigation.NavDirections;
import androidx.navigation.NavOptions;
import androidx.navigation.ui.R;

import navigation.events.Navigator;

public abstract class SwitcherCommands {

    public static void sendIndexedCommand(Navigator navigator, int switcherIndex, NavDirections action) {
        NavOptions.Builder options = buildOptions();
        // The index is used as the destination id to pop up to, and true also removes that
        // destination itself.
        options.setPopUpTo(switcherIndex,true);
        navigator.setRouteWithOptions(action, options.build());
    }

    public static void sendCommand(Navigator navigator, NavDirections action) {
        NavOptions.Builder options = buildOptions();
        NavDestination state = navigator.getNavigationState();
        // With a current destination, that screen is popped and replaced. With none, nothing is
        // popped and only the shared options apply.
        if (state != null) {
            int switcherIndex = state.getId();
            options.setPopUpTo(switcherIndex,true);
        }
        navigator.setRouteWithOptions(action, options.build());

    }

    private static NavOptions.Builder buildOptions() {
        return new NavOptions.Builder()
                .setLaunchSingleTop(true)
                .setEnterAnim(R.anim.nav_default_enter_anim)
                .setExitAnim(R.anim.nav_default_exit_anim)
                .setPopEnterAnim(R.anim.nav_default_pop_enter_anim)
                .setPopExitAnim(R.anim.nav_default_pop_exit_anim);
    }
}
