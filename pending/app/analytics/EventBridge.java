package app.analytics;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.w2_2;

import app.measurement.MeasurementListener;

/**
 * Thin pass-through: nothing is checked, copied or queued here, so arguments reach the measurement
 * service exactly as given.
 */
public class EventBridge {
    private final w2_2 measurementService;

    public EventBridge(w2_2 measurementService) {
        this.measurementService = measurementService;
    }

    public void logEvent(String name, String screenName, Bundle params) {
        this.measurementService.G(name, screenName, params);
    }

    public void addListener(EventListener listener) {
        this.measurementService.b(listener);
    }

    public interface EventListener extends MeasurementListener {}
}
