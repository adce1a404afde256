/*
 * Array adapter that shows each PortModel as a row with its port name and reuses row views through
 * a holder stored in the view tag. getView reuses a recycled view when it carries a holder;
 * otherwise it inflates a new row and tags it, then binds the item at that position.
 */
package dk.alririo.weathernews.portapp.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.models.PortModel;

public class AddPortsModelViewAdapter extends ArrayAdapter<PortModel> {


    public AddPortsModelViewAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // A recycled view without a tag is not reused but replaced with a freshly inflated row.
        if (convertView != null && convertView.getTag() != null)
        {

            holder = (ViewHolder) convertView.getTag();

        }
        else
        {
            holder = onCreateViewHolder(parent, getItemViewType(position));
            convertView = holder.mView;

        }

        onBindViewHolder(holder, position);

        return convertView;
    }

    private ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_add_ports_model, parent, false);

        final ViewHolder viewHolder = new ViewHolder(view);
        view.setTag(viewHolder);

        return viewHolder;
    }

    /**
     * Stores the bound item on the holder so row code can tell which port it shows; the click
     * listener is set again on every bind.
     */
    private void onBindViewHolder(ViewHolder holder, int position) {
        holder.mItem = getItem(position);
        holder.mTitleTextView.setText(getItem(position).getPortName());
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public class ViewHolder {
        public final View mView;
        public final TextView mTitleTextView;
        public final View mAddButton;
        public PortModel mItem;

        public ViewHolder(View view) {
            super();
            mView = view;
            mTitleTextView = (TextView) view.findViewById(R.id.titleTextView);
            mAddButton = view.findViewById(R.id.addButton);
        }
    }
}
