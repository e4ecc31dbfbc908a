/*
 * Mutable profile row: a nullable numeric id, a timestamp, identifier, title, summary and two
 * flags.
 */
package app.data;

public class WorkspaceProfileEntity {

    public Long profileId;

    public long timestamp;
    public String uniqueId;
    public String title; // (friendly name)
    public String summary;
    public boolean active; // notificationEnabled
    public boolean pinned; // confirmationRequired
}
