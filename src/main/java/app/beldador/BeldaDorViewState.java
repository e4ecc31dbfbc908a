/*
 * Immutable snapshot of what the wizard screen shows: current step, battery name, state of charge
 * and formatted time remaining. Lombok generates the getters and a builder. The presenter copies
 * it with toBuilder to change single fields, and a null for any field marked non-null is rejected.
 */
package app.beldador;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
@Builder(builderClassName = "BeldaDorViewStateBuilder", toBuilder = true, setterPrefix = "set")
public class BeldaDorViewState {
    @Builder.Default @NonNull BeldaDorStep step = BeldaDorStep.Explanation0;
    @Builder.Default @NonNull String displayName = "";
    int stateOfCharge;
    @Builder.Default @NonNull String timeRemaining = "";

    public static class BeldaDorViewStateBuilder {
        @Override
        public String toString() {
            return "EasyBeldaDorBmsContract.ViewState.ViewStateBuilder(step$value=" + step$value
                    + ", displayName$value=" + displayName$value + ", stateOfCharge=" + stateOfCharge
                    + ", timeRemaining$value=" + timeRemaining$value + ")";
        }
    }
}
