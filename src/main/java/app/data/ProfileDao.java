/*
 * Declares the data-access operations for workspace profiles and their device rows: lookups by
 * numeric id, unique id, name, parent, and address with type, plus insert, update and remove.
 * WorkspaceProfileUpdateEntity carries a unique id and an optional profile id into
 * updateWorkspaceProfile, and is built through its nested builder.
 */
package app.data;

import device.DeviceCategory;

import java.util.List;

public interface ProfileDao {

    List findAll();

    WorkspaceProfileEntity findById(long deviceId);

    WorkspaceProfileEntity findByUniqueId(String uniqueId);

    WorkspaceProfileEntity findActiveByUniqueId(String uniqueId);

    WorkspaceProfileEntity findByUniqueIdAndTimestamp(String uniqueId, long timestamp);

    DeviceEntity findDeviceByKey(String switcherId);

    List listByName(String search);

    List listByParent(long name);

    String findValue(String name);

    DeviceEntity findDeviceAt(String address, int type);

    Long findIdByUniqueId(String name);

    int updateWorkspaceProfile(WorkspaceProfileUpdateEntity workspaceProfileUpdateEntity);

    int update(WorkspaceProfileEntity workspaceProfile);

    int updateDevice(DeviceEntity device);

    void remove(WorkspaceProfileEntity profile);

    void insert(WorkspaceProfileEntity profile);

    void insertDevice(DeviceEntity device);

    WorkspaceProfileEntity findByDeviceAndRemoteId(long deviceId, String uniqueId, DeviceCategory category);

    /**
     * Value object for updateWorkspaceProfile; uniqueId is required, while workspaceProfileId is a
     * boxed Long with no check and may be null.
     */
    final class WorkspaceProfileUpdateEntity {
        public String uniqueId;
        public Long workspaceProfileId;

        /**
         * Package-private, so code outside app.data must go through builder().
         */
        WorkspaceProfileUpdateEntity(String uniqueId, Long workspaceProfileId) {
            if (uniqueId == null) {
                throw new NullPointerException("uniqueId is marked non-null but is null");
            }
            this.uniqueId = uniqueId;
            this.workspaceProfileId = workspaceProfileId;
        }

        public static WorkspaceProfileUpdateEntityBuilder builder() {
            return new WorkspaceProfileUpdateEntityBuilder();
        }

        public static class WorkspaceProfileUpdateEntityBuilder {
            private String uniqueId;
            private Long workspaceProfileId;

            WorkspaceProfileUpdateEntityBuilder() {}

            /**
             * If setUniqueId was never called, uniqueId is still null here and build() throws
             * NullPointerException from the constructor.
             */
            public WorkspaceProfileUpdateEntity build() {
                return new WorkspaceProfileUpdateEntity(uniqueId, workspaceProfileId);
            }

            /**
             * Rejects null at the call rather than at build(), so the failure points at the
             * setter.
             */
            public WorkspaceProfileUpdateEntityBuilder setUniqueId(String uniqueId) {
                if (uniqueId == null) {
                    throw new NullPointerException("uniqueId is marked non-null but is null");
                }
                this.uniqueId = uniqueId;
                return this;
            }

            /**
             * Null is accepted and passed through unchanged.
             */
            public WorkspaceProfileUpdateEntityBuilder setWorkspaceProfileId(Long workspaceProfileId) {
                this.workspaceProfileId = workspaceProfileId;
                return this;
            }

            @Override
            public String toString() {
                return "SwitcherDao.WorkspaceProfileUpdateEntity.WorkspaceProfileUpdateEntityBuilder(uniqueId=" + uniqueId
                        + ", workspaceProfileId=" + workspaceProfileId + ")";
            }
        }
    }
}
