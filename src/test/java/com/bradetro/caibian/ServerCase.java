package com.bradetro.caibian;

import org.junit.After;
import org.junit.Before;

import java.io.IOException;

import newsroom.NewsroomServer;

/**
 * A test against the newsroom server replacement: started before each test, stopped after it.
 */
public abstract class ServerCase {
    protected NewsroomServer server;

    @Before
    public void startServer() throws IOException {
        server = Newsroom.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
