/*
 * Builds the dialog from its argument bundle, which holds the port list and a vertical offset in
 * pixels. It lists each port by name and by "region, country", and in onStart places its window at
 * full width just below that offset. Every tap first reports to the listener given through
 * setDialogListener, if there is one, and then dismisses the dialog. Back or a tap outside reaches
 * the listener through onCancel. Until a listener is set, taps only close the dialog.
 */
package dk.alririo.weathernews.portapp.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import dk.alririo.common.dialogs.AbstractDialogFragment;
import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.models.PortModel;

import java.util.ArrayList;

/**
 * Drops down below the action bar with the user's ports. A tapped port is handed to onSave, the
 * add button to onAdd (the add ports screen); back or a tap outside is onCancel.
 */
public class SelectPortZoneDialog extends AbstractDialogFragment {

    private static final String ACTION_BAR_HEIGHT_KEY = "actionBarHeight";
    private static final String PORT_MODELS_KEY = "portModels";

    /**
     * Kept with the subtype so onAdd can be called; the base class is given the same object. Null
     * until setDialogListener runs, which is why each callback checks it.
     */
    private DialogListener dialogListener;

    public interface DialogListener extends AbstractDialogFragment.DialogListener {

        void onAdd();
    }

    /**
     * @param actionBarHeight offset in px from the top of the screen, the dialog shows below it
     * @param portModels      the ports to choose from
     */
    public static SelectPortZoneDialog newInstance(float actionBarHeight, ArrayList<PortModel> portModels) {
        SelectPortZoneDialog dialog = new SelectPortZoneDialog();
        Bundle args = new Bundle();
        args.putFloat(ACTION_BAR_HEIGHT_KEY, actionBarHeight);
        // The list travels in the arguments as a Serializable, so its ports must be serializable
        // when the bundle is saved.
        args.putSerializable(PORT_MODELS_KEY, portModels);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select_port_zone, container, false);
        // A missing list becomes an empty one, so the adapter always gets a list and the dialog
        // shows only the add button.
        ArrayList<PortModel> portModels = (ArrayList<PortModel>) getArguments().getSerializable(PORT_MODELS_KEY);
        if (portModels == null) {
            portModels = new ArrayList<>();
        }
        ListView listView = (ListView) view.findViewById(R.id.portList);
        // The adapter fills text1 with each item's toString; the getView override below then
        // replaces both texts.
        listView.setAdapter(new ArrayAdapter<PortModel>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, portModels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or reuses the two-line row and sets text1, which is
                // overwritten on the next lines.
                View row = super.getView(position, convertView, parent);
                PortModel port = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(port.getPortName());
                ((TextView) row.findViewById(android.R.id.text2)).setText(port.getRegion() + ", " + port.getCountry());
                return row;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dialogListener != null) {
                    // The tapped item arrives as an Object from the adapter; it is the PortModel
                    // in that row.
                    dialogListener.onSave(SelectPortZoneDialog.this, parent.getItemAtPosition(position));
                }
                // The dialog is dismissed whether or not a listener was told.
                dismiss();
            }
        });
        view.findViewById(R.id.addPortButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogListener != null) {
                    dialogListener.onAdd();
                }
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // full width, at the top of the screen just below the action bar
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        // The float offset is cut to whole pixels, e.g. 168.7 becomes 168.
        params.y = (int) getArguments().getFloat(ACTION_BAR_HEIGHT_KEY);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Reached only on cancel (back or outside tap), not when dismiss() follows a tap in the
        // list or on the add button.
        if (dialogListener != null) {
            dialogListener.onCancel(this);
        }
    }

    public void setDialogListener(DialogListener dialogListener) {
        // Both the base class and this subtype keep the same listener.
        super.setDialogListener(dialogListener);
        this.dialogListener = dialogListener;
    }
}
