package util;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.TimeUnit;

/**
 * Windows over a stream that close on whichever comes first: the timeout since the window opened,
 * or an emission of the boundary. The next window opens right after.
 */
public final class RxWindows {

    private RxWindows() {
    }

    public static <T> Observable<Observable<T>> windowUntil(ObservableSource<T> source, long timeout,
            TimeUnit unit, ObservableSource<?> boundary) {
        return Observable.wrap(source).window(
                () -> Observable.timer(timeout, unit).map(tick -> (Object) tick)
                        .mergeWith(Observable.wrap(boundary).map(item -> (Object) item))
                        .take(1));
    }
}
