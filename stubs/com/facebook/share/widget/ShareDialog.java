package com.facebook.share.widget;

/** Stand-in for Facebook's Android SDK: only the type, which the bridge declares. */
public class ShareDialog {
}
