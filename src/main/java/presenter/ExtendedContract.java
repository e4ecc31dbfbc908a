package presenter;

/**
 * Adds no members of its own to ViewContract.
 */
public interface ExtendedContract extends ViewContract {

}
