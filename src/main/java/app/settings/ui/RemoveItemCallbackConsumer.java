/*
 * Consumer that removes one pending flash runnable from a row's root view through the holder's own
 * method; the holder applies it to each runnable before rebinding.
 */
package app.settings.ui;


import java.util.function.Consumer;

public final class RemoveItemCallbackConsumer implements Consumer {
   public final ProfileListAdapter.ProfileViewHolder holder;

   public RemoveItemCallbackConsumer(ProfileListAdapter.ProfileViewHolder holder) {
      this.holder = holder;
   }

   public @Override
   void accept(Object o) {
      ProfileListAdapter.ProfileViewHolder.cancelPress(holder, (Runnable) o);
   }

   public Consumer andThen(Consumer consumer) {
      return Consumer.super.andThen(consumer);
   }
}
