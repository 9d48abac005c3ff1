// Stand-in for the Facebook SDK's ShareDialog: it can never show, so the caller's fallback runs.
package com.facebook.share.widget;

import android.support.v4.app.Fragment;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public ShareDialog(Fragment fragment) {
    }

    public static boolean canShow(Class<? extends ShareLinkContent> contentType) {
        return false;
    }

    public void show(ShareLinkContent content) {
    }
}
