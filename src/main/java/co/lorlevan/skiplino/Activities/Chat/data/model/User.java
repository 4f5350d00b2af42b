/*
 * Chat participant model exposed to the chat UI as IUser. The fields are typed Object so that two
 * construction paths can fill them. One path uses plain strings. The other goes through
 * createAdSessionConfiguration with enum values from the ad-session library, after first
 * validating how they are combined. The getters turn whatever is stored into text with
 * Objects.toString.
 */
package co.lorlevan.skiplino.Activities.Chat.data.model;

import co.lorlevan.skiplino.Activities.Chat.chatkit.commons.models.IUser;

import com.iab.omid.library.mopub.adsession.CreativeType;
import com.iab.omid.library.mopub.adsession.ImpressionType;
import com.iab.omid.library.mopub.adsession.Owner;
import com.iab.omid.library.mopub.d.e;

import java.util.Objects;

public class User implements IUser {

    /**
     * Holds a String from the string constructor or an Owner from the enum constructor; the other
     * Object fields follow the same split.
     */
    public Object id;
    public Object chat_name;
    public Object name;
    public Object avatar;
    public boolean online;

    /**
     * A null name is replaced with Owner.NONE, so getName then returns that constant's text rather
     * than null. The other arguments are stored even when null.
     */
    public User(CreativeType avatar, ImpressionType chat_name, Owner id, Owner name, boolean online) {
        this.avatar = avatar;
        this.chat_name = chat_name;
        this.id = id;
        if (name == null) {
            this.name = Owner.NONE;
        } else {
            this.name = name;
        }
        this.online = online;
    }

    /**
     * Rejects three combinations before building: an impression owner of NONE, or a CreativeType
     * or ImpressionType of DEFINED_BY_JAVASCRIPT paired with a NATIVE impression owner. For
     * example, DEFINED_BY_JAVASCRIPT with Owner.NATIVE throws IllegalArgumentException.
     * impressionOwner becomes id and otherOwner becomes name.
     */
    public static User createAdSessionConfiguration(CreativeType creativeType, ImpressionType impressionType,
            Owner impressionOwner, Owner otherOwner, boolean online) {
        e.a(creativeType, "CreativeType is null");
        Owner nativeOwner = Owner.NATIVE;
        if (impressionOwner == Owner.NONE) {
            throw new IllegalArgumentException("Impression owner is none");
        }
        if (creativeType == CreativeType.DEFINED_BY_JAVASCRIPT && impressionOwner == nativeOwner) {
            throw new IllegalArgumentException("ImpressionType/CreativeType can only be defined as DEFINED_BY_JAVASCRIPT if Impression Owner is JavaScript");
        }
        if (impressionType == ImpressionType.DEFINED_BY_JAVASCRIPT && impressionOwner == nativeOwner) {
            throw new IllegalArgumentException("ImpressionType/CreativeType can only be defined as DEFINED_BY_JAVASCRIPT if Impression Owner is JavaScript");
        }
        return new User(creativeType, impressionType, impressionOwner, otherOwner, online);
    }

    // The avatar argument is stored as given.
    public User(String id, String name, String avatar, boolean online, String chat_name ) {
        // Parameters run id, name, avatar, online, with chat_name last, which is a different order
        // from the field declarations.
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.online = online;

        this.chat_name = chat_name;
    }

    /**
     * The getters give each field as text, whichever constructor set it; a null field stays null.
     */
    @Override
    public String getId() {
        return Objects.toString(id, null);
    }

    @Override
    public String getName() {
        return Objects.toString(name, null);
    }

    @Override
    public String getAvatar() {
        return Objects.toString(avatar, null);
    }
}
