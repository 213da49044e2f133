// Stand-in for the com.leo618 zip library (not served here): the callback ZipManager.zip reports to.
package com.leo618.zip;

public interface IZipCallback {
    void onStart();

    void onProgress(int percentDone);

    void onFinish(boolean success);
}
