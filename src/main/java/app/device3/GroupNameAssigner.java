package app.device3;

import io.reactivex.disposables.Disposable;

import java.util.function.BiConsumer;

/**
 * Stateless BiConsumer that passes a String and a Disposable value to DevicesPresenter.cancelUpdateTimer.
 */
public final class GroupNameAssigner implements BiConsumer {

   public GroupNameAssigner() {}

   @Override
   public final void accept(Object obj, Object obj1) {
      DevicesPresenter.cancelUpdateTimer((String)obj, (Disposable)obj1);
   }
}
