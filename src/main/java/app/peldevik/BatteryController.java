package app.peldevik;

import app.boost.BoostSessionConfiguration;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

/**
 * Commands of one PeldevikBoost controller, reached through its session (directly or behind a
 * multiplexer). Every command resolves the session when subscribed.
 */
public interface BatteryController {

    /**
     * Closes a connected session, or asks one that is not connected to connect.
     */
    void reset();

    /** The hub server's name for reset. */
    default void refresh() { reset(); }

    /**
     * The result of the controller's last request.
     */
    Single readStatus2();

    /**
     * The configuration the controller reported last.
     */
    Single readSettings();

    /**
     * The controller's statistics text; empty when it has none.
     */
    Maybe getStatistics();

    /**
     * Polls the controller's realtime data once.
     */
    Completable createRequest();

    /**
     * Writes the configuration and emits the one the controller then reports.
     */
    Single<BoostSessionConfiguration> sendRequest(BoostSessionConfiguration configuration);
}
