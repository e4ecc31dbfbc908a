/*
 * A single static helper passes the peldevik id array unchanged to
 * ActionFactory.createGroupForMoonrays and returns its action.
 */
package app.navigation.args;

import app.ids.ActionFactory;

public abstract class ChooseGroupForPeldevikDirections {
  public static ActionFactory.ActionCreateGroupForMoonrays actionChooseGroupForPeldevik(
      String[] peldevikIds) {
    return ActionFactory.createGroupForMoonrays(peldevikIds);
  }
}
