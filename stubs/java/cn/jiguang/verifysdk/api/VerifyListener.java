// Stand-in for the operator one-tap sign-in SDK (not served here): answers loginAuth and getToken.
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
