package peldevik;

/**
 * Told when the user has opened a controller's settings: the controller stops being tracked for
 * "updated profile" notices and any such notice is withdrawn. PeldevikMonitor implements it.
 */
public interface ControllerStateHandler {
    void onControllerDeleted(String controllerId);
}
