/*
 * Describes a server endpoint parsed by Gson, with id, app name, port, protocol and host held as
 * strings. Identity rests on the id alone, and the class is Serializable.
 */
package com.valmeza.android.storepulse.model.session;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SvpServer implements Serializable{
    @SerializedName("svpId")
    private String id;

    @SerializedName("svpAppName")
    private String appName;

    @SerializedName("svpPort")
    private String port;

    @SerializedName("svpProtocol")
    private String protocol;

    @SerializedName("svpServer")
    private String server;

    public SvpServer(){}
    /**
     * Builds an instance with only the id set, which is enough to match parsed servers through
     * equals and hashCode.
     */
    public SvpServer(String id){
        this.id = id;
    }

    public String getServer() {
        return server;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getPort() {
        return port;
    }

    public String getAppName() {
        return appName;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){
            return true;
        }
        if(o==null || getClass() != o.getClass()){
            return false;
        }
        SvpServer server = (SvpServer)o;
        // Equality and hashCode both use the id alone, so the id must be non-null; port and
        // protocol stay strings exactly as received.
        return this.id.equals(server.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

}
