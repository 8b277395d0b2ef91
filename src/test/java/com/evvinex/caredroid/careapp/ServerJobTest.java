package com.evvinex.caredroid.careapp;

import com.evvinex.caredroid.careapp.controller.SettingsController;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import stub.server.RestServer;

/**
 * Base of the tests that run the app on the REST server stand-in: the server runs on a free
 * loopback port for the test class, and the app's domain setting points at it before each test.
 */
public abstract class ServerJobTest {

    protected static RestServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new RestServer();
        // Port 0 takes any free port. getDomain gives the address actually bound.
        server.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() throws Exception {
        // Set before each test, since AppTestRunner starts each test as a new process.
        SettingsController.getInstance().setDomain(server.getDomain());
    }
}
