/*
 * Data holder for one user record under "users", mapped by the realtime database through its
 * no-argument constructor and its getters and setters. status is a string, written as "true" or
 * "false" by the chat screen's status method. The app test expects profile to hold the uploaded
 * picture's URL.
 */
package com.velnedor.strangerchat.randomchat;

public class COM_VELNEDOR_User {
    private String id;
    private String email;
    /**
     * The app test expects this to stay null in the record that sign-up writes.
     */
    private String password;
    private String fullname;
    private String status;
    private String gender;
    private String profile;

    public COM_VELNEDOR_User() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }
}
