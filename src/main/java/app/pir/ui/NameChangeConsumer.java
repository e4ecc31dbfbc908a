/*
 * Bridges an Optional.ifPresent callback to the presenter by casting the accepted value to String
 * and passing it to onStateChanged(String).
 */
package app.pir.ui;

import java.util.function.Consumer;

public final class NameChangeConsumer implements Consumer {
    public final PirDetailsPresenter presenter;

    public NameChangeConsumer(PirDetailsPresenter pirDetailsPresenter) {
        this.presenter = pirDetailsPresenter;
    }

    @Override
    public final void accept(Object obj) {
        this.presenter.onStateChanged((String) obj);
    }
}
