/*
 * Serializes a message as a JSON object with "type" and "info". decode attaches the receiving
 * Peer, which is not part of the JSON.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message between two phones: 0 asks to send, 1 accepts, 2 rejects; info is the sender's
 * name. On the connection it is one line of JSON.
 */
public final class PeerMessage {
    public final int type;
    public final String info;
    public final Peer peer;

    public PeerMessage(int type, String info, Peer peer) {
        this.type = type;
        this.info = info;
        this.peer = peer;
    }

    String encode() throws JSONException {
        return new JSONObject().put("type", type).put("info", info).toString();
    }

    static PeerMessage decode(String line, Peer from) throws JSONException {
        JSONObject json = new JSONObject(line);
        // A missing "type" makes getInt throw, while a missing "info" becomes an empty string.
        return new PeerMessage(json.getInt("type"), json.optString("info"), from);
    }
}
