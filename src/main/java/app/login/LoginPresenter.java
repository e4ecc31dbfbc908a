/*
 * Drives the login screen. attachView or restoreState must run first, because that creates the
 * LoginViewState that every other method reads and edits in place. The text and toggle callbacks
 * update it, recompute whether login is allowed and republish it. onLoginClick validates the
 * username, runs LoginUseCase, stores the returned hash with the username, applies the sync
 * setting and then finishes the screen. saveState and restoreState carry the same fields through a
 * LoginState parcel.
 */
package app.login;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Patterns;

import app.device.attributes.Session;
import app.device.attributes.Timer;
import app.usecase.LoginUseCase;
import com.gallarex.btbattery.services.realtime_data.DeviceSyncService;
import com.gallarex.btbattery.services.realtime_data.ServerSyncService;
import component.ComponentRegistry;
import io.reactivex.Completable;
import io.reactivex.Single;
import presenter.ExtendedView;
import presenter.ResourceSavedPresenter;

public final class LoginPresenter extends ResourceSavedPresenter implements LoginView {

    private final Uri forgotPasswordUri;
    private final Uri termsUri;
    private final LoginUseCase loginUseCase;
    private final Session accountRepository;
    private final Timer settingsRepository;
    private final ComponentRegistry serviceManager;
    private LoginViewState viewState;

    public LoginPresenter(LoginUseCase loginUseCase,
                          Session accountRepository,
                          Uri termsUri,
                          Uri forgotPasswordUri,
                          ComponentRegistry serviceManager,
                          Timer settingsRepository,
                          Resources resources) {
        super(resources);
        this.loginUseCase = loginUseCase;
        this.accountRepository = accountRepository;
        this.forgotPasswordUri = forgotPasswordUri;
        this.termsUri = termsUri;
        this.serviceManager = serviceManager;
        this.settingsRepository = settingsRepository;
    }

    /**
     * Copies each saved field into a fresh view state; a null username or password in the parcel
     * makes the builder throw NullPointerException. The email-valid flag comes back from the
     * emailError slot, where saveState put it.
     */
    private void restoreFromState(LoginState savedState) {
        this.viewState = LoginViewState.builder()
                .setUsername(savedState.getUsername())
                .setPassword(savedState.getPassword())
                .setEmailValid(savedState.isEmailError())
                .setLoginAllowed(savedState.isLoginAllowed())
                .setSyncAllowed(savedState.isSyncAllowed())
                .build();
    }


    private Completable buildLoginRequest() {
        LoginUseCase.InParams params = LoginUseCase.InParams.builder()
                .username(viewState.getUsername())
                .password(viewState.getPassword())
                .build();

        // On success the hash reaches saveUsername first and updateSyncSettings second, in chain
        // order; ignoreElement then drops the hash, so callers see only completion or error.
        return ((Single<String>) loginUseCase.execute(params))
                .doOnSuccess(this::saveUsername)
                .doOnSuccess(this::updateSyncSettings)
                .ignoreElement();
    }

    private void saveUsername(String hash) {
        this.accountRepository.setHeader(hash, viewState.getUsername());
    }

    /**
     * The flag is written whether sync is on or off. Services are started only when sync is
     * allowed, and each one only if find reports it absent.
     */
    private void updateSyncSettings(String hash) {
        this.settingsRepository.setFlag(this.viewState.isSyncAllowed());
        if (viewState.isSyncAllowed()) {
            if (!this.serviceManager.find(DeviceSyncService.class).isPresent())
                this.serviceManager.startIfAbsent(DeviceSyncService.class);

            if (!this.serviceManager.find(ServerSyncService.class).isPresent())
                this.serviceManager.startIfAbsent(ServerSyncService.class);
        }
    }

    private void navigateAfterLogin() {
        ((LoginNavigation) this.router).finish();
    }


    /**
     * Login is allowed only when both fields are non-empty; for example, username "a" with
     * password "" gives false.
     */
    private void updateLoginAllowed() {
        this.viewState.setLoginAllowed(!this.viewState.getUsername().isEmpty()
                && !this.viewState.getPassword().isEmpty());
    }

    private void publishState() {
        ((LoginStateView) this.view).showState(this.viewState);
    }

    /**
     * Returns true to proceed. A username without "@" is treated as a plain name and skips the
     * pattern check, so "bob" passes at once. One containing "@" must match
     * Patterns.EMAIL_ADDRESS; on a mismatch the flag is cleared and the view redrawn before false
     * is returned.
     */
    private boolean validateEmail() {
        String email = this.viewState.getUsername();

        // Is email address?
        if (!email.contains("@"))
            return true;

        if (Patterns.EMAIL_ADDRESS.matcher(email).matches())
            return true;

        this.viewState.setEmailValid(false);
        ((LoginStateView) this.view).showState(viewState);
        return false;
    }


    @Override
    public void onTermsClick() {
        ((LoginNavigation) router).openTermsPage(termsUri);
    }

    @Override
    public void onLoginClick() {
        if (!validateEmail())
            return;

        // onErrorComplete sits after doOnComplete, so a failed login neither navigates nor reaches
        // subscribe as an error. The subscription is kept in disposables.
        disposables.add(buildLoginRequest()
                .compose(secondStepListener())
                .compose(firstStepListener())
                .doOnComplete(this::navigateAfterLogin)
                .onErrorComplete()
                .subscribe());
    }

    @Override
    public void onForgotPasswordClick() {
        ((LoginNavigation) router).openForgotPasswordPage(forgotPasswordUri);
    }

    @Override
    public void onUsernameChanged(String username) {
        // An unchanged value returns early, so the view is not redrawn.
        if (username.equals(viewState.getUsername()))
            return;

        this.viewState.setUsername(username);
        // Editing the username clears any email error set earlier by validateEmail.
        this.viewState.setEmailValid(true);
        updateLoginAllowed();
        publishState();
    }

    @Override
    public void onPasswordChanged(String password) {
        if (password.equals(viewState.getPassword()))
            return;

        this.viewState.setPassword(password);
        updateLoginAllowed();
        publishState();
    }

    @Override
    public void setSyncAllowed(boolean syncAllowed) {
        // Does nothing when the toggle already matches, which avoids a redundant publish.
        if (this.viewState.isSyncAllowed() == syncAllowed)
            return;

        this.viewState.setSyncAllowed(syncAllowed);
        publishState();
    }

    @Override
    public Parcelable saveState() {
        // Captures the current fields. emailError receives the email-valid flag, which
        // restoreFromState reads back into emailValid, so the value round-trips unchanged.
        return new LoginState.LoginStateBuilder()
                .setUsername(this.viewState.getUsername())
                .setPassword(this.viewState.getPassword())
                .setLoginAllowed(this.viewState.isLoginAllowed())
                .setSyncAllowed(this.viewState.isSyncAllowed())
                .setEmailError(this.viewState.isEmailValid())
                .build();
    }

    @Override
    public void restoreState(ExtendedView view, Parcelable savedState) {
        // Routes the restore into attachView with the view cast to LoginStateView; any other view
        // type throws ClassCastException.
        attachView((LoginStateView) view, savedState);
    }

    public void attachView(LoginStateView view, Parcelable savedState) {
        super.restoreState(view, savedState);

        // Without saved state the form starts from the builder defaults: empty fields, email
        // valid, login disallowed and sync allowed.
        if (savedState != null)
            restoreFromState((LoginState) savedState);
        else
            this.viewState = LoginViewState.builder().build();

        publishState();
    }
}
