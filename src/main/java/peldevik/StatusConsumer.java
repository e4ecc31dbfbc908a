package peldevik;

import app.braromex.PeldevikController;

import java.util.function.Consumer;

/**
 * Raw Consumer. Each item must be a PeldevikController, or the cast in accept throws.
 */
public final class StatusConsumer implements Consumer {
    public final PeldevikMonitor handler;

    public StatusConsumer(PeldevikMonitor handler) {
        this.handler = handler;
    }

    @Override
    public final void accept(Object item) {
        PeldevikMonitor.applyProfile(this.handler, (PeldevikController) item);
    }
}
