package com.mellelix.co.api;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * The retryWhen function of the requests: after each error it waits delayMillis and subscribes
 * again, up to maxRetries times; the error after the last retry goes on to the subscriber.
 */
public class RetryPolicy implements Function<Observable<? extends Throwable>, ObservableSource<?>> {
    private final int maxRetries;
    private final int delayMillis;

    public RetryPolicy(int maxRetries, int delayMillis) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
    }

    @Override
    public ObservableSource<?> apply(Observable<? extends Throwable> errors) {
        // One counter per apply call, held in an array so the inner function can raise it.
        final int[] retries = {0};
        return errors.flatMap(new Function<Throwable, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Throwable throwable) {
                // With maxRetries 2, the first two errors each resubscribe after the delay and the
                // third goes to the subscriber.
                if (++retries[0] <= maxRetries) {
                    return Observable.timer(delayMillis, TimeUnit.MILLISECONDS);
                }
                return Observable.error(throwable);
            }
        });
    }
}
