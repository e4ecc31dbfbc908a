/*
 * Contract for resetting a connection and for connecting as an Rx Completable.
 */
package app.zalrevel;

import io.reactivex.Completable;

public interface ZalrevelConnection {

    void reset();

    Completable connect();
}
