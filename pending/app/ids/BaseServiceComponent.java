package app.ids;

import app.components.ComponentMarker;
import app.entrypoints.ServiceEntryPoint;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager;

/**
 * This brings the service entry point and the two listed Hilt manager interfaces together under
 * one type. A concrete subclass must provide all of their methods.
 */
public abstract class BaseServiceComponent implements ServiceEntryPoint, ActivityComponentManager.ActivityComponentBuilderEntryPoint, ActivityRetainedComponentManager.ActivityRetainedLifecycleEntryPoint, ComponentMarker {
}
