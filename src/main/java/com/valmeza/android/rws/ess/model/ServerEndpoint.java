/*
 * Serializable endpoint record with protocol, secure flag, host, path, port, username and
 * password, each stored and returned as given; ScheduleSlot keeps a list of these as its slots.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

public class ServerEndpoint implements Serializable {
    private String protocol;
    private boolean secure;
    private String host;
    private String path;
    private String username;
    private String password;
    /**
     * port is 0 until setPort is called; nothing here derives a port from protocol or secure.
     */
    private int port;

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * getFunctionCode and getPath return the same path field, so setPath changes both.
     */
    public String getFunctionCode() {
        return path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
