/*
 * Obtains a hub ID from the server and stores it in hubRepository as an RxWorker job. createWork
 * retries until the future from appBootstrap is done, then defers fetchHubId. fetchHubId builds
 * the request from the device name, model and ANDROID_ID, maps the returned string to a
 * HubRemoteId, passes it to hubRepository.setListener and reports success. Any error anywhere in
 * that chain results in retry, so this job never ends in failure.
 */
package com.gallarex.btbattery.services.realtime_data;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import androidx.work.ListenableWorker;
import androidx.work.RxWorker;
import androidx.work.WorkerParameters;

import com.gallarex.btbattery.services.PollingController;

import app.usecase.FetchHubIdUseCase;

import app.reflect.MutableDeviceState;

import app.hub.HubRemoteId;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import javax.inject.Provider;

import timber.log.Timber;

public final class DataFetchHubIdWorker extends RxWorker {
    private final ContentResolver contentResolver;
    private final PollingController appBootstrap;
    private final MutableDeviceState hubRepository;
    private final Provider hubIdApiProvider;

    public DataFetchHubIdWorker(ContentResolver contentResolver,
            PollingController appBootstrap,
            MutableDeviceState hubRepository, Provider hubIdApiProvider,
            Context context,
            WorkerParameters params) {
        super(context, params);
        this.contentResolver = contentResolver;
        this.appBootstrap = appBootstrap;
        this.hubRepository = hubRepository;
        this.hubIdApiProvider = hubIdApiProvider;
    }

    private static void logFetchFinished() {
        Timber.tag("worker-fetch-hub-id").i("Finished fetching hub ID");
    }

    private static void logFetchFailure(Throwable err) {
        Timber.tag("worker-fetch-hub-id")
                .e("Failed to fetch hub ID: %s", err.getMessage());
    }

    private SingleSource fetchHubId() {
        Timber.tag("worker-fetch-hub-id").i("Starting fetching hub ID...");
        var params = createRegistrationRequest();
        // The provider result is cast to FetchHubIdUseCase on each run, and the response is cast
        // to String before it is wrapped in a HubRemoteId.
        return ((FetchHubIdUseCase) this.hubIdApiProvider.get())
                .execute(params)
                .map(id -> HubRemoteId.of((String) id))
                .doOnSuccess(hubRepository::setListener)
                .ignoreElement()
                .doOnComplete(DataFetchHubIdWorker::logFetchFinished)
                .doOnError(DataFetchHubIdWorker::logFetchFailure)
                .toSingle(ListenableWorker.Result::success)
                .onErrorReturnItem(ListenableWorker.Result.retry());
    }

    /**
     * Settings.Global and Settings.Secure return null for keys that are not set. Those values are
     * passed into HubIdParams unchanged.
     */
    private FetchHubIdUseCase.HubIdParams createRegistrationRequest() {
        String deviceName = Settings.Global.getString(contentResolver,
                Settings.Global.DEVICE_NAME);
        String platform = Build.MODEL;
        String salt = Settings.Secure.getString(contentResolver,
                Settings.Secure.ANDROID_ID);
        return new FetchHubIdUseCase.HubIdParams(deviceName, platform, salt);
    }

    @Override
    public Single createWork() {
        Timber.tag("worker-fetch-hub-id").i("Preparing doing work...");
        // Until the future completes, each run returns retry without calling the server.
        if (!appBootstrap.getFuture().isDone()) {
            Timber.tag("worker-fetch-hub-id")
                    .i("Application bootstrap is not completed yet, schedule retry");
            return Single.just(ListenableWorker.Result.retry());
        }

        return Single.defer(this::fetchHubId);
    }
}
