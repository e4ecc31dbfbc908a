package binding;

import oc.b_2;

/**
 * Implementations expose their binding through getBinding; nothing else is declared.
 */
public interface ContentBinder {
    b_2 getBinding();
}
