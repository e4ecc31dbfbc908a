package presenter;

import android.content.res.Resources;
import android.os.Looper;

import api.errors.ApiException;
import api.errors.ClientErrorException;
import api.errors.HttpErrorException;
import api.errors.NetworkException;
import api.errors.UnexpectedException;

import oc.b_2;
import oc.f_2;
import oc.g_2;
import oc.t_2;
import oc.w_2;
import oc.x_2;

import app.ids.StringResourceIds;

import app.bluetooth.NotConnectedException;

public abstract class ResourcePresenter extends BasePresenter {

    protected final Resources resources;
    protected final rc.b_2 disposables;

    /**
     * disposables is created here and owned by this presenter; detachView calls d() on it.
     */
    protected ResourcePresenter(Resources resources) {
        this.resources = resources;
        this.disposables = new rc.b_2();
    }

    private void handleCompositeError(sc.a_2 compositeException) {
        showError(compositeException.b().get(0));
    }

    private void showError(Throwable throwable) {
        // Errors of type sc.a_2 go through handleCompositeError. That method passes only the first
        // entry of b() back into showError.
        if (throwable instanceof sc.a_2) {
            handleCompositeError((sc.a_2) throwable);
            return;
        }

        // Order matters. The not-connected check runs first, then the API mapping, and the raw
        // message is used only if neither shows anything.
        if (handleSpecificError(throwable)) return;

        if (handleHttpError(throwable)) return;

        // An error with no message still shows fixed text rather than nothing.
        String message = throwable.getMessage();
        if (message != null) {
            view.showMessage(message);
        } else {
            view.showMessage("Lorem ipsum");
        }
    }

    private f_2 firstStepChain(b_2 binding) {
        return binding
                .T()
                .l(firstStepTransformer())
                .M();
    }

    private f_2 secondStepChain(b_2 binding) {
        return binding
                .T()
                .l(secondStepTransformer())
                .M();
    }

    private w_2 firstStepPipeline(t_2 source) {
        return source
                .w(this::onFirstStepError)
                .w(ResourcePresenter::ignoreError)
                .w(this::showError);
    }

    private void onFirstStepError(Throwable err) {
        assertMainThread();
    }

    private static void ignoreError(Throwable throwable) {
    }

    private void onSecondStepSuccess(rc.c_2 disposable) {
        assertMainThread();
    }

    private void onFirstStepSuccess(rc.c_2 disposable) {
        view.hideProgress();
    }

    private void showContent() {
        view.showProgress();
    }

    private w_2 secondStepPipeline(t_2 source) {
        return source
                .z(this::onSecondStepSuccess)
                .z(this::onFirstStepSuccess)
                .u(this::assertMainThread)
                .u(() -> showContent());
    }

    /**
     * Returns true only after it has shown a message; showError then stops.
     */
    private boolean handleSpecificError(Throwable err) {
        if (err instanceof NotConnectedException) {
            view.showMessage(resources.getString(StringResourceIds.errorNotConnected));
            return true;
        }

        return false;
    }

    private boolean handleHttpError(Throwable err) {
        // Errors that are not an ApiException return false here and reach the generic message
        // fallback.
        if (!(err instanceof ApiException)) return false;

        // Checks run in this order and the first match wins. An ApiException matching none of them
        // returns false.
        if (err instanceof NetworkException) {
            view.showMessage(resources.getString(StringResourceIds.errorNetwork));
            return true;
        }
        if (err instanceof ClientErrorException) {
            // Only status 403 gets its own text; every other client status shares errorClient.
            if (((ClientErrorException) err).getStatusCode() == 403) {
                view.showMessage(resources.getString(StringResourceIds.errorForbidden));
            } else {
                view.showMessage(resources.getString(StringResourceIds.errorClient));
            }
            return true;
        }
        if (err instanceof HttpErrorException || err instanceof UnexpectedException) {
            view.showMessage(resources.getString(StringResourceIds.errorRequest));
            return true;
        }

        return false;
    }

    /**
     * Throws IllegalStateException on any thread other than the main looper's. The pipelines call
     * it from their callbacks.
     */
    protected final void assertMainThread() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("Cannot execute operation on non-UI thread.");
        }
    }

    /**
     * Each call of the returned function builds firstStepChain for the binding it is given.
     */
    protected final g_2 firstStepListener() {
        return this::firstStepChain;
    }

    protected final g_2 secondStepListener() {
        return this::secondStepChain;
    }

    // Clears pending subscriptions before the view is detached.
    @Override
    public void detachView(PageView view) {
        disposables.d();
        super.detachView(view);
    }

    // Asserts the main thread on error and shows the error to the view.
    protected final x_2 firstStepTransformer() {
        return this::firstStepPipeline;
    }

    // Asserts the main thread and toggles progress around the operation.
    protected final x_2 secondStepTransformer() {
        return this::secondStepPipeline;
    }
}
