/*
 * List adapter that draws each NewsGroup as a BadgeWidget tile of fixed height, showing its title
 * and image.
 */
package dk.alririo.weathernews.portapp.fragments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.alririo.weathernews.portapp.models.NewsGroup;
import dk.alririo.weathernews.portapp.widgets.BadgeWidget;

class HomeGridAdapter extends ArrayAdapter<NewsGroup> {

    private final int tileHeight;

    public HomeGridAdapter(Context context, int resource, int tileHeight) {
        super(context, resource);
        this.tileHeight = tileHeight;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        final NewsGroup newsGroup = getItem(position);

        // New tiles get a MATCH_PARENT width and the tileHeight from the constructor; the holder
        // caches the icon and text1 views found inside BadgeWidget so recycled tiles skip those
        // lookups.
        if (convertView == null) {
            convertView = new BadgeWidget(getContext());
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tileHeight);
            convertView.setLayoutParams(params);

            final ItemHolder holder = new ItemHolder();
            convertView.setTag(holder);

            holder.imageView = (ImageView)convertView.findViewById(android.R.id.icon);
            holder.titleLabel = (TextView)convertView.findViewById(android.R.id.text1);

        }

        // Only tagged views are bound; every view this adapter creates is tagged, so a recycled
        // view without a tag would be returned unchanged.
        if(convertView.getTag() != null){
            final ItemHolder holder = (ItemHolder)convertView.getTag();

            holder.titleLabel.setText(newsGroup.getTitle());
            holder.imageView.setImageResource(newsGroup.getImageResource());
        }

        return convertView;
    }

    public class ItemHolder{

        public ImageView imageView;
        public LinearLayout imageContainer;
        public TextView titleLabel;
    }

}
