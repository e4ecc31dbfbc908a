/*
 * Start and stop hooks that the registry calls around a component's running life.
 */
package component;

public interface Component {

    void start();

    void stop();
}
