/*
 * Adapts a View.OnClickListener to a raw Consumer so ThrottleUtils can throttle it. Each accepted
 * object is cast to View, so any other type throws ClassCastException.
 */
package app.ui;

import android.view.View;


import java.util.function.Consumer;

public final class ClickListenerConsumer implements Consumer {
  public final View.OnClickListener listener;

  public ClickListenerConsumer(View.OnClickListener onClickListener) {
    this.listener = onClickListener;
  }

  @Override
  public final void accept(Object obj) {
    this.listener.onClick((View) obj);
  }

  public Consumer andThen(Consumer consumer) {
    return Consumer.super.andThen(consumer);
  }
}
