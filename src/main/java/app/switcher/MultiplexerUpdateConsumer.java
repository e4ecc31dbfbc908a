/*
 * Untyped Consumer that casts each value it receives to SwitcherController and forwards it to its
 * listener's processSwitcher via dispatchSwitcher.
 */
package app.switcher;

import app.devices5.SwitcherController;

import java.util.function.Consumer;

public final class MultiplexerUpdateConsumer implements Consumer {

    public final MultiplexerListener target;

    public MultiplexerUpdateConsumer(MultiplexerListener multiplexerListener) {
        this.target = multiplexerListener;
    }

    @Override
    public final void accept(Object obj) {
        MultiplexerListener.dispatchSwitcher(this.target, (SwitcherController) obj);
    }
}
