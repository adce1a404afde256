/*
 * Observer for a Single that ignores success and only logs the error, so callers can subscribe
 * without writing handlers.
 */
package dk.alririo.common.data.rx2;

import android.support.annotation.NonNull;
import android.util.Log;

import io.reactivex.observers.DisposableSingleObserver;

public class DefaultSingleSubscriber<T> extends DisposableSingleObserver<T> {

    @Override
    public void onSuccess(T t) {
        // do nothing
    }

    @Override
    public void onError(@NonNull Throwable e) {
        // Without a message, the runtime class name becomes the log tag instead.
        if(e.getMessage() != null) {
            Log.e("DefaultSingleSubscriber",e.getMessage());
        } else {
            Log.e(getClass().getName()," something wrong happened and we have no message");
        }
    }
}
