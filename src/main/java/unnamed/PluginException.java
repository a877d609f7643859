/*
 * Checked Throwable that carries a message and an integer error code.
 */
package unnamed;

public class PluginException extends Throwable {
    public final int errorCode;

    public PluginException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
