/*
 * Base activity whose enableHomeUp shows the Up arrow when an action bar exists and logs any
 * exception instead of throwing.
 */
package com.brireza.base;

import android.app.Activity;

import com.brireza.helper.AppUtils;

public abstract class BaseActivity extends Activity {
    protected void enableHomeUp(){
        try {
            if (getActionBar()!=null) {
                getActionBar().setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }
}
