/*
 * Takes a controller id, casts it to String and passes it to the listener's onSuggestionRemoved.
 * In PeldevikNotifier, that call cancels the controller's voltage-problem notice.
 */
package peldevik;


import java.util.function.Consumer;

public final class ProblemClearConsumer implements Consumer {
    public final PeldevikListener notifier;

    public ProblemClearConsumer(PeldevikListener peldevikListener) {
        this.notifier = peldevikListener;
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }

    @Override
    public final void accept(Object obj) {
        this.notifier.onSuggestionRemoved((String) obj);
    }
}
