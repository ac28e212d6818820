/*
 * Process-wide holder of sign-in state. A single instance, created up front, keeps the login and
 * VIP flags and the user id in memory only, so they reset whenever the process restarts.
 */
package com.zenrolin.mycommon;

/**
 * Stand-in for the sign-in and VIP account (the WeChat sign-in and payment services are not
 * rebuilt): the user is not signed in and not VIP until a caller sets it.
 */
public class UserManager {
    /**
     * Created when the class loads, so getInstance always returns this same object.
     */
    private static final UserManager INSTANCE = new UserManager();
    private boolean login;
    private boolean vip;
    /**
     * Set independently of the flags; setLogin neither clears nor fills it.
     */
    private String userId;

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    /** The signed-in user's id; null while not signed in. */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
