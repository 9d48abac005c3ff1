// Stand-in for AppRate (com.tjeannin.apprate), the app-rating prompt: counts launches and days since
// the first launch, and once both minimums are met shows the dialog it was handed:
// positive = rate (opens the store page, never again), neutral = later (counts restart), negative = never.
package com.tjeannin.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRate {
    private final Activity activity;
    private final SharedPreferences prefs;
    private long minDays, minLaunches;
    private AlertDialog.Builder builder;

    public AppRate(Activity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences("apprate_prefs", 0);
    }

    public AppRate setMinDaysUntilPrompt(long days) {
        minDays = days;
        return this;
    }

    public AppRate setMinLaunchesUntilPrompt(long launches) {
        minLaunches = launches;
        return this;
    }

    public AppRate setCustomDialog(AlertDialog.Builder builder) {
        this.builder = builder;
        return this;
    }

    public void init() {
        if (prefs.getBoolean("dont_show_again", false)) return;
        long now = System.currentTimeMillis(), launches = prefs.getLong("launch_count", 0) + 1;
        long first = prefs.getLong("date_firstlaunch", now);
        prefs.edit().putLong("launch_count", launches).putLong("date_firstlaunch", first).apply();
        if (launches >= minLaunches && now >= first + minDays * 86400000L) {
            // Without setCustomDialog this throws a NullPointerException, unlike AppRate, which
            // then builds a default dialog of its own.
            final AlertDialog dialog = builder.show();
            for (final int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE}) {
                dialog.getButton(which).setOnClickListener(v -> {
                    answer(which);
                    dialog.dismiss();
                });
            }
        }
    }

    private void answer(int which) {
        if (which == DialogInterface.BUTTON_NEUTRAL) {
            prefs.edit().remove("launch_count").remove("date_firstlaunch").apply();
            return;
        }
        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        }
        prefs.edit().putBoolean("dont_show_again", true).apply();
    }
}
