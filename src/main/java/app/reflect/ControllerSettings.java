package app.reflect;

/**
 * The settings a controller reads; DeviceState extends it, and its queries stand there.
 */
public interface ControllerSettings {
}
