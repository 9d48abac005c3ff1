/*
 * Base for screens that take API callbacks and show a progress dialog. It tags crash reports with
 * the session user and keeps a static resumed flag, shared by all subclasses, that is set in
 * onResume and cleared in onPause. The dialog is created on first use and reused. It is not shown
 * while the activity is finishing, and a failed dismiss is logged instead of thrown.
 */
package com.brireza.ActivitiesSuper;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.brireza.account.ApiCallback;
import com.brireza.api.Response;
import com.brireza.base.BaseActivity;
import com.brireza.helper.AppUtils;
import com.brireza.helper.MyApplication;
import com.brireza.helper.SessionManager;
import com.crashlytics.android.Crashlytics;

import org.json.JSONObject;

public abstract class ProgressBaseActivity extends BaseActivity implements ApiCallback {

    private ProgressDialog progressDialog;

    public static boolean resumed;

    @Override
    public Context getContext2() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setUserIdentifier(SessionManager.getUserId(this));
        Crashlytics.log(getClass().toString());
    }


    /**
     * Fullscreen mode and hiding the bar apply only from Jelly Bean on; older versions only lose
     * the up arrow.
     */
    protected void hideActionBar(){
        getActionBar().setDisplayHomeAsUpEnabled(false);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            getActionBar().hide();
        }

    }
    @Override
    public void onResult(Response response, JSONObject details) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        ((MyApplication)getApplication()).setReceiverContext(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    protected void showProgress() {
        if (progressDialog == null){
            progressDialog = AppUtils.createProgressDialog(this);
        }
        // Showing is skipped while the activity is finishing, so no dialog opens on a closing
        // screen.
        if(!isFinishing())
            progressDialog.show();
    }

    protected void hideProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }catch(IllegalArgumentException ex){
            AppUtils.logException(ex);
        }

    }


    protected void setActionBarTitle(String title) {
        final ActionBar actionBar = getActionBar();
        enableHomeUp();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(title);

    }


}
