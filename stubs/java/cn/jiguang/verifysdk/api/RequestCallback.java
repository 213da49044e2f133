// Stand-in for the operator one-tap sign-in SDK (not served here): answers dismissLoginAuthActivity.
package cn.jiguang.verifysdk.api;

public interface RequestCallback<T> {
    void onResult(int code, T result);
}
