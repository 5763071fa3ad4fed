/*
 * Holds a user's uid, nick and avatar strings, read from a JSON object by JsonToObject with
 * empty-string defaults.
 */
package com.bravilin.data.vo;

import org.json.JSONObject;

public class User extends BaseObject<User> {

    public String uid;
    public String nick;
    public String avatar;

    @Override
    public User JsonToObject(JSONObject json) {
        uid = optString(json, "uid", "");
        nick = optString(json, "nick", "");
        avatar = optString(json, "avatar", "");
        return this;
    }

}
