/*
 * With all seven visit methods empty, a subclass that overrides one record kind leaves the other
 * six without effect, and no visit call made through this base ever fails.
 */
package app.device.attributes;

/**
 * A RecordVisitor that ignores every record; subclasses override the records they read.
 */
public abstract class FrameVisitorBase implements RecordVisitor {

    @Override
    public void visitSwitcher(SwitcherAttributes aRecord) {
    }

    @Override
    public void visitVoltmeter(VoltmeterAttributes aRecord) {
    }

    @Override
    public void visitPeldevik(PeldevikAttributes aRecord) {
    }

    @Override
    public void visitSmartBat(SmartBatAttributes aRecord) {
    }

    @Override
    public void visitSmartLi(SmartLiAttributes aRecord) {
    }

    @Override
    public void visitExtended(ExtendedRecord aRecord) {
    }

    @Override
    public void visitPir(PirRecord aRecord) {
    }
}
