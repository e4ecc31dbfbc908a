package peldevik;


import java.util.function.Consumer;

import app.braromex.PeldevikController;

/**
 * Routes a found controller through the profile listener back to the monitor's handleProfile. The
 * element must be a PeldevikController.
 */
public final class ProfileRefreshConsumer implements Consumer {
    public final PeldevikMonitor.PeldevikProfileListener listener;

    public ProfileRefreshConsumer(PeldevikMonitor.PeldevikProfileListener listener) {
        this.listener = listener;
    }

    @Override
    public final void accept(Object o) {
        listener.reapplyProfile((PeldevikController) o);
    }

    /**
     * Delegates to the j$ default, so composition behaves like Consumer.andThen.
     */
    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
