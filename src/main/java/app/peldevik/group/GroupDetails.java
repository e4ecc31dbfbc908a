package app.peldevik.group;

import app.fenvivio.MoonraysGroupEntity;

import java.util.Collections;
import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

/**
 * Immutable screen state. toBuilder copies it so that a single field, such as the peldevik list,
 * can be replaced.
 */
@Builder(toBuilder = true)
@Getter
public class GroupDetails {
    @Builder.Default private boolean allowAddPeldevikToGroup = false;
    @NonNull private MoonraysGroupEntity group;
    @Builder.Default @NonNull private List moonrays = Collections.emptyList();
    @Builder.Default private boolean isStatisticAllowed = false;

    /**
     * allowAddPeldevikToGroup under the name the group screen reads it by.
     */
    public boolean isAllowAddPeldevik() {
        return allowAddPeldevikToGroup;
    }
}
