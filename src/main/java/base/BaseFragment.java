package base;

import navigation.events.Navigator;

/**
 * The screens' fragment base: app.ui.base.BaseFragment under the name the screens import, with the
 * cached (throttled) navigator under the names they call it by.
 */
public abstract class BaseFragment extends app.ui.base.BaseFragment {

    protected final Navigator getNavigator() {
        return getCache();
    }

    protected final Navigator findNavController() {
        return getCache();
    }
}
