/*
 * Receives visitable entities; each entity's accept picks the method for its own type.
 */
package app.fenvivio;

public interface DeviceVisitor {
    void visitPeldevikBoostEntity(PeldevikBoostEntity entity);

    void visitMultiplexerEntity(PeldevikEntity entity);
}
