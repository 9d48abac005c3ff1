// Stand-in for Audience Network's NativeAd (ads never fill, so none is made).
package com.facebook.ads;

import java.util.EnumSet;

public class NativeAd {
    public enum MediaCacheFlag {
        ICON, IMAGE, VIDEO;

        public static final EnumSet<MediaCacheFlag> ALL = EnumSet.allOf(MediaCacheFlag.class);
    }
}
