/*
 * Declares the operations on peldevik groups and their snapshot records, plus a small value class
 * that carries a group's unique id together with a workspace profile id for
 * updateWorkspaceProfile.
 */
package app.controller.db;

import java.util.List;

import lombok.Builder;
import lombok.NonNull;

public interface PeldevikGroupDao {
    List getAllGroups();

    PeldevikGroup findGroupByIdAndTime(final String groupId, final long since);

    List getGroupsSince(final long since);

    Long getWorkspaceProfileId(final String groupId);

    String getUniqueIdByName(final String udid);

    List<SnapshotRecord> getMinuteMeansSince(final List<String> groupIds, final long since);

    PeldevikGroup findGroupById(final String uuid);

    int getCount();

    void insertGroup(PeldevikGroup group);

    int updateWorkspaceProfile(final PeldevikGroupDao.WorkspaceProfileUpdateEntity update);

    void deleteSnapshot(final SnapshotRecord snapshot);

    void deleteGroup(PeldevikGroup group);

    void updateGroup(final PeldevikGroup group);

    PeldevikGroup findGroupByName(final String name);

    List getSnapshotsUpTo(final String peldevikId, final long until);

    void insertSnapshot(final SnapshotRecord snapshot);

    @Builder
    final class WorkspaceProfileUpdateEntity {
        @NonNull
        public String uniqueId;
        public Long workspaceProfileId;

        /**
         * Throws NullPointerException when uniqueId is null, so a successful construction never
         * yields a null uniqueId; workspaceProfileId may be null. Both fields stay public and
         * writable afterward.
         */
        WorkspaceProfileUpdateEntity(String uniqueId, Long workspaceProfileId) {
            if (uniqueId == null) {
                throw new NullPointerException("uniqueId is marked non-null but is null");
            } else {
                this.uniqueId = uniqueId;
                this.workspaceProfileId = workspaceProfileId;
            }
        }
    }
}
