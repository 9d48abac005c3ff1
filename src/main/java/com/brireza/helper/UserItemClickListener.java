package com.brireza.helper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.brireza.activities.UserProfileActivity;
import com.brireza.session.UsageStats;

public class UserItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Opens the tapped user's profile. The analytics step runs first and cannot stop the profile
     * from opening.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UsageStats user = (UsageStats) parent.getItemAtPosition(position);

        // Any failure while building or sending the analytics event is logged and swallowed.
        try {
            Bundle params = new Bundle();
            params.putString("has_pic", String.valueOf(user.picturesCount > 0));
            params.putString("is_online", String.valueOf(user.online));
            params.putString("userid", String.valueOf(user.id));

            // The event is sent only when picturesCount is above 0, the same test that sets "has_pic".
            if (user.picturesCount > 0) {
                AppUtils.logAnalyticsEvent(view.getContext(), "home_show_profile", params);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        view.getContext().startActivity(createProfileIntent(user, view));
    }

    /**
     * Package-private so subclasses such as SimilarItemClickListener can add extras to the same
     * intent.
     */
    Intent createProfileIntent(UsageStats user, View view) {
        Intent intent = new Intent(view.getContext(), UserProfileActivity.class);
        // id is sent as the profile's user id, the same value logged as "userid" above.
        intent.putExtra("user_id", user.id);
        intent.putExtra("is_my_profile", false);
        return intent;
    }
}
