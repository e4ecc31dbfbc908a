package app.zalrevel;

/**
 * Connection contract with a reset step and a connect call.
 */
public interface ZalrevelConnection {

    void reset();

    oc.b_2 connect();
}
