package app.device3;

import disposables.c_2;

import java.util.function.BiConsumer;

/**
 * Stateless BiConsumer that passes a String and a c_2 value to DevicesPresenter.cancelUpdateTimer.
 */
public final class GroupNameAssigner implements BiConsumer {

   public GroupNameAssigner() {}

   @Override
   public final void accept(Object obj, Object obj1) {
      DevicesPresenter.cancelUpdateTimer((String)obj, (c_2)obj1);
   }
}
