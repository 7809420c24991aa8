// Stand-in for JVerification's init callback: (code, message).
package cn.jiguang.verifysdk.api;

public interface RequestCallback {
    void onResult(int code, String msg);
}
