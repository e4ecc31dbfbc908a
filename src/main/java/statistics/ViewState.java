/*
 * Immutable screen state built with Lombok's builder; toBuilder lets the presenter copy it with
 * single fields changed. statisticItems must be set and neither it nor deviceName may be null,
 * while deviceName defaults to an empty string and timeDiscrete to 0.
 */
package statistics;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

@Getter
@Builder(toBuilder = true)
public class ViewState {

    @NonNull
    private final List statisticItems;

    @Builder.Default
    @NonNull
    private final String deviceName = emptyDeviceName();

    /**
     * Epoch-millisecond bounds of the shown range; both stay 0 if the builder leaves them unset.
     */
    private final long timestampStatisticsStartsFrom;
    private final long timestampStatisticsEndsBy;

    @Builder.Default
    private final int timeDiscrete = zeroTimeDiscrete();

    /**
     * The bounds under the names the statistics screens read them by.
     */
    public long getTimestampStart() {
        return timestampStatisticsStartsFrom;
    }

    public long getTimestampEnd() {
        return timestampStatisticsEndsBy;
    }

    private static int zeroTimeDiscrete() {
        return 0;
    }

    private static String emptyDeviceName() {
        return "";
    }

    public static class ViewStateBuilder {

        // The builder text names the type by its contract-qualified name.
        @Override
        public String toString() {
            // Lombok keeps @Builder.Default fields in $value-suffixed builder fields, which this
            // hand-written toString reads directly in place of the generated one.
            return "PeldeVikStatisticsContract.ViewState.ViewStateBuilder(statisticItems=" + statisticItems
                    + ", deviceName$value=" + deviceName$value
                    + ", timestampStatisticsStartsFrom=" + timestampStatisticsStartsFrom
                    + ", timestampStatisticsEndsBy=" + timestampStatisticsEndsBy
                    + ", timeDiscrete$value=" + timeDiscrete$value + ")";
        }
    }
}
