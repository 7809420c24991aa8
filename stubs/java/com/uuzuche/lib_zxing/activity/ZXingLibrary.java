// Stand-in for lib_zxing's ZXingLibrary: nothing to set up (no camera screen here).
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {
    public static void initDisplayOpinion(Context context) {
    }
}
