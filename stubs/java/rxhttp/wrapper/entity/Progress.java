// Stand-in for RxHttp (not served here): how much of an upload's body has been sent.
package rxhttp.wrapper.entity;

public class Progress {
    private final int progress;

    public Progress(int progress) {
        this.progress = progress;
    }

    /** The share of the body sent, 0 to 100. */
    public int getProgress() {
        return progress;
    }
}
