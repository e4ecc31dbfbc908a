package app.ids;

import app.components.ComponentMarker;
import app.entrypoints.ServiceEntryPoint;

import dagger.hilt.android.internal.managers.a_2;
import dagger.hilt.android.internal.managers.b_2;

/**
 * This brings the service entry point and the two listed Hilt manager interfaces together under
 * one type. A concrete subclass must provide all of their methods.
 */
public abstract class BaseServiceComponent implements ServiceEntryPoint, a_2.a_3, b_2.d_2, ComponentMarker {
}
