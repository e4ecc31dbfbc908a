package navigation;

import java.util.function.Function;

import app.profile.WorkspaceProfileId;
import com.gallarex.btbattery.ui.common.ParcelableWorkspaceProfileId;

/**
 * Wraps a workspace profile id into the parcelable form that navigation arguments carry.
 */
public final class ParcelableProfileMapper implements Function<WorkspaceProfileId, ParcelableWorkspaceProfileId> {

    @Override
    public ParcelableWorkspaceProfileId apply(WorkspaceProfileId id) {
        return ParcelableWorkspaceProfileId.from(id);
    }
}
