/*
 * Subclass of CountDownTimer that forwards each tick and the finish to one TimeCountListener.
 */
package ink.ei.emotionplus.util;

import android.os.CountDownTimer;

public class TimeCount extends CountDownTimer {

    private TimeCountListener timeCountListener;

    public TimeCount(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onFinish() {//计时完毕时触发
        // setTimeCountListener must be called before start, or these callbacks throw
        // NullPointerException.
        timeCountListener.onFinish();
    }

    @Override
    public void onTick(long millisUntilFinished){//计时过程显示
        timeCountListener.onTick(millisUntilFinished);
    }

    public void setTimeCountListener(TimeCountListener timeCountListener) {
        this.timeCountListener = timeCountListener;
    }

    public interface TimeCountListener {
        void onFinish();
        void onTick(long millisUntilFinished);
    }

}
