package tasks;

/**
 * A task that runs on demand with one input; execute() does the work and tells whether it ran.
 */
public abstract class AbstractTask {

    public abstract Boolean execute(Object input);
}
