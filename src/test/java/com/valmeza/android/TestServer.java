package com.valmeza.android;

import com.valmeza.stubserver.StubServer;

/** The server stand-in (stubs/server), started once per test JVM and trusted by it. */
public final class TestServer {
    private static StubServer server;

    private TestServer() {
    }

    public static synchronized StubServer get() throws Exception {
        if (server == null) {
            StubServer.trustCertificate();
            server = new StubServer().start();
        }
        return server;
    }
}
