// Stand-in for Facebook Audience Network's CacheFlag.
package com.facebook.ads;

import java.util.EnumSet;

public enum CacheFlag {
    ICON,
    IMAGE,
    VIDEO;

    public static final EnumSet<CacheFlag> ALL = EnumSet.allOf(CacheFlag.class);
}
