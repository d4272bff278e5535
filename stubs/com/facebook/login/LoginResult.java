package com.facebook.login;

/** Stand-in for Facebook's Android SDK: a successful login; its token is then the current one. */
public class LoginResult {
}
