/*
 * Shows a checkable list of countries and returns the chosen codes to the caller as an ArrayList
 * of strings in the "resultValue" extra. The caller passes the options as JSON text in
 * "options_list", each element an object whose first key is a code and whose value is a name,
 * along with the current selection in "selected_item" and a title. The code "AA" means all
 * countries: adding it clears the others, and adding any other code drops it. Save returns the
 * selection, while back and home cancel so the caller keeps its previous selection.
 */
package com.brireza.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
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
import com.brireza.helper.CrashLogger;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactFilterCountryActivity extends ProgressBaseActivity {
    /**
     * Rows appear in the order of the options array, after the optional "AA" row.
     */
    private ArrayList<CountryItem> countryItems;
    private ListView countryList;
    /**
     * Codes currently checked; the adapter reads it to draw check marks, and save returns it,
     * possibly empty.
     */
    private ArrayList<String> selectedCodes = new ArrayList<String>();
    /**
     * Set from "is_search"; it adds an "AA" row at the top whose tap returns immediately. The
     * contact filter screen does not set this extra.
     */
    private boolean searchMode = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_filter_country_layout);
        enableHomeUp();
        
        String title = getIntent().getExtras().getString("title", "");
        if (title != null)
            setActionBarTitle(title);
        
        try {
            // A missing or malformed selection is logged and leaves the list empty.
            JSONArray selected = new JSONArray(getIntent().getExtras().getString("selected_item"));
            selectedCodes = new ArrayList<String>();
            
            for (int i = 0; i < selected.length(); i++) {
                selectedCodes.add(selected.getString(i));
            }
        } catch (Exception e) {
            CrashLogger.logContactFilter(e);
        }
        
        // An empty, missing or unreadable incoming selection is shown as all countries.
        if (selectedCodes.size() == 0)
            selectAllCountries();
        
        countryItems = new ArrayList<CountryItem>();
        
        try {
            searchMode = getIntent().getExtras().getBoolean("is_search", false);
            JSONArray options = new JSONArray(getIntent().getExtras().getString("options_list"));
            
            if (searchMode)
                addCountry("AA", getString(R.string.all_countries), 0);
            
            // Each option object contributes only its first key; empty objects add no row.
            for (int i = 0; i < options.length(); i++) {
                JSONObject mapRaw = options.getJSONObject(i);
                Iterator<String> keyIter = mapRaw.keys();
                if (keyIter.hasNext()) {
                    String countryCode = keyIter.next();
                    addCountry(countryCode, mapRaw.getString(countryCode), i);
                }
            }
        } catch (JSONException e) {
            CrashLogger.logListing(e);
        }
        
        countryList = (ListView)findViewById(R.id.list_view);
        countryList.setAdapter(new CountryAdapter(this, countryItems));
        countryList.setOnItemClickListener(new CountryClickListener());
    }
    
    /**
     * Rows are appended, so list order follows the calls.
     */
    private void addCountry(String code, String title, int order) {
        CountryItem ci = new CountryItem();
        ci.name = title;
        ci.code = code;
        
        countryItems.add(ci);
    }
    
    // "AA" stands for all countries
    private void selectAllCountries() {
        selectedCodes.clear();
        selectedCodes.add("AA");
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.generic_save_menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and back discard edits by returning RESULT_CANCELED, which the caller ignores.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return true;
        }
        else if (item.getItemId() == R.id.save_btn) {
            returnSelection();
            return true;
        }
        
        return false;
    }
    
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }
    
    private class CountryItem {
        String name;
        String code;
    }
    
    private class CountryClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CountryItem ci = countryItems.get(position);
            
            // In search mode, "AA" ends the screen at once with only "AA" selected.
            if (searchMode && ci.code.equalsIgnoreCase("AA")) {
                selectedCodes.clear();
                selectedCodes.add(ci.code);
                returnSelection();
            }
            else {
                // Tapping a checked row unchecks it, which can leave nothing selected. With ["AA"]
                // selected, tapping "FR" gives ["FR"]; with ["DE","FR"], tapping "AA" gives
                // ["AA"].
                if (selectedCodes.contains(ci.code)) {
                    selectedCodes.remove(ci.code);
                }
                else {
                    if (ci.code.equalsIgnoreCase("AA"))
                        selectedCodes.clear();
                    else
                        selectedCodes.remove("AA");
                    
                    selectedCodes.add(ci.code);
                }
                
                ((CountryAdapter)countryList.getAdapter()).notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Each check mark depends on whether selectedCodes contains the row's code, so the list is
     * redrawn after every change.
     */
    private class CountryAdapter extends ArrayAdapter<CountryItem> {
        CountryAdapter(Context context, ArrayList<CountryItem> items) {
            super(context, R.layout.selection_list_item, items);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = ((Activity)this.getContext()).getLayoutInflater().inflate(R.layout.selection_list_item, parent, false);
            }
            
            CountryItem fi = getItem(position);
            TextView titleText = (TextView)convertView.findViewById(R.id.text);
            titleText.setText(fi.name);
            
            ImageView selectedIndecator = (ImageView)convertView.findViewById(R.id.selected_indecator);
            if (selectedCodes.contains(fi.code))
                selectedIndecator.setVisibility(View.VISIBLE);
            else
                selectedIndecator.setVisibility(View.INVISIBLE);
            
            return convertView;
        }
    }
    
    /**
     * The caller reads this extra back as an ArrayList of strings.
     */
    private void returnSelection() {
        Intent res = new Intent();
        res.putExtra("resultValue", selectedCodes);
        setResult(RESULT_OK, res);
        finish();
    }
    
    @Override
    public String getAuthUrl() {
        return "ContactFilterCountryActivity";
    }
}
