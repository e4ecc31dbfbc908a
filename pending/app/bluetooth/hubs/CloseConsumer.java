package app.bluetooth.hubs;

import java.util.function.Consumer;

import disposables.c_2;

/**
 * Accepts only c_2 instances; any other argument throws ClassCastException.
 */
public final class CloseConsumer implements Consumer {
	@Override
	public final void accept(Object vv) {
		((c_2)vv).g();
	}
}
