/*
 * Declares a battery session: closing, tracking, reset, writing a Boost session configuration and
 * reading statistics, mostly as RxJava Singles.
 */
package app.peldevik;

import app.boost.BoostSessionConfiguration;

import io.reactivex.Single;
import io.reactivex.Completable;

public interface Battery {

    void close();

    Single track();

    Completable buildResetCommand();

    Single writeConfiguration(BoostSessionConfiguration configuration);

    Single readStatistics();

    Single reset();

}
