/*
 * Exposes the support-library SimpleCursorAdapter, usable below API 11, through the same
 * ICursorAdapter interface, forwarding all constructor arguments unchanged.
 */
package dk.alririo.bmp.bicore.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;

public class LegacyCursorAdapter extends SimpleCursorAdapter implements ICursorAdapter
{
    public LegacyCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags)
    {
        super(context, layout, c, from, to, flags);
    }
}
