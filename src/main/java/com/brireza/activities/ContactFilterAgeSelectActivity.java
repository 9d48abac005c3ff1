/*
 * Lets the user pick one age bound, either "any" or 0 to 50, and returns it to the caller as the
 * int extra "resultValue". The caller's current value arrives as "selected_item" and is checked in
 * the list; "mode" 0 or 1 only chooses the title. A tap, back and home all end through
 * finishWithResult, so leaving without a tap returns the incoming value unchanged when one was
 * given.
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

import java.util.ArrayList;

public class ContactFilterAgeSelectActivity extends ProgressBaseActivity {
    /**
     * -2 means no value is known; -1 is "any" and 0 to 50 are ages.
     */
    private int selectedAge = -2;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selection_list_layout);
        enableHomeUp();
        
        // Without "selected_item" the value stays -2, so leaving without a tap cancels.
        selectedAge = getIntent().getExtras().getInt("selected_item", -2);
        if (getIntent().getExtras().getInt("mode") == 0)
            setActionBarTitle(getString(R.string.contactfilter_younger));
        else
            setActionBarTitle(getString(R.string.contactfilter_older));
        
        ArrayList<AgeOption> items = new ArrayList<AgeOption>();
        
        AgeOption anyOption = new AgeOption(getString(R.string.any_txt), false);
        // "Any" is checked when the incoming value is -1.
        anyOption.selected = (selectedAge == -1);
        items.add(anyOption);
        
        // Rows 1 to 51 are labelled 0 to 50, so each row's index is its age plus one.
        for (int i = 0; i <= 50; i++) {
            AgeOption option = new AgeOption(i + "", false);
            option.selected = (selectedAge == i);
            items.add(option);
        }
        
        ListView optionList = (ListView)findViewById(R.id.list_view);
        optionList.setAdapter(new AgeAdapter(this, items));
        optionList.setOnItemClickListener(new AgeClickListener());
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home acts like back and returns the current value instead of cancelling.
            finishWithResult();
            return true;
        }
        
        return false;
    }
    
    @Override
    public void onBackPressed() {
        finishWithResult();
    }
    
    /**
     * Returns RESULT_OK with the value whenever it is known, and cancels only when it is still -2.
     */
    private void finishWithResult() {
        if (selectedAge != -2) {
            Intent res = new Intent();
            res.putExtra("resultValue", selectedAge);
            setResult(RESULT_OK, res);
        }
        else
            setResult(RESULT_CANCELED, new Intent());
        
        finish();
    }
    
    private class AgeOption {
        String label;
        boolean selected = false;
        
        AgeOption(String label, boolean selected) {
            this.label = label;
            this.selected = selected;
        }
    }
    
    /**
     * Check marks come from flags set once in onCreate; taps do not update them because a tap
     * closes the screen.
     */
    private class AgeAdapter extends ArrayAdapter<AgeOption> {
        AgeAdapter(Context context, ArrayList<AgeOption> items) {
            super(context, R.layout.selection_list_item, items);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = ((Activity)this.getContext()).getLayoutInflater().inflate(R.layout.selection_list_item, parent, false);
            }
            
            AgeOption opt = getItem(position);
            TextView titleText = (TextView)convertView.findViewById(R.id.text);
            titleText.setText(opt.label);
            
            ImageView selectedIndecator = (ImageView)convertView.findViewById(R.id.selected_indecator);
            if (opt.selected) {
                selectedIndecator.setVisibility(View.VISIBLE);
            }else {
                selectedIndecator.setVisibility(View.INVISIBLE);
            }
            
            return convertView;
        }
    }
    
    private class AgeClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // the first row is "any", which maps to -1
            selectedAge = position - 1;
            
            // For example, row 31 gives age 30, and the screen closes at once with that value.
            finishWithResult();
        }
    }
    
    @Override
    public String getAuthUrl() {
        return "ContactFilterAgeSelectActivity";
    }
}
