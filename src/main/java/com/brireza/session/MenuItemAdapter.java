/*
 * Fills rows of the my_profile_list_item layout from a list of MenuItem2 entries. A recycled row
 * view is reused when one is offered, and each row's text is set. The icon is shown only for a
 * positive resource id.
 */
package com.brireza.session;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brireza.R;

import java.util.List;

public class MenuItemAdapter extends ArrayAdapter<MenuItem2> {

	public MenuItemAdapter(Context context, List<MenuItem2> objects) {
		super(context, R.layout.my_profile_list_item, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {

			// The context must be an Activity, or this cast throws ClassCastException.
			view = ((Activity) getContext()).getLayoutInflater().inflate(
					R.layout.my_profile_list_item, parent, false);
		} else {
			view = convertView;
		}

		MenuItem2 item = getItem(position);
		TextView text = (TextView) view.findViewById(R.id.text_view);
		text.setText(item.text);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		// Setting resource 0 clears any icon left on a recycled row, so a reused view never shows
		// the previous item's icon.
		if(item.iconResId > 0) {
			icon.setImageResource(item.iconResId);
		} else {
			icon.setImageResource(0);
		}

		return view;
	}
}
