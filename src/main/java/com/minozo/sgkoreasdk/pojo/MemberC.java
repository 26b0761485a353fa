/*
 * Carries the player's identity, game, store, address, server and country for the user-data
 * upload. There are setters only, because Gson reads the private fields directly when DataModel
 * turns the object into JSON.
 */
package com.minozo.sgkoreasdk.pojo;

/**
 * The player's data for the user-data server; the field names are the JSON keys.
 */
public class MemberC {
    /**
     * The underscores stay because Gson uses the field names unchanged as JSON keys; renaming a
     * field changes what the server receives.
     */
    private String uid;
    private String user_email;
    private String game_code;
    private String app_type;
    private String market;
    private String ipt_ip_addr;
    private String server_id;
    private String game_usn;
    private String country_code;
    private String user_nick;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public void setGame_code(String game_code) {
        this.game_code = game_code;
    }

    public void setApp_type(String app_type) {
        this.app_type = app_type;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public void setIpt_ip_addr(String ipt_ip_addr) {
        this.ipt_ip_addr = ipt_ip_addr;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setGame_usn(String game_usn) {
        this.game_usn = game_usn;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public void setUser_nick(String user_nick) {
        this.user_nick = user_nick;
    }
}
