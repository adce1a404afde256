/*
 * Full-screen dialog fragment that shows a single message string resource in a custom progress
 * layout. The newInstance factories store the message and the cancel flag in the arguments Bundle,
 * and onViewCreated and onActivityCreated read them back.
 */
package dk.alririo.common.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.weathernews.PortCaller.R;

public class TransparentInfoDialog extends DialogFragment {

    private static final String MESSAGE_KEY = "message";

    private static final String CANCELABLE_KEY = "cancelable";

    private TextView label;

    public static TransparentInfoDialog newInstance(int message) {

        TransparentInfoDialog dialog = new TransparentInfoDialog();

        Bundle args = new Bundle();
        args.putInt(MESSAGE_KEY, message);

        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Same as the one-argument factory, but lets the caller choose whether a back press or an
     * outside touch dismisses it.
     */
    public static TransparentInfoDialog newInstance(int message, boolean isCancelable) {

        TransparentInfoDialog dialog = new TransparentInfoDialog();

        Bundle args = new Bundle();
        args.putInt(MESSAGE_KEY, message);
        args.putBoolean(CANCELABLE_KEY, isCancelable);

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.custom_progress_dialog,
                container, false);


        // The label is looked up by an id from the library's resource class, not from this app's
        // R.
        label = (TextView) rootView.findViewById(dk.alririo.bmp.bicore.R.id.label1);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Falls back to empty_message when no message key is stored.
        label.setText(getString(getArguments().getInt(MESSAGE_KEY, dk.alririo.bmp.bicore.R.string.empty_message)));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The dialog exists by now, so its window can be stretched to fill the screen in both
        // directions.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        getDialog().getWindow().setAttributes(params);

        Bundle arguments = getArguments();
        // Cancelable defaults to false, both when the flag was never set, as with the one-argument
        // factory, and when there are no arguments.
        if (arguments != null) {
            setCancelable(arguments.getBoolean(CANCELABLE_KEY, false));
        } else {
            setCancelable(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // clean up
        label = null;
    }
}
