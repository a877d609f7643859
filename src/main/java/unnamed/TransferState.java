/*
 * Holds one session state number shared by all threads; reset returns it to zero.
 */
package unnamed;

/**
 * The state of the transfer session on screen, kept for the app while the home screen lives.
 */
public final class TransferState {
    public static volatile int sessionState;

    public static void reset() {
        sessionState = 0;
    }
}
