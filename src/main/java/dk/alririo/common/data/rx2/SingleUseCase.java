/*
 * Base for one-shot background tasks: a subclass supplies the blocking executeTask, which is
 * wrapped in a Single at construction, run on the IO scheduler, and delivered on the Android main
 * thread. Each execute call subscribes again, so the task runs once per call, not once per
 * instance.
 */
package dk.alririo.common.data.rx2;

import android.util.Log;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

public abstract class SingleUseCase<Result> {

    protected static final String TASK_TAG = "RxTask";

    private CompositeDisposable compositeDisposable;

    Single<Result> singleToExecute;

    protected SingleUseCase() {
        compositeDisposable = new CompositeDisposable();
        // Built here so execute works right after construction; buildUseCaseSingle also writes the
        // field itself.
        singleToExecute = buildUseCaseSingle();
    }

    protected abstract Result executeTask() throws Exception;

    protected Single<Result> buildUseCaseSingle() {
        // fromCallable defers the work until subscription, and an exception from executeTask
        // arrives as onError.
        singleToExecute = Single.fromCallable(new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                return executeTask();
            }
        });

        return singleToExecute;
    }

    public void execute(DisposableSingleObserver<Result> observer) {

        Log.d(TASK_TAG,"Executing: "+getClass().getSimpleName());

        singleToExecute
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

    }

    /**
     * Subscribes with no callbacks, so an error reaches RxJava's global error handler; keep the
     * returned Disposable to cancel the task.
     */
    public Disposable execute() {

        Log.d(TASK_TAG,"Executing: "+getClass().getSimpleName());

            return singleToExecute
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe();
    }

    public Single<Result> getSingleToExecute() {
        return singleToExecute;
    }
}
