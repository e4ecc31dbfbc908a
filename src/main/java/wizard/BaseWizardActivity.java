package wizard;

import android.widget.Toast;

import base.BaseActivity;
import presenter.PageView;

/**
 * The base of the step-by-step wizard screens: the view their presenter talks to. Messages and
 * errors show as toasts; the steps show their own progress.
 */
public abstract class BaseWizardActivity extends BaseActivity implements PageView {

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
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
}
