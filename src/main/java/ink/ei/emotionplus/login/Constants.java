package ink.ei.emotionplus.login;

/**
 * Server addresses. Public and not final, like LoginActivity.REQUEST_SMS, so a run can point them
 * at another host.
 */
public class Constants {
    public static String serverUrl = "https://login.example/emotion/api";
    public static String mVerifyUrl = "https://login-api.example/verify/getPhone";
    public static String mainPageUrl = "https://app-site.example/emoji2/index.html";
}
