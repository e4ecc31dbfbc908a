/*
 * Four levels, declared so ordinal runs Unsupported 0 to Normal 3.
 */
package app.device4;

public enum ServiceLevel {
    Unsupported,
    Blocked,
    Low,
    Normal;
}
