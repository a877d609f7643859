package unnamed;

/**
 * Stand-in for the MobPower SDK's load error: 1 no fill, 2 connection, 3 server.
 */
public class NativeError {
    public int code;
}
