package ink.ei.emotionplus.util;

public class CommUtil {
    private static final String PASS = "emotion_plus_sms";

    /**
     * The pass that the SMS endpoint checks before it sends a code.
     */
    public static String getPass() {
        return PASS;
    }
}
