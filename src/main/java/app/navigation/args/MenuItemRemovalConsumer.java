/*
 * Consumer that removes the menu item whose id it receives. A non-Integer argument throws
 * ClassCastException, and a null argument fails on unboxing.
 */
package app.navigation.args;

import android.view.Menu;

import java.util.function.Consumer;

public final class MenuItemRemovalConsumer implements Consumer {
    public final Menu menu;

    public MenuItemRemovalConsumer(Menu menu) {
        this.menu = menu;
    }

    @Override
    public final void accept(Object itemId) {
        this.menu.removeItem(((Integer) itemId).intValue());
    }
}
