package futures;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Turns Guava futures (WorkManager operations, ListenableWorker results) into Rx sources. The
 * outcome is read on the given executor once the future is done; disposing the source cancels the
 * future.
 */
public final class FutureAdapters {
    private FutureAdapters() {
    }

    /**
     * Emits the future's value, or its failure's cause. A null value fails the Single.
     */
    public static Single fromListenable(ListenableFuture future, Executor executor) {
        return Single.create(emitter -> {
            emitter.setCancellable(() -> future.cancel(false));
            future.addListener(() -> {
                try {
                    emitter.onSuccess(Futures.getDone(future));
                } catch (ExecutionException e) {
                    emitter.tryOnError(e.getCause());
                } catch (RuntimeException e) {
                    emitter.tryOnError(e);
                }
            }, executor);
        });
    }

    /**
     * Completes when the future succeeds, whatever its value, and fails with its failure's cause.
     */
    public static Completable fromOperation(ListenableFuture future, Executor executor) {
        return Completable.create(emitter -> {
            emitter.setCancellable(() -> future.cancel(false));
            future.addListener(() -> {
                try {
                    Futures.getDone(future);
                    emitter.onComplete();
                } catch (ExecutionException e) {
                    emitter.tryOnError(e.getCause());
                } catch (RuntimeException e) {
                    emitter.tryOnError(e);
                }
            }, executor);
        });
    }
}
