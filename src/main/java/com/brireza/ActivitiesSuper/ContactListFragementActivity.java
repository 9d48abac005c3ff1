/*
 * Abstract screen that shows a contact list supplied by its subclass. onCreate sets the layout and
 * the up arrow, puts the subclass's fragment into the container, and takes the title from
 * getScreenTitle. The home button acts as back.
 */
package com.brireza.ActivitiesSuper;

import android.os.Bundle;
import android.view.MenuItem;

import com.brireza.R;
import com.brireza.fragments.ContactListFragment;

public abstract class ContactListFragementActivity extends MemberBaseActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_list_fragment_activity_layout);
        enableHomeUp();
        getSupportManager().beginTransaction()
                .replace(R.id.container, createFragment())
                .commit();
        setActionBarTitle(getScreenTitle());

    }


    protected abstract ContactListFragment createFragment();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow is treated as back; every other item returns false and is left to the
        // framework.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }
        return false;
    }



    protected abstract String getScreenTitle();

    public static class AdFragment extends com.brireza.Fragments.AdFragment {
    }

}
