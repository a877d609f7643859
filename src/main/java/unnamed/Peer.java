/*
 * Represents one socket connection to another phone. Outgoing messages and the final close run on
 * a single-thread executor, so they reach the socket in call order and the close comes after
 * earlier sends. read runs on the caller's thread and decodes one JSON line per message for
 * PeerManager until the stream ends. The name starts as the remote address and is replaced by any
 * name the peer sends.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The phone at the other end of one connection. incoming is true on the receiving side, where
 * the connection was accepted; type becomes 1 once the peer asked to send.
 */
public final class Peer {
    /**
     * Random for each object, so PeerManager.find matches this object's id and not its address.
     */
    public final String id = UUID.randomUUID().toString();
    public final boolean incoming;
    public volatile int type;
    public volatile String name;
    public volatile Socket connection;
    /**
     * One thread per peer serializes writes and ends once close shuts the executor down.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();

    public Peer(Socket connection, boolean incoming) {
        this.connection = connection;
        this.incoming = incoming;
        this.name = connection.getInetAddress().getHostAddress();
    }

    /**
     * This phone's name as peers see it: the "device_name" setting, else the model.
     */
    public static String localInfo(Context context) {
        return PrefsHelper.getString(context, TransferEngine.PREFS, "device_name", Build.MODEL);
    }

    /** Writes the message in the background, in order; does nothing once the peer is closed. */
    public void send(final PeerMessage message) {
        if (writer.isShutdown()) {
            return;
        }
        writer.execute(new Runnable() {
            @Override
            public void run() {
                // Reads the volatile field once, so the whole write uses the same socket.
                Socket socket = connection;
                try {
                    OutputStream out = socket.getOutputStream();
                    // Each message is a JSON text followed by a newline, the delimiter that read
                    // splits on with readLine. A failed write is dropped, and later sends are
                    // still attempted.
                    out.write((message.encode() + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (Exception ignored) {
                }
            }
        });
    }

    /** Closes the connection once what was sent before is written; a second close does nothing. */
    public void close() {
        if (writer.isShutdown()) {
            return;
        }
        writer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    connection.close();
                } catch (IOException ignored) {
                }
            }
        });
        // shutdown lets the queued close task still run but rejects new tasks. From then on,
        // isShutdown makes send and close do nothing.
        writer.shutdown();
    }

    /** Reads messages until the connection ends, handing each to the manager. */
    void read(PeerManager manager) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                // A line that is not valid JSON or lacks "type" throws, which ends the loop just
                // as the end of the stream does.
                manager.onMessage(PeerMessage.decode(line, this));
            }
        } catch (Exception ignored) {
        }
        // Runs on every exit from the loop, so the manager always hears that the connection ended.
        manager.onClosed(this);
    }
}
