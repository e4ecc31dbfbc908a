/*
 * Consumer that switches a ViewPager to the page index it receives. The value must be an Integer
 * or the cast throws.
 */
package app.settings.ui;

import androidx.viewpager.widget.ViewPager;


import java.util.function.Consumer;

public final class PageSelectConsumer implements Consumer {
   public final ViewPager viewPager;

   public PageSelectConsumer(ViewPager viewPager) {
      this.viewPager = viewPager;
   }

   public @Override
   void accept(Object o) {
      viewPager.setCurrentItem((Integer) o);
   }

   public Consumer andThen(Consumer consumer) {
      return Consumer.super.andThen(consumer);
   }
}
