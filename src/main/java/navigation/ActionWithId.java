/*
 * A navigation action identified by its id alone: getArguments gives an empty bundle, which
 * Action's toBundle default passes on, and two such actions are equal exactly when their ids
 * match.
 */
package navigation;

import android.os.Bundle;

/**
 * A navigation action that carries only its action id, with no arguments.
 */
public final class ActionWithId implements Action {

    private final int actionId;

    public ActionWithId(int actionId) {
        this.actionId = actionId;
    }

    @Override
    public int getActionId() {
        return actionId;
    }

    @Override
    public Bundle getArguments() {
        // A fresh Bundle is built on each call, so changes made to one never reach a later
        // navigation.
        return new Bundle();
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof ActionWithId && ((ActionWithId) object).actionId == actionId;
    }

    @Override
    public int hashCode() {
        return actionId;
    }
}
