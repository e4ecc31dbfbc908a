package base;

import android.widget.Toast;

import navigation.events.Navigator;
import presenter.PageView;
import presenter.ViewContract;

/**
 * The screens' dialog base: app.ui.base.BaseDialogFragment under the name the screens import, with
 * the cached (throttled) navigator under the names they call it by. It is the view and router that
 * the dialogs hand to their presenters: messages show as toasts, and finish, close and
 * dismissDialog dismiss the dialog.
 */
public abstract class BaseDialogFragment extends app.ui.base.BaseDialogFragment implements PageView, ViewContract {

    protected final Navigator getNavigator() {
        return getCache();
    }

    protected final Navigator findNavController() {
        return getCache();
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showError(Throwable throwable) {
        showMessage(String.valueOf(throwable.getMessage()));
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

    @Override
    public void dismissDialog() {
        close();
    }

    public void close() {
        dismiss();
    }
}
