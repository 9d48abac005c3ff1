/*
 * Gives the app's fragments a shared base that keeps the host activity, picks a context from more
 * than one source, and forwards loading and ad calls to the host. onAttach stores the host only
 * when it is a MainActivity, turns on the options menu when getMenuResId is positive, and logs the
 * class to Crashlytics. getContext returns that stored host first and getActivity second.
 * getContext2, getApplicationContext and the toast helper all resolve through it.
 */
package com.brireza.fragments;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.Toast;

import com.brireza.ActivitiesSuper.MemberBaseActivity;
import com.brireza.account.ApiCallback;
import com.brireza.activities.MainActivity;
import com.brireza.base.BaseSupportFragment;
import com.crashlytics.android.Crashlytics;

import org.json.JSONObject;

public abstract class BaseFragment extends BaseSupportFragment implements ApiCallback{
    private MemberBaseActivity mainActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Any other host leaves mainActivity null, so getMainActivity returns null and the two ad
        // helpers do nothing.
        if (context != null && context instanceof MainActivity) {
            mainActivity = (MemberBaseActivity) context;
        }

        // The default getMenuResId of 0 leaves the menu off, and onCreateOptionsMenu checks the
        // same value before inflating.
        if (getMenuResId() > 0) {
            setHasOptionsMenu(true);
        }

        Crashlytics.log(getClass().toString());
    }

    @Override
    public Context getContext() {
        // Returns null only when neither the stored host nor getActivity is available, so callers
        // must allow for a null context.
        if (mainActivity != null) {
            return mainActivity;
        }

        Crashlytics.log("mainActivity is null");

        if (getActivity() != null) {
            return getActivity();
        }

        Crashlytics.log("mainActivity and getActivity both is null");
        return null;
    }

    @Override
    public Context getContext2() {
        return getContext();
    }

    @Override
    public Context getApplicationContext() {
        if (getContext() == null) {
            return null;
        }

        return getContext().getApplicationContext();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (getMenuResId() > 0) {
            inflater.inflate(getMenuResId(), menu);
        }
    }

    int getMenuResId() {
        return 0;
    }

    MainActivity getMainActivity() {
        if (mainActivity instanceof MainActivity) {
            return (MainActivity) mainActivity;
        }

        return null;
    }

    /**
     * Unlike the ad helpers, this goes through getActivity, so it works for any attached host that
     * is a MemberBaseActivity.
     */
    void showLoading() {
        if (getActivity() != null) {
            ((MemberBaseActivity) getActivity()).showProgress();
        }
    }

    void hideLoading() {
        if (getActivity() != null) {
            ((MemberBaseActivity) getActivity()).hideProgress();
        }
    }

    void resumeHostAd() {
        if (mainActivity != null) {
            mainActivity.resumeAd();
        }
    }

    void pauseHostAd() {
        if (mainActivity != null) {
            mainActivity.pauseAd();
        }
    }

    /**
     * Shows a toast only when data carries "toast_msg". Any failure is silently ignored.
     */
    void showToastFromResponse(JSONObject data) {
        try {
            if (data != null && data.has("toast_msg")) {
                showToast(data.getString("toast_msg"));
            }
        } catch (Exception ignored) {
        }
    }

    private void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
