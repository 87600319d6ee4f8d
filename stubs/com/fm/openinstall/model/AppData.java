package com.fm.openinstall.model;

/**
 * Stand-in for the OpenInstall SDK's install data: the channel and the custom data of the link
 * that led to the install.
 */
public class AppData {
    private final String channel;
    private final String data;

    public AppData(String channel, String data) {
        this.channel = channel;
        this.data = data;
    }

    public String getChannel() {
        return channel;
    }

    public String getData() {
        return data;
    }
}
