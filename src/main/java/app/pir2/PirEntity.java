/*
 * Mutable row holder; friendlyName and workspaceProfileUuid may hold null.
 */
package app.pir2;

public class PirEntity {
    public String friendlyName;
    public boolean isScreenOn;
    public long uuid;
    public long deviceUuid;
    public Long workspaceProfileUuid;
}
