/*
 * Contract for posting or cancelling a switcher's status notification by logical id.
 */
package app.switcher;

public interface StatusNotifier {

    void post(String logicalId);

    void cancel(String logicalId);
}
