/*
 * Declares operations on Controller records, looked up by id, device and remote id, unique id,
 * key, profile, name and time. It also defines two small holder types for workspace-profile and
 * group updates. Both holders reject a null uniqueId with NullPointerException when constructed,
 * while workspaceProfileId and name may be null. WorkspaceProfileUpdateEntity is created through
 * its builder.
 */
package app.controller.db;

import device.DeviceCategory;

import java.util.List;

public abstract class WorkspaceDao {

    /**
     * Pairs a required uniqueId with an optional workspace profile id and is passed to
     * updateSettings.
     */
    public static final class WorkspaceProfileUpdateEntity {
        public String uniqueId;
        public Long workspaceProfileId;

        public static class WorkspaceProfileUpdateEntityBuilder {
            private String uniqueId;
            private Long workspaceProfileId;

            /**
             * Package-private, so code in other packages gets a builder only through builder().
             */
            WorkspaceProfileUpdateEntityBuilder() {
            }

            /**
             * Fails at the setter call on null, before build is reached.
             */
            public WorkspaceProfileUpdateEntityBuilder uniqueId(String uniqueId) {
                if (uniqueId == null) {
                    throw new NullPointerException("uniqueId is marked non-null but is null");
                }
                this.uniqueId = uniqueId;
                return this;
            }

            /**
             * Null is accepted and reaches the entity unchanged.
             */
            public WorkspaceProfileUpdateEntityBuilder workspaceProfileId(Long workspaceProfileId) {
                this.workspaceProfileId = workspaceProfileId;
                return this;
            }

            /**
             * If uniqueId was never set, the constructor throws NullPointerException here.
             */
            public WorkspaceProfileUpdateEntity build() {
                return new WorkspaceProfileUpdateEntity(this.uniqueId, this.workspaceProfileId);
            }

            @Override
            public String toString() {
                return "PeldevikControllerDao.WorkspaceProfileUpdateEntity.WorkspaceProfileUpdateEntityBuilder(uniqueId=" + this.uniqueId + ", workspaceProfileId=" + this.workspaceProfileId + ")";
            }
        }

        public static WorkspaceProfileUpdateEntityBuilder builder() {
            return new WorkspaceProfileUpdateEntityBuilder();
        }

        /**
         * Package-private, so callers in other packages go through builder(). A null uniqueId
         * throws even though the builder setter already checks it, because this constructor can be
         * reached without the setter.
         */
        WorkspaceProfileUpdateEntity(String uniqueId, Long workspaceProfileId) {
            if (uniqueId == null) {
                throw new NullPointerException("uniqueId is marked non-null but is null");
            }
            this.uniqueId = uniqueId;
            this.workspaceProfileId = workspaceProfileId;
        }
    }

    /**
     * Carries the uniqueId and name passed to updateGroup. uniqueId is required and name may be
     * null.
     */
    public static final class ProfileRecord {
        public String uniqueId;
        public String name;

        public ProfileRecord(String uniqueId, String name) {
            if (uniqueId == null) {
                throw new NullPointerException("uniqueId is marked non-null but is null");
            }
            this.uniqueId = uniqueId;
            this.name = name;
        }
    }

    public abstract void delete(Controller peldevikController);

    public abstract Controller findById(long id);

    public abstract Controller findByDeviceAndRemoteId(long deviceId, String remoteId, DeviceCategory category);

    public abstract Controller findByUnique(String uniqueId);

    public abstract Controller findByKey(String key);

    public abstract List loadAll();

    public abstract List loadByProfile(long profileId);

    public abstract List loadByName(String name);

    public abstract List loadByUnique(String key);

    public abstract List loadActive();

    public abstract List loadByTime(long time);

    public abstract Long getWorkspaceProfileId(String uuid);

    public abstract void insert(Controller peldevikController);

    public abstract int update(Controller peldevikController);

    public abstract Controller findInWorkspaceProfile(String uuid, long profileId);

    public abstract int updateSettings(WorkspaceProfileUpdateEntity workspaceProfileUpdateEntity);

    public abstract int updateGroup(ProfileRecord profileRecord);

    /**
     * Takes the profile id as a nullable Long, unlike the primitive long in loadByProfile.
     */
    public abstract int updateWorkspaceProfileOfGroup(String groupId, Long profileId);
}
