/*
 * Declares one callback per record type, so a record's accept can hand itself to the handler for
 * its exact class without instanceof checks.
 */
package app.device.attributes;

public interface RecordVisitor
{
  void visitSwitcher (SwitcherAttributes aRecord);

  void visitVoltmeter (VoltmeterAttributes aRecord);

  void visitPeldevik (PeldevikAttributes aRecord);

  void visitSmartBat (SmartBatAttributes aRecord);

  void visitSmartLi (SmartLiAttributes aRecord);

  void visitExtended (ExtendedRecord aRecord);

  void visitPir (PirRecord aRecord);
}
