package com.torverio.start;

import com.torverio.stubs.device.StubDevice;
import com.torverio.stubs.server.StubServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.nio.file.Paths;

/**
 * The start: runs the stand-in server and device, then launches the app's launcher activity in its
 * host, Robolectric (StartScreen), and stops what it started.
 * Run with: mvn -q test-compile exec:exec@start
 */
public final class Start {
    public static void main(String[] args) {
        StubServer server = StubServer.start(0, Paths.get("stubs/server/data"));
        StubDevice device = StubDevice.start(0);
        System.setProperty("stub.server.port", String.valueOf(server.port()));
        System.setProperty("stub.device.port", String.valueOf(device.port()));
        Result result = JUnitCore.runClasses(StartScreen.class);
        for (Failure f : result.getFailures()) System.out.println(f.getTrace());
        device.stop();
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
