package dk.alririo.bmp.bicore;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Receives the actions an activity takes, with or without data.
 */
public interface BIActionTaker {

    /**
     * The action code is shared by activity and taker. The overloads differ only in the data
     * attached.
     */
    void performAction(int action);

    void performAction(int action, ArrayList<?> data);

    void performAction(int action, Bundle data);

    void performAction(int action, Parcelable data);
}
