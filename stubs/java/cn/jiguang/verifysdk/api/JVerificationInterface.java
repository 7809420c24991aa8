// Stand-in for JVerification (cn.jiguang.verifysdk.api.JVerificationInterface): no carrier sign-in here; every call reports "not available".
package cn.jiguang.verifysdk.api;

import android.content.Context;

public class JVerificationInterface {
    public static final int NOT_AVAILABLE = 8000;
    public static final String NOT_AVAILABLE_MSG = "本机号码一键认证不可用";

    public static void setDebugMode(boolean debug) {
    }

    public static boolean checkVerifyEnable(Context context) {
        // Always false here; the real SDK checks whether the network supports one-tap
        // verification.
        return false;
    }

    public static void init(Context context, int timeoutMs, RequestCallback callback) {
        callback.onResult(NOT_AVAILABLE, NOT_AVAILABLE_MSG);
    }

    public static void getToken(Context context, VerifyListener listener) {
        listener.onResult(NOT_AVAILABLE, NOT_AVAILABLE_MSG, "");
    }
}
