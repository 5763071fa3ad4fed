/*
 * Callback contract whose one method, send, receives a content string.
 */
package com.dradevik.chat;

public interface OnOperationListener {
    public void send(String content);
}
