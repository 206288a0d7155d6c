/*
 * Runs the content server script under python3 on a free loopback port, sending its output to
 * target/content-server.log, and returns once the port accepts a connection; close stops the
 * process, so callers use it in try-with-resources.
 */
package com.galdaro;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** The content server of stubs/server, started on a free port of this machine. */
public final class ContentServer implements AutoCloseable {

    /**
     * The script path, its working directory and the log are all resolved against this folder.
     */
    public static final File PROJECT = new File(System.getProperty("project.basedir", "."));

    private final Process process;
    public final String url;

    private ContentServer(Process process, int port) {
        this.process = process;
        this.url = "http://127.0.0.1:" + port + "/";
    }

    public static ContentServer start() throws IOException, InterruptedException {
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        // Starting the process fails if the log's folder is missing.
        new File(PROJECT, "target").mkdirs();
        Process process = new ProcessBuilder("python3", "stubs/server/content_server.py", String.valueOf(port))
                .directory(PROJECT)
                .redirectErrorStream(true)
                .redirectOutput(new File(PROJECT, "target/content-server.log"))
                .start();
        // 200 tries, 50 ms apart, give the server about ten seconds to start.
        for (int i = 0; i < 200; i++) {
            try (Socket ignored = new Socket(InetAddress.getLoopbackAddress(), port)) {
                return new ContentServer(process, port);
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
        // The process is stopped so it does not outlive a failed start.
        process.destroy();
        throw new IOException("the content server did not start: see target/content-server.log");
    }

    @Override
    public void close() {
        process.destroy();
    }
}
