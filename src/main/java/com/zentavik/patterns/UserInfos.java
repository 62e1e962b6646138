package com.zentavik.patterns;

/**
 * The player's profile as stored under users/&lt;uid&gt;/infos. Firebase maps it through its getters
 * and the no-argument constructor; user_pseudo is the key that AccountFragment.uploadPseudo writes.
 */
public class UserInfos {

    private String email;
    private String user_pseudo;
    private String name;
    private String first_name;
    private String last_name;
    private String lang;

    public UserInfos() {
    }

    public UserInfos(String email, String user_pseudo, String name, String first_name, String last_name, String lang) {
        this.email = email;
        this.user_pseudo = user_pseudo;
        this.name = name;
        this.first_name = first_name;
        this.last_name = last_name;
        this.lang = lang;
    }

    public String getEmail() {
        return email;
    }

    public String getUser_pseudo() {
        return user_pseudo;
    }

    public String getName() {
        return name;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getLang() {
        return lang;
    }
}
