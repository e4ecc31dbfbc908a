/*
 * Wraps click listeners, consumers, bi-consumers and functions so that a call arriving less than
 * an interval after the last accepted call is dropped and logged under the "views" tag. Each
 * wrapper keeps its own lastEventTime from SystemClock.elapsedRealtime, which counts since boot
 * and ignores wall-clock changes. The variants without an interval use 1000 ms. Every WithInterval
 * variant rejects an interval of zero or less with IllegalArgumentException.
 */
package app.ui;

import android.os.SystemClock;
import android.view.View;

import logging.Logger2;


import java.util.Locale;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

public abstract class ThrottleUtils {

    public static View.OnClickListener throttleClick(View.OnClickListener aListener) {
        return throttleClickWithInterval(aListener, 1000L);
    }

    public static View.OnClickListener throttleClickWithInterval(
            View.OnClickListener aListener, long aInterval
    ) {

        if (aInterval <= 0) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "Interval: %d", aInterval));
        }
        // Wraps the listener as a Consumer to reuse the consumer throttle, then adapts the result
        // back to an OnClickListener.
        Consumer consumer = new ClickListenerConsumer(aListener);
        consumer = throttleConsumerWithInterval(consumer, aInterval);

        // The lambda needs an effectively final variable, and consumer was reassigned above.
        final Consumer finalConsumer = consumer;
        return view -> finalConsumer.accept(view);
    }

    public static BiConsumer throttleBiConsumer(BiConsumer aConsumer) {
        return throttleBiConsumerWithInterval(aConsumer, 1000L);
    }

    public static BiConsumer throttleBiConsumerWithInterval(final BiConsumer aConsumer, final long aInterval) {
        if (aInterval <= 0) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "Interval: %d", aInterval));
        }
        return new BiConsumer() {

            // Starts at 0, so the first call passes once the device has been up longer than the
            // interval.
            private long lastEventTime = 0L;

            @Override
            public void accept(Object aArg1, Object aArg2) {
                long currentTime = SystemClock.elapsedRealtime();
                // With an interval of 1000, after a call accepted at 5000, a call at 5999 is
                // dropped since 6000 > 5999, while one at 6000 passes. Dropped calls leave
                // lastEventTime untouched, so the window runs from the last accepted call.
                if (lastEventTime + aInterval > currentTime) {
                    Logger2.forTag("views").warn("Early or double event is detected for %s and %s", aArg1, aArg2);
                    return;
                }
                // Recorded before the wrapped call, so a call that throws still starts the window.
                lastEventTime = currentTime;
                aConsumer.accept(aArg1, aArg2);
            }

            @Override
            public BiConsumer andThen(BiConsumer aConsumer) {
                return BiConsumer.super.andThen(aConsumer);
            }
        };
    }

    public static Consumer throttleConsumer(Consumer aConsumer) {
        return throttleConsumerWithInterval(aConsumer, 1000L);
    }

    public static Consumer throttleConsumerWithInterval(final Consumer aConsumer, final long aInterval) {
        if (aInterval <= 0) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "Interval: %d", aInterval));
        }
        return new Consumer() {

            private long lastEventTime = 0L;

            @Override
            public void accept(Object aArg) {
                long currentTime = SystemClock.elapsedRealtime();
                // Same timing rule as the bi-consumer wrapper.
                if (lastEventTime + aInterval > currentTime) {
                    Logger2.forTag("views").warn("Early or double event is detected for %s", aArg);
                    return;
                }
                lastEventTime = currentTime;
                aConsumer.accept(aArg);
            }

            @Override
            public Consumer andThen(Consumer aConsumer) {
                return Consumer.super.andThen(aConsumer);
            }
        };
    }

    public static Function throttleFunction(Function aFunction, Object aReturnValue) {
        return throttleFunctionWithInterval(aFunction, aReturnValue, 1000L);
    }

    public static Function throttleFunctionWithInterval(final Function aFunction, final Object aReturnValue, final long aInterval) {
        if (aInterval <= 0) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "Interval: %d", aInterval));
        }
        return new Function() {

            private long lastEventTime = 0L;

            @Override
            public Function andThen(Function aFunction) {
                return Function.super.andThen(aFunction);
            }

            @Override
            public Object apply(Object aArg) {
                long currentTime = SystemClock.elapsedRealtime();
                // A dropped call returns the fixed aReturnValue instead of invoking the function.
                if (lastEventTime + aInterval > currentTime) {
                    Logger2.forTag("views").warn("Early or double event is detected for %s", aArg);
                    return aReturnValue;
                }
                lastEventTime = currentTime;
                return aFunction.apply(aArg);
            }

            @Override
            public Function compose(Function aFunction) {
                return Function.super.compose(aFunction);
            }
        };
    }
}
