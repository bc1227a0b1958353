package com.garnozo.berwaledeen;

import com.garnozo.berwaledeen.WebServiceHandler.RestAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Runs each test of a job against a fresh backend replacement (stubs/backend) on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start(0);
        RestAPI.BaseUrl = "http://127.0.0.1:" + server.getPort() + "/";
    }

    @After
    public void stopBackend() {
        server.stop();
    }
}
