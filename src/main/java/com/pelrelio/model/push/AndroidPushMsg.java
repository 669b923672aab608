package com.pelrelio.model.push;

/**
 * The push's Android message, read from and written back as JSON (the "android_msg" extra).
 */
public class AndroidPushMsg {
}
