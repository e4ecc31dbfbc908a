package base;

import navigation.events.Navigator;

/**
 * The screens' dialog base: app.ui.base.BaseDialogFragment under the name the screens import, with
 * the cached (throttled) navigator under the names they call it by.
 */
public abstract class BaseDialogFragment extends app.ui.base.BaseDialogFragment {

    protected final Navigator getNavigator() {
        return getCache();
    }

    protected final Navigator findNavController() {
        return getCache();
    }
}
