package base;

import navigation.events.Navigator;

/**
 * The screens' activity base: app.ui.base.BaseActivity under the name the screens import, with the
 * cached navigator under the name they call it by.
 */
public abstract class BaseActivity extends app.ui.base.BaseActivity {

    protected final Navigator getNavigator() {
        return getCache();
    }
}
