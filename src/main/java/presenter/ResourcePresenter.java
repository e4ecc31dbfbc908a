/*
 * Presenter base that links Rx work to feedback on the attached view. secondStepTransformer wraps
 * a stream so the view's progress state flips on subscribe and flips back when the stream ends.
 * firstStepTransformer turns errors into messages. Known types such as NotConnectedException and
 * the API error classes map to string resources; anything else shows its own message.
 * firstStepListener and secondStepListener adapt these to Completables. Every hook reads the view
 * field and asserts the main thread, so streams must be observed on it while a view is attached.
 * Subscriptions added to disposables are cleared when the view detaches.
 */
package presenter;

import android.content.res.Resources;
import android.os.Looper;

import api.errors.ApiException;
import api.errors.ClientErrorException;
import api.errors.HttpErrorException;
import api.errors.NetworkException;
import api.errors.UnexpectedException;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.CompletableTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

import app.ids.StringResourceIds;

import app.bluetooth.NotConnectedException;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;

import mvp.presenter.PresenterView;

public abstract class ResourcePresenter extends BasePresenter {

    protected final Resources resources;
    protected final CompositeDisposable disposables;

    /**
     * disposables is created here and owned by this presenter; detachView calls clear() on it.
     */
    protected ResourcePresenter(Resources resources) {
        this.resources = resources;
        this.disposables = new CompositeDisposable();
    }

    private void handleCompositeError(CompositeException compositeException) {
        // Only the first wrapped exception is shown. The others are dropped, and a nested
        // CompositeException is unwrapped again by showError.
        showError(compositeException.getExceptions().get(0));
    }

    private void showError(Throwable throwable) {
        // Errors of type CompositeException go through handleCompositeError. That method passes only the first
        // entry of getExceptions() back into showError.
        if (throwable instanceof CompositeException) {
            handleCompositeError((CompositeException) throwable);
            return;
        }

        // Order matters: the not-connected case is checked before the API error classes, and the
        // raw message is the last fallback.
        if (handleSpecificError(throwable)) return;

        if (handleHttpError(throwable)) return;

        String message = throwable.getMessage();
        if (message != null) {
            // A null message falls back to a fixed text, so the view always receives a string.
            view.showMessage(message);
        } else {
            view.showMessage("Lorem ipsum");
        }
    }

    /**
     * A Completable cannot take an ObservableTransformer directly. The chain converts it to an
     * Observable, applies the transformer, and then drops elements to return a Completable.
     */
    private CompletableSource firstStepChain(Completable binding) {
        return binding
                .toObservable()
                .compose(firstStepTransformer())
                .ignoreElements();
    }

    private CompletableSource secondStepChain(Completable binding) {
        return binding
                .toObservable()
                .compose(secondStepTransformer())
                .ignoreElements();
    }

    /**
     * The doOnError hooks run in order. The main-thread assertion comes first, so an error
     * delivered off the UI thread throws before any view call is made. The message is shown last.
     */
    private ObservableSource firstStepPipeline(Observable<?> source) {
        return source
                .doOnError(this::onFirstStepError)
                .doOnError(ResourcePresenter::ignoreError)
                .doOnError(this::showError);
    }

    private void onFirstStepError(Throwable err) {
        assertMainThread();
    }

    private static void ignoreError(Throwable throwable) {
    }

    private void onSecondStepSuccess(Disposable disposable) {
        assertMainThread();
    }

    private void onFirstStepSuccess(Disposable disposable) {
        view.hideProgress();
    }

    private void showContent() {
        view.showProgress();
    }

    /**
     * On subscribe, the hooks assert the main thread and then call hideProgress. In doFinally,
     * which runs on completion, error or dispose, they assert again and then call showProgress
     * through showContent.
     */
    private ObservableSource secondStepPipeline(Observable<?> source) {
        // The views take hideProgress as busy and showProgress as at rest, as attachView does.
        return source
                .doOnSubscribe(this::onSecondStepSuccess)
                .doOnSubscribe(this::onFirstStepSuccess)
                .doFinally(this::assertMainThread)
                .doFinally(() -> showContent());
    }

    private boolean handleSpecificError(Throwable err) {
        if (err instanceof NotConnectedException) {
            view.showMessage(resources.getString(StringResourceIds.errorNotConnected));
            return true;
        }

        return false;
    }

    /**
     * Only ApiException subclasses are handled here. A 403 client error gets its own forbidden
     * text. Other client errors share one text. HTTP and unexpected errors share the request text.
     */
    private boolean handleHttpError(Throwable err) {
        if (!(err instanceof ApiException)) return false;

        if (err instanceof NetworkException) {
            view.showMessage(resources.getString(StringResourceIds.errorNetwork));
            return true;
        }
        if (err instanceof ClientErrorException) {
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

    protected final void assertMainThread() {
        // Compares loopers, so any background thread, including a HandlerThread with its own
        // looper, fails.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("Cannot execute operation on non-UI thread.");
        }
    }

    protected final CompletableTransformer firstStepListener() {
        return this::firstStepChain;
    }

    protected final CompletableTransformer secondStepListener() {
        return this::secondStepChain;
    }

    // Clears pending subscriptions before the view is detached.
    @Override
    public void detachView(PresenterView view) {
        // clear disposes each subscription but keeps the container usable for the next attach.
        disposables.clear();
        super.detachView(view);
    }

    // Asserts the main thread on error and shows the error to the view.
    protected final ObservableTransformer firstStepTransformer() {
        return this::firstStepPipeline;
    }

    // Asserts the main thread and toggles progress around the operation.
    protected final ObservableTransformer secondStepTransformer() {
        return this::secondStepPipeline;
    }
}
