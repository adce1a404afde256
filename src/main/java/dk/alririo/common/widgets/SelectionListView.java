/*
 * GridView whose items are selected by tapping. The selection lives in its adapter as a
 * SparseBooleanArray keyed by position, not by item. setData fills the adapter and sets a
 * selection limit, either unlimited or single choice. Each tap runs toggleSelection and reports
 * the resulting state to the optional change listener. Subclasses change how rows are drawn by
 * overriding createAdapter, which the constructors call. setExpanded makes the grid measure to its
 * full content height instead of scrolling.
 */
package dk.alririo.common.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weathernews.PortCaller.R;

import dk.alririo.bmp.bicatalog.models.AbstractBmpModel;
import dk.alririo.weathernews.portapp.ApplicationController;
import dk.alririo.weathernews.portapp.models.IBmpModelLocalization;
import dk.alririo.weathernews.portapp.widgets.CustomImageButton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SelectionListView<D> extends GridView {

    public interface OnChangeEventListener<D> {

        void onChangeEvent(SelectionListView<D> listView, int position, boolean value);

    }

    public interface ImageProvider {

        int getDrawable(Object item);

    }

    /**
     * Package-visible so subclass adapters can reach it. DataAdapter.getView reads it on each
     * call, so a provider set after construction still applies on the next redraw.
     */
    ImageProvider imageProvider;
    private OnChangeEventListener mListener;

    /**
     * Created once in init; the data and selection methods below all delegate to it.
     */
    private DataAdapter listAdapter;
    private boolean expanded = false;

    public SelectionListView(Context context) {
        super(context);
        init();
    }

    public SelectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SelectionListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getAdapter() is cast to DataAdapter, so any adapter later set on this view from
                // outside must be a DataAdapter.
                DataAdapter adapter = (DataAdapter) getAdapter();
                boolean selected = adapter.toggleSelection(position);
                if (mListener != null) {
                    mListener.onChangeEvent(SelectionListView.this, position, selected);
                }
            }
        });
        if (listAdapter == null) {
            // Called from the constructor, before a subclass's own field initializers have run, so
            // overrides must not depend on those fields while the adapter is being created.
            listAdapter = createAdapter();
        }
        setAdapter(listAdapter);
    }

    public void setImageProvider(ImageProvider imageProvider) {
        this.imageProvider = imageProvider;
    }

    DataAdapter createAdapter() {
        // imageProvider is still null when this is called from init. DataAdapter does not store
        // the provider argument and reads the field instead.
        return new DataAdapter(getContext(), android.R.layout.simple_list_item_1, imageProvider);
    }

    public void setData(List<D> data, boolean multiselect) {
        // -1 means no limit and 1 means single choice, as interpreted by toggleSelection.
        setData(data, multiselect ? -1 : 1);
    }

    private void setData(List<D> data, int selectionLimit) {
        listAdapter.setMaxSelection(selectionLimit);
        // data is nulled before clear() so that getCount, which is based on data, reports 0 while
        // the adapter empties; addAll then stores the new list. Selected positions are not reset
        // here, so they keep the same indexes in the new data.
        listAdapter.data = null;
        listAdapter.clear();
        if (data != null) {
            listAdapter.addAll(data);
        }
    }

    public List<D> getSelection() {
        return listAdapter.getSelection();
    }

    public D getSingleSelection() {
        List<D> singleSelection = listAdapter.getSelection();
        // Returns the selected item with the lowest position, or null when nothing is selected.
        return singleSelection == null || singleSelection.isEmpty() ? null : singleSelection.get(0);
    }

    public Collection<? extends D> getData() {
        return listAdapter.getData();
    }

    public D getItem(int index) {
        return listAdapter.getItem(index);
    }

    public boolean isSelected(int index) {
        return listAdapter.isSelected(index);
    }

    public void setSelection(Collection<D> selection) {
        listAdapter.setSelection(selection);
    }

    public void setSelection(D selection) {
        listAdapter.setSelection(selection);
    }

    public void setOnChangeEventListener(OnChangeEventListener listener) {
        this.mListener = listener;
    }

    private boolean isExpanded() {
        return expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isExpanded()) {
            // Calculate entire height by providing a very large height hint.
            // View.MEASURED_SIZE_MASK represents the largest height possible.
            int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK,
                    MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);

            // With the very large AT_MOST hint the grid measures every row. Writing that height
            // into the layout params keeps it on later layouts, so the grid shows all rows instead
            // of scrolling.
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setExpanded(boolean expanded) {
        // Only stores the flag; it takes effect on the next measure pass.
        this.expanded = expanded;
    }

    protected class DataAdapter extends ArrayAdapter<D> {

        private final String locale = ApplicationController.getInstance().getLanguage();
        final LayoutInflater inflater;

        /**
         * Holds only true entries, because deselection deletes the key; size() therefore equals
         * the number of selected positions.
         */
        private SparseBooleanArray mSelectedItemsIds;
        /**
         * The collection last passed to addAll. getCount counts this collection, while getItem
         * reads ArrayAdapter's own list.
         */
        Collection<? extends D> data;
        private int maxSelection = -1;

        DataAdapter(Context context, int resource, ImageProvider provider) {
            super(context, resource);
            this.inflater = LayoutInflater.from(context);
            mSelectedItemsIds = new SparseBooleanArray();
        }

        @Override
        public void addAll(Collection<? extends D> collection) {
            data = collection;
            super.addAll(collection);
        }

        public Collection<? extends D> getData() {
            return data;
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        public void setMaxSelection(int maxSelection) {
            this.maxSelection = maxSelection;
        }

        /**
         * Returns the state after the click. With maxSelection 3 and three positions selected,
         * tapping a fourth changes nothing and returns false, while tapping a selected one
         * deselects it. In single mode, tapping the selected item keeps it selected.
         */
        public boolean toggleSelection(int position) {
            final boolean current = mSelectedItemsIds.get(position);
            if (maxSelection == -1) {
                selectView(position, !current);
            } else if (maxSelection == 1) {
                selectSingleView(position);
            } else if (current || mSelectedItemsIds.size() < maxSelection) {
                selectView(position, !current);
            }
            return mSelectedItemsIds.get(position);
        }

        public void removeSelection() {
            // A new array replaces the old one, so an array obtained earlier from getSelectedIds
            // no longer tracks this adapter.
            mSelectedItemsIds = new SparseBooleanArray();
            notifyDataSetChanged();
        }

        public void selectView(int position, boolean value) {
            if (value) {
                mSelectedItemsIds.put(position, true);
            } else {
                // Uses delete rather than put(false) so that size() stays equal to the selected
                // count used by the limit check.
                mSelectedItemsIds.delete(position);
            }
            notifyDataSetChanged();
        }

        public void selectSingleView(int position) {
            mSelectedItemsIds.clear();
            mSelectedItemsIds.put(position, true);
            notifyDataSetChanged();
        }

        public int getSelectedCount() {
            return mSelectedItemsIds.size();
        }

        public SparseBooleanArray getSelectedIds() {
            // Returns the adapter's own array, so changes made by the caller alter the selection
            // directly.
            return mSelectedItemsIds;
        }

        public class ItemHolder {
            public ImageView imageView;
            public TextView titleLabel;
            public LinearLayout imageContainer;
        }

        @Override
        public View getView(final int position, View row, ViewGroup parent) {
            final Object e = getItem(position);
            ItemHolder holder;
            if (row == null) {
                // New rows are CustomImageButton views, and the holder's views are looked up
                // inside them by the text1 and icon ids.
                row = new CustomImageButton(getContext());
                holder = new ItemHolder();
                row.setTag(holder);
                holder.imageView = (ImageView) row.findViewById(android.R.id.icon);
                holder.titleLabel = (TextView) row.findViewById(android.R.id.text1);
            } else {
                holder = null;
            }
            if (row.getTag() != null) {
                holder = (ItemHolder) row.getTag();
                // A localized name takes priority when an item implements both types.
                if(e instanceof IBmpModelLocalization) {
                    holder.titleLabel.setText(((IBmpModelLocalization)e).getName(locale));
                } else if(e instanceof  AbstractBmpModel) {
                    holder.titleLabel.setText(((AbstractBmpModel)e).getName());
                }

                if (imageProvider != null) {
                    holder.imageView.setImageResource(imageProvider.getDrawable(e));
                }
            }
            applySelectionBackground(position, row, holder.titleLabel);
            return row;
        }

        void applySelectionBackground(int position, View row, TextView textLabel) {
            // Selected rows get the main color with white text; unselected rows get white with
            // black text.
            if (isSelected(position)) {
                row.setBackgroundColor(getContext().getResources().getColor(R.color.mainColor));
                textLabel.setTextColor(Color.WHITE);
            } else {
                row.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                textLabel.setTextColor(Color.BLACK);
            }
        }

        boolean isSelected(int position) {
            return mSelectedItemsIds.get(position);
        }

        public List<D> getSelection() {
            // Collects items in position order into a new list on each call, so the result is
            // empty, never null, when nothing is selected.
            List<D> ids = new ArrayList<>();
            for (int i = 0; i < getCount(); i++) {
                if (isSelected(i)) {
                    ids.add(getItem(i));
                }
            }
            return ids;
        }

        public void setSelection(Collection<D> selectedItems) {
            // Clears everything first, so null or an empty collection deselects all. Matching uses
            // contains, and so the items' equals, and each match triggers its own redraw.
            removeSelection();
            if (selectedItems == null) {
                return;
            }
            for (int i = 0; i < getCount(); i++) {
                if (selectedItems.contains(getItem(i))) {
                    selectView(i, true);
                }
            }
        }

        public void setSelection(D selection) {
            // Unlike the collection version, null returns without clearing the current selection.
            if (selection == null) {
                return;
            }
            for (int i = 0; i < getCount(); i++) {
                // Every equal item calls selectSingleView, so if the items at positions 2 and 5
                // both equal the argument, only 5 ends up selected.
                if (selection.equals(getItem(i))) {
                    selectSingleView(i);
                }
            }
        }
    }
}
