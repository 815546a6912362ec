package com.garrelin.android;

import org.junit.rules.ExternalResource;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Runs the stub server (node stubs/server.js) on the port Constants points at, fresh for each test.
 */
public class StubServer extends ExternalResource {

    private Process process;

    @Override
    protected void before() throws Exception {
        process = new ProcessBuilder("node", "stubs/server.js").redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.startsWith("listening")) {
            process.destroy();
            throw new IllegalStateException("stub server did not start: " + line);
        }
    }

    @Override
    protected void after() {
        stop();
    }

    /**
     * Stops the server early, for a test of what the app does when it is unreachable.
     */
    public void stop() {
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
