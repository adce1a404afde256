/*
 * Exposes the framework SimpleCursorAdapter through ICursorAdapter, forwarding every constructor
 * argument unchanged.
 */
package dk.alririo.bmp.bicore.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

public class HoneyCombCursorAdapter extends SimpleCursorAdapter implements ICursorAdapter
{
    /**
     * The framework constructor taking flags exists only from API 11, so the NewApi lint warning
     * is silenced.
     */
    @SuppressLint("NewApi")
    public HoneyCombCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags)
    {
        super(context, layout, c, from, to, flags);
    }
}
