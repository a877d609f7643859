/*
 * Singleton that tracks live peers and broadcasts SessionEvents to listeners. add records a peer,
 * posts PEER_FOUND and starts a thread for the peer's read loop. That loop feeds onMessage for
 * each line and onClosed at the end. Message types 0, 1 and 2 map to REQUEST, ACCEPTED and
 * REJECTED, and any other type only updates the name. Both lists are copy-on-write, so they may
 * change while being iterated.
 */
package unnamed;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The connected peers, and the session events that their connections and messages make.
 */
public final class PeerManager {
    private static final PeerManager INSTANCE = new PeerManager();
    private final List<Peer> peers = new CopyOnWriteArrayList<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public interface Listener {
        /** Called on the connection's thread. */
        void onSessionEvent(SessionEvent event);
    }

    public static PeerManager getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void post(SessionEvent event) {
        for (Listener listener : listeners) {
            listener.onSessionEvent(event);
        }
    }

    /** Takes a new connection's peer and reads from it on a thread of its own. */
    void add(final Peer peer) {
        peers.add(peer);
        post(new SessionEvent(SessionEvent.PEER_FOUND, peer));
        new Thread(new Runnable() {
            @Override
            public void run() {
                peer.read(PeerManager.this);
            }
        }, "peer-" + peer.name).start();
    }

    /** This manager's peer with the same id, else the given one. */
    public Peer find(Peer peer) {
        for (Peer known : peers) {
            if (known.id.equals(peer.id)) {
                return known;
            }
        }
        return peer;
    }

    void onMessage(PeerMessage message) {
        Peer peer = message.peer;
        // A non-empty info renames the peer before the event is posted, so listeners see the new
        // name.
        if (message.info != null && !message.info.isEmpty()) {
            peer.name = message.info;
        }
        if (message.type == 0) {
            // Setting type to 1 marks this peer as one that asked to send.
            peer.type = 1;
            post(new SessionEvent(SessionEvent.REQUEST, peer));
        } else if (message.type == 1) {
            post(new SessionEvent(SessionEvent.ACCEPTED, peer));
        } else if (message.type == 2) {
            post(new SessionEvent(SessionEvent.REJECTED, peer));
        }
    }

    void onClosed(Peer peer) {
        // The remove succeeds only once, so PEER_LOST is posted at most once per peer. For a peer
        // that reset already dropped, the remove fails and no event is posted.
        if (peers.remove(peer)) {
            post(new SessionEvent(SessionEvent.PEER_LOST, peer));
        }
    }

    /** Tells the peer no, and ends its connection; onClosed then drops it. */
    public void reject(Peer peer, Context context) {
        Peer found = find(peer);
        if (found.connection != null) {
            // The rejection is queued before the close on the peer's single writer, so it is
            // written before the socket closes.
            found.send(new PeerMessage(2, Peer.localInfo(context), found));
            found.close();
        }
    }

    /** Ends every connection. */
    public void reset() {
        // Iteration runs over a snapshot of the copy-on-write list, so removing peers inside the
        // loop is allowed.
        for (Peer peer : peers) {
            peers.remove(peer);
            peer.close();
        }
    }
}
