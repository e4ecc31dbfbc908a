/*
 * Forwards each value it receives, cast to String, to the presenter's group-name handler, which
 * only refreshes the group.
 */
package app.peldevik.group;

import java.util.function.Consumer;

public final class PeldevikNameConsumer implements Consumer {
    public final PeldevikGroupPresenter presenter;

    public PeldevikNameConsumer(PeldevikGroupPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void accept(Object obj) {
        PeldevikGroupPresenter.notifyGroupName(this.presenter, (String) obj);
    }

}
