/*
 * Visitable receiver that TimestampEvent.apply looks up and hands each TimestampEvent.
 */
package app.zalrevel;

import app.protocol2.Visitable;

public interface ZalrevelListener extends Visitable {

	public void onEvent(TimestampEvent aEvent);
}
