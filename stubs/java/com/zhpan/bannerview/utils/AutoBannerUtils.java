// Stand-in for the banner's AutoBannerUtils (as the app calls it): the design size for scaling; this banner does no scaling, so it is kept by no one.
package com.zhpan.bannerview.utils;

import android.app.Activity;

public final class AutoBannerUtils {
    private AutoBannerUtils() {
    }

    public static void setSize(Activity activity, boolean hasStatusBar, int designWidth, int designHeight) {
    }
}
