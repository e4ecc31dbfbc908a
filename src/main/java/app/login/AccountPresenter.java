/*
 * Fills the account screen: on attach it copies the session's optional id into one shared
 * AccountContract and pushes that to the view, while submit only navigates back through the
 * router.
 */
package app.login;

import app.device.attributes.Session;
import java.util.Optional;
import mvp.presenter.PresenterView;
import presenter.BasePresenter;

public final class AccountPresenter extends BasePresenter implements AccountActions {
    private final Session repository;
    private final AccountContract state;

    public AccountPresenter(Session repository) {
        this.repository = repository;
        this.state = AccountContract.builder().build();
    }

    @Override
    public void attachView(PresenterView view) {
        // Casts so the typed overload runs; a view of any other type throws ClassCastException.
        attachView((AccountStateView) view);
    }

    public void attachView(AccountStateView view) {
        super.attachView(view);

        Optional<String> email = this.repository.getOptionalId();
        // A missing id fails the attach with IllegalStateException before the view receives any
        // state.
        if (!email.isPresent())
            throw new IllegalStateException("Email does not exist");

        this.state.setEmail(email.get());

        ((AccountStateView) this.view).showState(state);
    }

    @Override
    public void onSubmit() {
        ((AccountNavigation) this.router).navigateBack();
    }
}
