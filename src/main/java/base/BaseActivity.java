package base;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.navigation.NavController;

import navigation.events.Navigator;

/**
 * The screens' activity base: app.ui.base.BaseActivity under the name the screens import, with the
 * cached navigator under the name they call it by. onInitialize runs once the activity is created,
 * before the subclass builds its views; getNavController names the NavController the navigator
 * works on.
 */
public abstract class BaseActivity extends app.ui.base.BaseActivity {

    protected final Navigator getNavigator() {
        return getCache();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onInitialize(savedInstanceState);
    }

    protected void onInitialize(Bundle savedInstanceState) {
    }

    @Override
    protected NavController getController() {
        return getNavController();
    }

    protected NavController getNavController() {
        throw new UnsupportedOperationException();
    }

    /**
     * Colours the status bar and keeps the root's content clear of the system bars.
     */
    protected void setupEdgeToEdge(View root, int statusBarColorId) {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, statusBarColorId));
        ViewCompat.setOnApplyWindowInsetsListener(root, (view, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });
    }

    protected void setupRootView(View root, int statusBarColorId) {
        setupEdgeToEdge(root, statusBarColorId);
    }

    protected void setUpRootView(View root, int statusBarColorId) {
        setupEdgeToEdge(root, statusBarColorId);
    }
}
