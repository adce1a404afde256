/*
 * Observer for an Observable that ignores items and completion and only logs errors, for callers
 * that need no handlers.
 */
package dk.alririo.common.data.rx2;

import android.util.Log;

import io.reactivex.observers.DisposableObserver;

public class DefaultSubscriber<T> extends DisposableObserver<T> {

    @Override
    public void onError(Throwable e) {
        // A null error or a null message falls back to the runtime class name as the log tag.
        if(e != null && e.getMessage() != null) {
            Log.e("DefaultSubscriber",e.getMessage());
        } else {
            Log.e(getClass().getName()," something wrong happened and we have no message");
        }
    }

    @Override
    public void onComplete() {
        // do nothing
    }

    @Override
    public void onNext(T t) {
        // do nothing
    }
}
