// Stand-in for the operator one-tap sign-in SDK (not served here): events of the auth page.
package cn.jiguang.verifysdk.api;

public interface AuthPageEventListener {
    void onEvent(int cmd, String msg);
}
