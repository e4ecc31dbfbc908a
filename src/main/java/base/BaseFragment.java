package base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.snackbar.Snackbar;

import navigation.events.Navigator;
import presenter.PageView;
import presenter.ViewContract;

/**
 * The screens' fragment base: app.ui.base.BaseFragment under the name the screens import, with the
 * cached (throttled) navigator under the names they call it by. It is the view and router that the
 * screens hand to their presenters: messages show as toasts, an error stays in a snackbar until
 * clearError, and finish leaves the screen.
 */
public abstract class BaseFragment extends app.ui.base.BaseFragment implements PageView, ViewContract {

    private Snackbar errorBar;

    protected final Navigator getNavigator() {
        return getCache();
    }

    protected final Navigator findNavController() {
        return getCache();
    }

    protected final Navigator getNavController() {
        return getCache();
    }

    protected final Navigator getRouter() {
        return getCache();
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showError(Throwable throwable) {
        clearError();
        if (getView() == null) {
            showMessage(String.valueOf(throwable.getMessage()));
            return;
        }
        errorBar = Snackbar.make(requireView(), String.valueOf(throwable.getMessage()), Snackbar.LENGTH_INDEFINITE);
        errorBar.show();
    }

    /**
     * Takes down a shown error, as clearError does.
     */
    protected void dismissMessage() {
        clearError();
    }

    protected void clearError() {
        if (errorBar != null) {
            errorBar.dismiss();
            errorBar = null;
        }
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void finish() {
        close();
    }

    /**
     * Leaves this screen: goes back to the previous destination.
     */
    public void close() {
        NavHostFragment.findNavController(this).popBackStack();
    }

    /**
     * Goes up one level in the navigation graph. Posted, so that a dialog whose result calls this
     * has left the back stack first and the move leaves this screen, not just the dialog.
     */
    protected void navigateUp() {
        postAction(() -> NavHostFragment.findNavController(this).navigateUp());
    }

    /**
     * Hides the soft keyboard shown for this screen's view.
     */
    protected void hideKeyboard() {
        View view = getView();
        if (view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Runs the action on the main thread after the current work, e.g. outside a fragment result
     * callback.
     */
    protected void postAction(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
