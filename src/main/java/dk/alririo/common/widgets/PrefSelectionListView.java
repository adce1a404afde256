/*
 * SelectionListView whose rows are inflated from a settable layout; each row shows a text label
 * and, on selected rows, a check icon. The base constructor calls createAdapter, which here
 * returns PrefDataAdapter. Its getView replaces the base row building: it picks the label text by
 * the item's type and colors the label itself, not the whole row, by selection state.
 */
package dk.alririo.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weathernews.PortCaller.R;

import dk.alririo.bmp.bicatalog.models.AbstractBmpModel;
import dk.alririo.weathernews.portapp.ApplicationController;
import dk.alririo.weathernews.portapp.models.IBmpModelLocalization;
import dk.alririo.weathernews.portapp.models.PortModel;

public final class PrefSelectionListView<D> extends SelectionListView<D> {

    /**
     * Read in getView only when a row is inflated. The layout must contain a TextView with id
     * text1 and an ImageView with id icon.
     */
    private int rowLayout = R.layout.preference_row_layout;

    public PrefSelectionListView(Context context) {
        super(context);
    }

    public PrefSelectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrefSelectionListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected DataAdapter createAdapter() {
        // Runs inside the base constructor, before this class's field initializers; the adapter
        // reads rowLayout only later, in getView.
        return new PrefDataAdapter(getContext(), android.R.layout.simple_list_item_1);
    }

    public void setRowLayout(int rowLayout) {
        this.rowLayout = rowLayout;
        // Recycled rows keep the layout they were inflated with; only rows inflated after this
        // call use the new value.
        invalidate();
    }

    protected class PrefDataAdapter extends DataAdapter {
        private final String locale = ApplicationController.getInstance().getLanguage();

        private PrefDataAdapter(Context context, int resourceId) {
            // imageProvider is still null at this point, and the rows built in this subclass never
            // consult it.
            super(context, resourceId, imageProvider);
        }

        @Override
        public View getView(final int position, View row, ViewGroup parent) {
            final Object e = getItem(position);
            if (row == null) {
                row = inflater.inflate(rowLayout, parent, false);
                ItemHolder holder = new ItemHolder();
                row.setTag(holder);
                holder.titleLabel = (TextView) row.findViewById(android.R.id.text1);
                holder.imageView = (ImageView) row.findViewById(android.R.id.icon);
            }
            if (row.getTag() != null) {
                final ItemHolder holder = (ItemHolder) row.getTag();
                // A localized name wins when an item implements both interfaces; an item of none
                // of these types gets no text set.
                if(e instanceof IBmpModelLocalization) {
                    holder.titleLabel.setText(((IBmpModelLocalization)e).getName(locale));
                } else if(e instanceof  AbstractBmpModel) {
                    holder.titleLabel.setText(((AbstractBmpModel)e).getName());
                } else if(e instanceof PortModel) {
                    holder.titleLabel.setText(((PortModel)e).getPortName());
                }

                // The label is passed as both the row and the text view, so the selection
                // background is painted on the label only.
                applySelectionBackground(position, holder.titleLabel, holder.titleLabel);

                if (isSelected(position)) {
                    holder.imageView.setImageResource(R.drawable.button_yes);
                } else {
                    holder.imageView.setImageDrawable(null);
                }
            }
            return row;
        }
    }
}
