package app.voltmeter2;

/**
 * The voltmeter commands under the name the session command stubs implement; they are
 * RetryPolicy's.
 */
public interface VoltmeterCommands extends RetryPolicy {
}
