// Stand-in for the Facebook SDK's ShareLinkContent (the share dialogs never show, so it keeps nothing).
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
    public static class Builder {
        public Builder setContentUrl(Uri contentUrl) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}
