package unnamed;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The transport. The receiving phone listens on the "port" setting; the sending phone connects
 * to the "receiver_host" setting, or without it to the gateway of the Wi-Fi it joined (the
 * receiver's hotspot). Each connection becomes a Peer of PeerManager.
 */
public final class TransferEngine {
    public static final String PREFS = "transfer_settings";
    static final int DEFAULT_PORT = 38899;
    private static TransferEngine instance;
    private Context context;
    private ServerSocket server;

    private TransferEngine(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TransferEngine get(Context context) {
        if (instance == null) {
            instance = new TransferEngine(context);
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    private int port() {
        return PrefsHelper.getInt(context, PREFS, "port", DEFAULT_PORT);
    }

    /** Starts listening, unless it already does. */
    public synchronized void startServer() throws IOException {
        if (server != null && !server.isClosed()) {
            return;
        }
        final ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(port()));
        server = socket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        PeerManager.getInstance().add(new Peer(socket.accept(), true));
                    }
                } catch (IOException ignored) {
                }
            }
        }, "transfer-server").start();
    }

    /** Connects to the receiver; its peer joins PeerManager. */
    public Peer connect() throws IOException {
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(receiverHost(), port()), 10000);
        Peer peer = new Peer(socket, false);
        PeerManager.getInstance().add(peer);
        return peer;
    }

    @SuppressWarnings("deprecation")
    private InetAddress receiverHost() throws IOException {
        String host = PrefsHelper.getString(context, PREFS, "receiver_host", null);
        if (host != null) {
            return InetAddress.getByName(host);
        }
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();
        int gateway = dhcp == null ? 0 : dhcp.gateway;
        if (gateway == 0) {
            throw new IOException("not on a hotspot");
        }
        return InetAddress.getByAddress(new byte[] {(byte) gateway, (byte) (gateway >> 8),
                (byte) (gateway >> 16), (byte) (gateway >> 24)});
    }

    /** Stops listening and ends every connection. */
    public synchronized void shutdown() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
            }
            server = null;
        }
        PeerManager.getInstance().reset();
    }
}
