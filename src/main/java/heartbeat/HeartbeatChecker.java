/*
 * Reports which heartbeat scopes are active for a user agent, each scope having a fixed code from
 * 0 to 3.
 */
package heartbeat;

public interface HeartbeatChecker {
  enum ReportingScope {
    NONE(0),
    SDK(1),
    GLOBAL(2),
    COMBINED(3);

    private final int code;

    ReportingScope(final int code) {
      this.code = code;
    }

    public int getCode() {
      return this.code;
    }
  }

  ReportingScope checkScope(final String userAgent);
}
