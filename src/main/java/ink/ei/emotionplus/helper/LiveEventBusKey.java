/*
 * String keys that senders and observers on the event bus must share; each value equals its
 * constant's name.
 */
package ink.ei.emotionplus.helper;

public class LiveEventBusKey {
    public final static String LD_KEY_WX_LOGIN_RESULT = "LD_KEY_WX_LOGIN_RESULT";
    public final static String LD_KEY_RECHARGE_RESULT = "LD_KEY_RECHARGE_RESULT";
    public final static String LD_KEY_TRANSLATE_SNS_SUCCESS = "LD_KEY_TRANSLATE_SNS_SUCCESS";
}
