/*
 * Lists the wizard's four steps in order. The presenter's nextStep relies on this declaration
 * order, and only WaitSufficientSocLevel3 makes back navigation close the wizard.
 */
package app.beldador;

public enum BeldaDorStep {
    Explanation0(true, false),
    DisconnectLoads1(false, false),
    DetectingState2(false, false),
    WaitSufficientSocLevel3(false, true),
    ;

    private final boolean showsExplanation;
    private final boolean waitsForSoc;

    BeldaDorStep(boolean showsExplanation, boolean waitsForSoc) {
        this.showsExplanation = showsExplanation;
        this.waitsForSoc = waitsForSoc;
    }

    public boolean isWaitingForSoc() {
        return this.waitsForSoc;
    }
}
