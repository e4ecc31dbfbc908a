package errors;

import lombok.Builder;
import lombok.Getter;

/**
 * A fault a device reports, with the localized title and description shown for it.
 */
@Getter
@Builder(setterPrefix = "set")
public final class DeviceError {
    private final String title;
    private final String description;
}
