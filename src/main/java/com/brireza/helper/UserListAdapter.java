package com.brireza.helper;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brireza.R;
import com.brireza.session.UsageStats;

import java.util.List;

/**
 * Shows users in a list.
 *
 */
public class UserListAdapter extends ArrayAdapter<UsageStats> {

    public UserListAdapter(Context context, List<UsageStats> users) {
        super(context, R.layout.home_list_item_layout, users);
    }

    /**
     * (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so inflate only when no old row is handed in. The context must be an
        // Activity; any other context type fails this cast with a ClassCastException.
        if (convertView == null) {
            LayoutInflater myinflater = ((Activity) getContext()).getLayoutInflater();
            convertView = myinflater.inflate(R.layout.home_list_item_layout, parent, false);
        }
        UsageStats item = getItem(position);
        // Clear any recycled picture before loading this item's picture
        ImageView userPic = (ImageView) convertView.findViewById(R.id.user_picture);
        userPic.setImageDrawable(null);
        AppUtils.loadImage(item.pictureUrl, userPic);

        ((TextView) convertView.findViewById(R.id.user_name)).setText(item.name);


        TextView dtxt = (TextView) convertView.findViewById(R.id.user_details);

        dtxt.setText(item.details);
        // item.details must not be null, since it is read here without a check.
        if (!item.details.contains("\n")) {
            // single-line details use one line
            dtxt.setLines(1);
        } else {
            // multi-line details use all their lines, also in a row that showed one line before
            dtxt.setSingleLine(false);
        }

        // Visibility is set in both branches so a recycled row never keeps the previous user's
        // online marker.
        convertView.findViewById(R.id.online_image).setVisibility(item.online ? View.VISIBLE : View.GONE);

        return convertView;
    }

}
