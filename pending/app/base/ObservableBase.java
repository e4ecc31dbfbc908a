/*
 * Abstract Observable whose asPublisher wraps it in a PublisherSource and passes that through
 * RxJavaPlugins.onAssembleObservable; if the instance is a SourceHolder, its inner source is first
 * wrapped in SafeSource and passed through onAssembleSource.
 */
package app.base;

import operators.PublisherSource;
import operators.SafeSource;
import operators.SourceHolder;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.Observable;

import functions.Observer;

public abstract class ObservableBase extends Observable {
    public abstract void subscribe(Observer observer);

    private ObservableBase wrapSource() {
        if (this instanceof SourceHolder) {
            return RxJavaPlugins.onAssembleSource(new SafeSource(((SourceHolder) this).getSource()));
        } else {
            return this;
        }
    }

    public Observable asPublisher() {
        return RxJavaPlugins.onAssembleObservable(new PublisherSource(wrapSource()));
    }
}
