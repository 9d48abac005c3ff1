/*
 * Shows a grid of the users listed in the reply to the confirm-code request, which is sent each
 * time the fragment's activity is created. A code stored beforehand through setConfirmationCode
 * goes along with that request. On a successful reply, a non-empty confCode_msg is shown once in a
 * dialog, and the code is then set to null. The reply's locals array becomes UsageStats entries,
 * which decide whether the host ad is resumed or paused and are then bound to the grid. Parse
 * errors are logged, not shown, and the progress and loading indicators are hidden after every
 * reply.
 */
package com.brireza.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.brireza.R;
import com.brireza.account.ApiCallback;
import com.brireza.account.ApiRequests;
import com.brireza.api.Response;
import com.brireza.api.ResultStatus;
import com.brireza.helper.AppUtils;
import com.brireza.helper.CrashLogger;
import com.brireza.helper.PreferenceStore;
import com.brireza.helper.UserItemClickListener;
import com.brireza.helper.UserListAdapter;
import com.brireza.session.UsageStats;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements ApiCallback
{
    private GridView usersGrid;
    /**
     * Filled by addUser from each reply and wrapped by the grid's adapter. It is recreated empty
     * in onCreateView, so it must exist before a reply is parsed.
     */
    private List<UsageStats> users;
    /**
     * confirmCode is sent on every onActivityCreated call with whatever code is pending, so it may be empty or,
     * after the first result, null.
     */
    private String pendingCode = "";

    @Override
    public String getAuthUrl() {
        return "HomeFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.home_fragment, container, false);
        usersGrid = (GridView)root.findViewById(R.id.users_grid_view);
        users = new ArrayList<>();
        return root;
    }

    /**
     * Only stores the code; it is sent later from onActivityCreated.
     */
    public void setConfirmationCode(String code) {
        this.pendingCode = code;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading is shown before the request is sent. onResult hides it, together with the host's
        // progress, on every reply.
        showLoading();
        ApiRequests.confirmCode(this, pendingCode);
    }

    private void bindUsersGrid()
    {
        UserListAdapter adapter = new UserListAdapter(getContext(), users);
        usersGrid.setAdapter(adapter);
        usersGrid.setOnItemClickListener(new UserItemClickListener());
    }

    @Override
    public void onResult(Response response, JSONObject data)
    {
        if (response.status == ResultStatus.SUCCESS) {
            // The dialog step runs only when a non-empty code was sent. The finally block clears
            // the code even when confCode_msg is missing, so each code yields at most one dialog.
            if (pendingCode != null && pendingCode.length() > 0) {
                String message;
                try {
                    message = data.getString("confCode_msg");
                    if (message != null && message.length() > 0) {
                        AppUtils.showConfirmDialog(getContext(),
                            message, null, getString(R.string.ok_txt), null);
                    }
                } catch (JSONException e) {
                    CrashLogger.logToFabric(e);
                } finally {
                    pendingCode = null;
                }
            }

            // The locals array is parsed whether or not a code was pending. If the key is missing,
            // the error is logged and the grid is left unbound for this reply.
            try {
                JSONArray array = data.getJSONArray("locals");
                parseLocals(array);
            } catch (Exception e) {
                CrashLogger.logHome(e);
            }
        }
        // Runs whatever the status, so a failed reply also clears both indicators.
        getMainActivity().hideProgress();
        hideLoading();
    }

    private void parseLocals(JSONArray array) {

        // addUser logs and skips a bad entry by itself. Only a non-object element ends this loop
        // early, and the users added so far are kept.
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                addUser(object);
            }
        }
        catch (Exception e) {
            CrashLogger.logHome(e);
        }

        // The host's ad is also paused when the ad preference reports hidden, even with users
        // loaded.
        if (users.size() != 0 && !PreferenceStore.isHpAdHidden(getContext())) {
            resumeHostAd();
        }
        else {
            pauseHostAd();
        }

        // Each parse installs a new adapter over the same users list.
        bindUsersGrid();
    }

    private void addUser(JSONObject object)
    {
        try {
            // Every key read with getString, getLong or getInt is required, and any missing one
            // drops the whole entry after logging. pictures_cnt is optional and stays 0 when
            // absent.
            UsageStats user = new UsageStats();
            user.pictureUrl = object.getString("userdata_snap");
            user.name = object.getString("line1");

            String details = object.getString("line2");
            details = details.replace(", ", "\n");
            // With age "30" and line2 "Paris, France", details becomes "30, Paris\nFrance".
            user.details = object.getString("age")+", "+details;

            user.id = object.getLong("id");
            user.picturesCount = 0;
            if (object.has("pictures_cnt")) {
                user.picturesCount = object.getLong("pictures_cnt");
            }
            user.username = object.getString("username");
            // is_online is numeric, and any value above zero counts as online.
            user.online = object.getInt("is_online") > 0;

            users.add(user);
        }
        catch (Exception e) {
            CrashLogger.logHome(e);
        }
    }
}
