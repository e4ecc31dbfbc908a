package app.peldevik;

import app.boost.BoostSessionConfiguration;

import async.BaseDeviceEntity;
import async.BluetoothStateRequest;
import async.RequestResult;

/**
 * buildResetCommand returns a request to send. reset returns a RequestResult instead.
 */
public interface Battery {

    void close();

    RequestResult track();

    BluetoothStateRequest buildResetCommand();

    RequestResult writeConfiguration(BoostSessionConfiguration configuration);

    BaseDeviceEntity readStatistics();

    RequestResult reset();

}
