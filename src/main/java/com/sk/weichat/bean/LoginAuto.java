package com.sk.weichat.bean;

/**
 * What the server sends with a login.
 */
public class LoginAuto {

    // Settings the server hands the app with a login.
    public static class Settings {
    }
}
