package app.login;

import mvp.presenter.Presenter;

/**
 * Presenter action that fires once the splash screen has finished.
 */
public interface SplashView extends Presenter {
    void onSplashFinished();
}
