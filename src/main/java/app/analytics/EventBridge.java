/*
 * Forwards analytics calls unchanged to one injected AppMeasurementSdk: logEvent passes name,
 * screen name and params straight through, and addListener registers measurement-event listeners.
 */
package app.analytics;

import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import com.google.android.gms.measurement.api.AppMeasurementSdk.OnEventListener;

public class EventBridge {
    private final AppMeasurementSdk measurementService;

    public EventBridge(AppMeasurementSdk measurementService) {
        this.measurementService = measurementService;
    }

    public void logEvent(String name, String screenName, Bundle params) {
        this.measurementService.logEvent(name, screenName, params);
    }

    public void addListener(EventListener listener) {
        this.measurementService.registerOnMeasurementEventListener(listener);
    }

    /**
     * Adds nothing to OnEventListener, so any such listener implementation fits addListener.
     */
    public interface EventListener extends OnEventListener {}
}
