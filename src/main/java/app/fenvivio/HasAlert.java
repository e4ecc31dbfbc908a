/*
 * One boolean query, needsAttention, that each entity type answers itself.
 */
package app.fenvivio;

public interface HasAlert {
    boolean needsAttention();
}
