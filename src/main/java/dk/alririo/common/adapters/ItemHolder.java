/*
 * Groups one image view and two text views, assigned and read by callers.
 */
package dk.alririo.common.adapters;

import android.widget.ImageView;
import android.widget.TextView;

class ItemHolder {

    public ImageView image1;
    public TextView label1;
    public TextView label2;
}
