package com.galtenor.kxqp;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import standin.StandInServer;

/** Starts the stand-in server on a free port before any test and points the app at it. */
public class ServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        if (System.getProperty("kxqp.server") == null) {
            System.setProperty("kxqp.server", StandInServer.start(0).url());
        }
    }
}
