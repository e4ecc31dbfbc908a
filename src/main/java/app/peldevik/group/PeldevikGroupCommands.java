/*
 * Router callbacks the presenter fires with a peldevik label or its group key when the screen must
 * navigate or report a change.
 */
package app.peldevik.group;

import presenter.ViewContract;

public interface PeldevikGroupCommands extends ViewContract {
    void onPeldevikAdded(String newPeldevik);
    void onGroupEmptied();
    void onGroupSelected(String groupId);
    void onPeldevikAttached(String newPeldevik);
    void onGroupDeleted(String groupId);
    void onGroupUpdated(String groupId);
    void onControllerAttached(String newController);
}
