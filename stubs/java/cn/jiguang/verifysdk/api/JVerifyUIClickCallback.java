// Stand-in for the operator one-tap sign-in SDK (not served here): a click on a custom view.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

public interface JVerifyUIClickCallback {
    void onClicked(Context context, View view);
}
