/*
 * Shows a single-choice list filled from one of three sources picked by the "selection_type"
 * extra, marks the row matching the caller's current value, and returns the pick to the caller.
 * loadItems fills the shared items list and selectedIndex, either at once (countries, options from
 * the intent) or through a city request whose reply arrives in onResult. setupAdapter then binds
 * the list and scrolls to the marked row. A row tap, the back key and the home button all end in
 * finishWithResult, which returns RESULT_OK with the marked item, or RESULT_CANCELED when no row
 * is marked.
 */
package com.brireza.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brireza.ActivitiesSuper.ProgressBaseActivity;
import com.brireza.R;
import com.brireza.api.Response;
import com.brireza.api.ResultStatus;
import com.brireza.account.ApiRequests;
import com.brireza.session.ListItem;
import com.brireza.helper.CrashLogger;
import com.brireza.helper.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectionListActivity extends ProgressBaseActivity {

	ListView listView;

	ArrayList<ListItem> items ;
	/**
	 * Position in items of the marked row; -1 means none, which finishWithResult turns into
	 * RESULT_CANCELED.
	 */
	private int selectedIndex = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout comes from getLayoutId, so a subclass in this package can override it to
		// supply another layout.
		setContentView(getLayoutId());
		enableHomeUp();

		// Extras are read without a null check, so this screen must be started with extras; a
		// missing title gives an empty string.
		String title = getIntent().getExtras().getString("title", "");
		if (title != null) {
			setActionBarTitle(title);
		}

		listView = (ListView) findViewById(R.id.list_view);

		// Must run after listView is assigned, because setupAdapter and scrollToSelection use it.
		loadItems();
	}

	int getLayoutId(){
		return R.layout.selection_list_layout;
	}

	// "100": countries from local data, "101": cities requested from the server, otherwise options passed in the intent
	void loadItems() {

		String selectionType = getIntent().getExtras().getString("selection_type", "");
		// A fresh list on each call; the city branch leaves it empty until onResult appends to it.
		items = new ArrayList<>();
		
		if (selectionType.equalsIgnoreCase("100")) {
			String country = getIntent().getExtras().getString("country");
			JSONArray countries = AppUtils.getCountries(this);
			try {
				for (int i = 0; i < countries.length(); i++) {
					JSONObject c = countries.getJSONObject(i);
					Iterator<String> keys = c.keys();
					// Each country object contributes only its first key, matched against the
					// "country" extra without regard to case.
					if (keys.hasNext()) {
						String k = keys.next();
						boolean isSelected = country != null && country.equalsIgnoreCase(k);
						if(isSelected){
							// items.size() before the add is the index the new item will take; if
							// the third country matches, selectedIndex becomes 2.
							selectedIndex = items.size();
						}
						items.add(new ListItem(k, c.getString(k),isSelected));
					}

				}
			} catch (Exception e) {
				// An exception ends the loop early, but setupAdapter below still runs and shows
				// the countries read so far.
				CrashLogger.logSearch(e);
			}

			setupAdapter();

		} else if (selectionType.equalsIgnoreCase("101")) {
			// No adapter is set here; the list stays empty until onResult handles the cities
			// reply.
			showProgress();
			ApiRequests.getCities(this, getIntent().getExtras().getString("country"));
		} else {
			String selectedItem = getIntent().getExtras().getString("selected_item");
			try {
				// With "is_search" false or absent, "options_list" is a JSON array of single-key
				// objects; otherwise it is one object whose every key becomes an option, in
				// iteration order.
				if (!getIntent().getExtras().getBoolean("is_search")) {
					JSONArray list = new JSONArray(getIntent().getExtras().getString("options_list"));
					for (int i = 0; i < list.length(); i++) {
						JSONObject j = list.getJSONObject(i);
						Iterator<String> keys = j.keys();
						if (keys.hasNext()) {
							String k = keys.next();
							// items.size() is passed as the new item's position, since array
							// entries without a key add nothing.
							addOption(k, j.getString(k), selectedItem, items.size());
						}

					}
				} else {
					JSONObject list = new JSONObject(getIntent().getExtras().getString("options_list"));
					Iterator<String> keys = list.keys();
					int i = 0;
					while (keys.hasNext()) {
						String k = keys.next();
						addOption(k, list.getString(k), selectedItem, i);
						i++;
					}
				}

				// Inside the try, so a parse failure of "options_list" logs and skips binding,
				// leaving the list without an adapter.
				setupAdapter();

			} catch (JSONException e) {
				CrashLogger.logSearch(e);
			}
		}
		
	}
	
	/**
	 * Matches the key case-insensitively against the caller's value; if several keys match, each
	 * is flagged selected but selectedIndex keeps the last one.
	 */
	void addOption(String key , String value, String selectedValue, int index){
		boolean isSelected = selectedValue != null && selectedValue.equalsIgnoreCase(key);
		if(isSelected){
			selectedIndex = index;
		}
		items.add(new ListItem(key, value,isSelected));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finishWithResult();
			return true;
		}

		// Returning false leaves other menu items to the rest of the framework's handling.
		return false;
	}

	@Override
	public void onBackPressed() {
		finishWithResult();
	}
	
	/**
	 * Both result keys come from the item at selectedIndex: its value goes under "resultKey" and
	 * its label under "resultValue".
	 */
	private void finishWithResult(){
		if(selectedIndex != -1){
			Intent data = new Intent();
			data.putExtra("resultKey", items.get(selectedIndex).value);
			data.putExtra("resultValue", items.get(selectedIndex).label);
			setResult(Activity.RESULT_OK, data);
		}else{
			Intent data = new Intent();
			setResult(Activity.RESULT_CANCELED, data);
		}
		// Calls the inherited back handling, not this class's onBackPressed, which would call
		// finishWithResult again and loop.
		super.onBackPressed();
	}


	void setupAdapter() {
		// The adapter wraps the same items list, so the selected flags changed later are the ones
		// it reads when drawing.
		SelectionAdapter adapter = new SelectionAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener());
		
		scrollToSelection();
	}
	
	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Clears the old flag before moving the mark; no redraw follows because
			// finishWithResult closes the screen at once.
			if(selectedIndex != -1){
				items.get(selectedIndex).selected = false;
			}
			selectedIndex = position;
			items.get(position).selected = true;
			
			finishWithResult();
			
		}

	}

	private class SelectionAdapter extends ArrayAdapter<ListItem> {

		SelectionAdapter(Context c, ArrayList<ListItem> list) {
			super(c, R.layout.selection_list_item, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflates a row only when no recycled view is offered; a recycled row is refilled
				// below.
				convertView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.selection_list_item,
						parent, false);
			}

			ListItem profile = getItem(position);

			TextView itemText = (TextView) convertView.findViewById(R.id.text);
			itemText.setText(profile.label);
			
			ImageView selectedIndecator = (ImageView) convertView.findViewById(R.id.selected_indecator);
			if(profile.selected){
				selectedIndecator.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE rather than GONE keeps the indicator's space, so labels stay aligned
				// whether or not a row is marked.
				selectedIndecator.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

	}


	@Override
	public void onResult(Response response, JSONObject data) {
		hideProgress();
		if (response.status == ResultStatus.SUCCESS) {

			String city = getIntent().getExtras().getString("city");
			
			try {
				JSONArray cities = data.getJSONArray("cities");
				for (int i = 0; i < cities.length(); i++) {
					JSONObject c = cities.getJSONObject(i);
					String cityId = c.getString("id");
					boolean isSelected = city != null && city.equalsIgnoreCase(cityId);
					if(isSelected){
						// i equals the item's position because items is still empty when the city
						// reply arrives.
						selectedIndex = i;
					}
					items.add(new ListItem(cityId, c.getString("name"),isSelected));
				}

				setupAdapter();
			} catch (JSONException e) {
				// A JSONException skips setupAdapter, so none of the cities parsed so far are
				// shown.
				CrashLogger.logSearch(e);
			}
		}
	}
	
	private void scrollToSelection(){
		// Posted to the list's queue so the scroll runs after the new adapter is in place;
		// selectedIndex is read when the task runs.
		listView.post(new Runnable() {
		    @Override
		    public void run() {
		    	if(selectedIndex != -1){
		    		listView.setSelection(selectedIndex);	
		    	}
		    }
		});
	}

	@Override
	public String getAuthUrl() {
		return "SelectionListActivity";
	}
}
