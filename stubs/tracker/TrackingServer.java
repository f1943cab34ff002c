/*
 * Stand-in for the tracking server that the app reports to (ServerConnection: tracker.example, port
 * 31300). Written from the app's own callers. Each message is 16 '|'-ended fields and a two-digit
 * checksum, with no line end; each gets one reply line
 * '##|<device id>|<package number>|<type>|<status>|<checksum>'. The status is FAIL for a bad
 * checksum, the subscription for a login (always free: billing is not rebuilt here), else OK.
 *
 * On its own: java stubs/tracker/TrackingServer.java [port]
 */
package tracker;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TrackingServer implements Runnable, AutoCloseable {

    public static final int PORT = 31300;

    private final ServerSocket serverSocket;
    /** Every message read, in order, with its checksum. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<Socket>());
    /** Counted down once run() no longer accepts, when the port is free again. */
    private final CountDownLatch stopped = new CountDownLatch(1);

    public TrackingServer(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    /** Starts a server on a background thread. */
    public static <T extends TrackingServer> T start(T server) {
        Thread thread = new Thread(server, "tracking-server");
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        System.out.println("Tracking server stand-in listening on 127.0.0.1:" + port);
        new TrackingServer(port).run();
    }

    /** The subscription that a login is answered with. */
    protected String subscription() {
        return "free";
    }

    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            try {
                Socket client = serverSocket.accept();
                clients.add(client);
                Thread thread = new Thread(() -> serve(client), "tracking-client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
        stopped.countDown();
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            String message;
            while ((message = readMessage(in)) != null) {
                received.add(message);
                out.write(answer(message) + "\n");
                out.flush();
            }
        } catch (IOException e) {
            System.out.println("Connection closed: " + e.getMessage());
        }
    }

    /** Reads 16 '|'-ended fields and the two checksum digits; null at the end of the stream. */
    private static String readMessage(Reader in) throws IOException {
        StringBuilder message = new StringBuilder();
        int bars = 0;
        int tail = 0;
        while (tail < 2) {
            int c = in.read();
            if (c < 0) {
                return null;
            }
            message.append((char) c);
            if (bars == 16) {
                tail++;
            } else if (c == '|') {
                bars++;
            }
        }
        return message.toString();
    }

    String answer(String message) {
        int end = message.lastIndexOf('|') + 1;
        String body = message.substring(0, end);
        String[] fields = body.split("\\|", -1);
        String type = fields[4];
        String status = !checksum(body).equals(message.substring(end)) ? "FAIL"
                : "login".equals(type) ? subscription() : "OK";
        System.out.println("type=" + type + " device=" + fields[1] + " package=" + fields[3]
                + " lat=" + fields[8] + " lon=" + fields[7] + " -> " + status);
        String reply = "##|" + fields[1] + "|" + fields[3] + "|" + type + "|" + status;
        return reply + "|" + checksum(reply);
    }

    /** The last two hex digits of the sum of the bytes, as the app computes it. */
    static String checksum(String text) {
        long sum = 0;
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            sum += b;
        }
        String hex = Long.toHexString(sum);
        return hex.length() > 2 ? hex.substring(hex.length() - 2) : hex;
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        // As on a restart, the open connections are dropped too.
        synchronized (clients) {
            for (Socket client : clients) {
                client.close();
            }
        }
        try {
            stopped.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
