package ink.ei.emotionplus;

import org.json.JSONObject;
import org.litepal.crud.LitePalSupport;

/**
 * The signed-in user, saved with LitePal in that user's own database.
 */
public class UserInfo extends LitePalSupport {
    private String userId;
    private String phone;
    private String token;

    /**
     * Reads the data object of the login answer: id, phone and token.
     */
    public void parseFromJson(JSONObject data) {
        userId = data.optString("id");
        phone = data.optString("phone");
        token = data.optString("token");
    }

    public String getUserId() {
        return userId;
    }

    public String getPhone() {
        return phone;
    }

    public String getToken() {
        return token;
    }
}
