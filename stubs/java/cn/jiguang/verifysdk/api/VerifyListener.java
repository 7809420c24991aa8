// Stand-in for JVerification's getToken callback: (code, token or message, operator); code 2000 is success.
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
