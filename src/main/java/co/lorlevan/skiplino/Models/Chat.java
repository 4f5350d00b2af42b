/*
 * Gson model holding a chat identity and its token, both read-only once parsed.
 */
package co.lorlevan.skiplino.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class Chat extends BaseModel {
    @SerializedName("identity")
    @Expose
    private String identity;
    @SerializedName("token")
    @Expose
    private String token;

    public final String getIdentity() {
        return this.identity;
    }

    public final String getToken() {
        return this.token;
    }
}
