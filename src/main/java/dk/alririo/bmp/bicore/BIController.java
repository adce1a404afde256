package dk.alririo.bmp.bicore;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * Operations a fragment or dialog asks its activity to carry out, and the registration of the
 * action takers the activity reports back to.
 */
public interface BIController {

    /**
     * hash names the operation the activity should run. Every overload takes it first and differs
     * only in its payload.
     */
    void acceptOperationWithLongParams(int hash, long... identifierLongs);

    void acceptOperation(int hash, ArrayList<Parcelable> results, String identifier);

    void acceptOperation(int hash, Parcelable result, String identifier);

    void acceptOperation(int hash, ArrayList<Parcelable> results);

    void acceptOperation(int hash, Parcelable result);

    void acceptOperation(int hash);

    void acceptOperation(int hash, int... arg1);

    void acceptOperation(int hash, String... arg1);

    void acceptOperation(int hash, Fragment fragment);

    void acceptOperation(int hash, Parcelable... arg1);

    void acceptOperation(int hash, int arg1);

    void acceptOperation(int hash, Bundle bundle);

    void acceptOperation(int hash, BIActionTaker delegate);

    /**
     * A registered taker gets the activity's actions until it is unregistered with the same
     * instance.
     */
    void registerActionTaker(BIActionTaker delegate);

    void unregisterActionTaker(BIActionTaker delegate);

    boolean isInBackground();
}
