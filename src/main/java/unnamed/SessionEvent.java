package unnamed;

/**
 * What happened with a peer, as PeerManager reports it.
 */
public final class SessionEvent {
    public static final int PEER_FOUND = 0;
    public static final int REQUEST = 1;
    public static final int ACCEPTED = 2;
    public static final int REJECTED = 3;
    public static final int PEER_LOST = 4;

    public final int type;
    public final Peer peer;

    public SessionEvent(int type, Peer peer) {
        this.type = type;
        this.peer = peer;
    }
}
