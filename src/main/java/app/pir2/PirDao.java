/*
 * Declares the data-access contract for PirEntity rows: single-row lookups by row uuid, by device
 * uuid, or by uuid within a workspace profile; whole-table and per-profile lists; and insert,
 * update and delete. PirDaoImpl supplies the SQL for each. PirWorkspaceProfileUpdate carries only
 * a row uuid and a nullable profile id, so updateWorkspaceProfile changes that link without
 * rewriting the other columns.
 */
package app.pir2;

import java.util.List;

public abstract class PirDao {
    public abstract void delete(PirEntity entity);

    public abstract PirEntity getByDeviceUuid(long deviceUuid);

    public abstract PirEntity getByUuid(long uuid);

    public abstract PirEntity getByUuidAndWorkspaceProfile(long uuid, long workspaceProfileUuid);

    public abstract List<PirEntity> getAll();

    public abstract List<PirEntity> getAllByWorkspaceProfile(long workspaceProfileUuid);

    /**
     * Returns null both when no row has the uuid and when the row's profile is NULL, so the two
     * cases look the same to a caller.
     */
    public abstract Long getWorkspaceProfileId(long uuid);

    public abstract long insert(PirEntity entity);

    public abstract int update(PirEntity entity);

    public abstract int updateWorkspaceProfile(PirWorkspaceProfileUpdate update);

    public static final class PirWorkspaceProfileUpdate {
        public long uniqueId;
        /**
         * Null is written as SQL NULL, which leaves the row with no profile.
         */
        public Long workspaceProfileId;

        /**
         * Package-private, so code outside the package builds instances through builder().
         */
        PirWorkspaceProfileUpdate(long uniqueId, Long workspaceProfileId) {
            this.uniqueId = uniqueId;
            this.workspaceProfileId = workspaceProfileId;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private long uniqueId;
            private Long workspaceProfileId;

            public PirWorkspaceProfileUpdate build() {
                return new PirWorkspaceProfileUpdate(uniqueId, workspaceProfileId);
            }

            public Builder setUniqueId(long uniqueId) {
                this.uniqueId = uniqueId;
                return this;
            }

            public Builder setWorkspaceProfileId(Long workspaceProfileId) {
                this.workspaceProfileId = workspaceProfileId;
                return this;
            }

            @Override
            public String toString() {
                // Prints both fields; it is only used for display.
                return "ZalrevelPirDao.PirWorkspaceProfileUpdateEntity.PirWorkspaceProfileUpdateEntityBuilder(uniqueId=" + this.uniqueId + ", workspaceProfileId=" + this.workspaceProfileId + ")";
            }

            Builder() {}
        }
    }
}
