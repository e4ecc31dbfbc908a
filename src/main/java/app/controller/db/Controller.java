package app.controller.db;

/** Row of the controllers table. */
public class Controller {
    /**
     * Primitive fields are never null; Long keeps a NULL profile distinct from 0.
     */
    public String uuid;
    public long peldevikDeviceUuid;
    public int deviceId;
    public String friendlyName;
    public String groupId;
    public Long workspaceProfileUuid;
}
