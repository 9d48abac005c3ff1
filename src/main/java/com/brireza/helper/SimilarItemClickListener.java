/*
 * Opens a user profile as UserItemClickListener does, adding the intent extra "is_from_similars"
 * set to true.
 */
package com.brireza.helper;

import android.content.Intent;
import android.view.View;

import com.brireza.session.UsageStats;

public class SimilarItemClickListener extends UserItemClickListener {

    @Override
    protected Intent createProfileIntent(UsageStats user, View view) {
        Intent intent = super.createProfileIntent(user, view);
        intent.putExtra("is_from_similars", true);
        return intent;
    }
}
