package app.bluetooth.hubs;

import java.util.function.Consumer;

import io.reactivex.disposables.Disposable;

/**
 * Accepts only Disposable instances; any other argument throws ClassCastException.
 */
public final class CloseConsumer implements Consumer {
	@Override
	public final void accept(Object vv) {
		((Disposable)vv).dispose();
	}
}
