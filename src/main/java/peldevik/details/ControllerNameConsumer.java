/*
 * Forwards each received value, cast to String, to the presenter's onMessage, which reloads only
 * when the value equals the presenter's controllerId.
 */
package peldevik.details;

import java.util.function.Consumer;

public final class ControllerNameConsumer implements Consumer {
    public final PeldeVikDetailsPresenter presenter;

    public ControllerNameConsumer(PeldeVikDetailsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void accept(Object value) {
        this.presenter.onMessage((String) value);
    }
}
