package dk.alririo.bmp.bicore.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract class to provide a method to implement a list adapter that can handle the special case
 * where items are added asynchronously and the adapter has not been initialized
 */
public abstract class AbstractListAdapter<D> extends BaseAdapter
{
    protected List<D> data;

    /**
     * Guards the contents of data; the list reference itself is created under the adapter monitor
     * in setData.
     */
    private final Object mLock = new Object();

    /**
     * Holder for the views to be bound in an item view
     */
    public static final class ItemHolder
    {
        // UI elements
        public TextView label1;
        public TextView label2;
        public ImageView imageField;
        public ImageView imageField2;
        public ImageView imageButton;
        public int position = 0;
    }

    public void clearData()
    {
        synchronized(mLock)
        {
            if(data != null)
            {
                data.clear();
            }
        }

        notifyDataSetChanged();
    }

    public synchronized void setData(List<D> d)
    {
        if(data == null)
        {
            // Created lazily so items set before the adapter is otherwise initialized are not
            // lost.
            data = new ArrayList<D>();
        }

        synchronized(mLock)
        {
            data.clear();
            // Copies the given elements into the adapter's own list; a null argument throws here.
            data.addAll(d);
        }

        notifyDataSetChanged();
    }

    /**
     * @return the number of items in the list
     */
    @Override
    public int getCount()
    {
        synchronized(mLock)
        {
           return data != null ? data.size() : 0; 
        }
    }

    /**
     * @param position
     * @return the object at the position item
     */
    @Override
    public D getItem(int position)
    {
        synchronized(mLock)
        {
            // Out of range positions still throw from the list once data exists.
            return data != null ? data.get(position) : null;
        }
    }

    /**
     * @return the data completely
     */
    public List<D> getData()
    {
        synchronized(mLock)
        {
            // Returns the live list, not a copy, so changes by the caller bypass the lock.
            return data;
        }
    }

    /**
     * @param position
     * @return the id of the item
     */
    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids are not stable when items move.
        return position;
    }

    /**
     * Base implementation returns no view; subclasses provide the item views
     *
     * @param position of the view to get in the list
     * @param convertView a view that may be reused
     * @param parent the parent view of the returned view
     * @return null
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return null;
    }
}
