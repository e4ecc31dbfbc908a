/*
 * Consumer that removes one pending flash runnable from a row's root view through the adapter's
 * helper; it is applied to each runnable when a row is recycled.
 */
package app.settings.ui;


import java.util.function.Consumer;

public final class RemoveAdapterCallbackConsumer implements Consumer {
   public final ProfileListAdapter.ProfileViewHolder holder;

   public RemoveAdapterCallbackConsumer(ProfileListAdapter.ProfileViewHolder holder) {
      this.holder = holder;
   }

   public @Override
   void accept(Object o) {
      ProfileListAdapter.cancelPressFeedback(holder, (Runnable) o);
   }

   public Consumer andThen(Consumer consumer) {
      return Consumer.super.andThen(consumer);
   }
}
