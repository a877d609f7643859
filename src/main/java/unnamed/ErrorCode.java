/*
 * Pairs each ad-load result with a string code for reports and a short message. The code is "0"
 * for success and runs from "1000" to "1011" for failures.
 */
package unnamed;

/**
 * Results of an ad load, each with its code for the reports and a message.
 */
public enum ErrorCode {
    RESULT_0K("0", "ok"),
    UNSPECIFIED("1000", "unspecified error"),
    NETWORK_INVALID_PARAMETER("1001", "invalid request parameters"),
    NETWORK_TIMEOUT("1002", "network timeout"),
    NETWORK_NO_FILL("1003", "no fill"),
    NETWORK_RETURN_NULL_RESULT("1004", "no usable result"),
    IMAGE_DOWNLOAD_FAILURE("1005", "image download failed"),
    IMAGE_URL_EMPTY("1006", "image url empty"),
    CONNECTION_ERROR("1007", "connection error"),
    SERVER_ERROR("1008", "server error"),
    SDK_INTERNAL_ERROR("1009", "sdk internal error"),
    LOADER_CANCEL("1010", "load cancelled"),
    UNKNOWN_APP_ID("1011", "unknown app id");

    /**
     * This is the value reports carry, e.g. ImageLoadEvent stores it under "result".
     */
    public final String code;
    public final String message;

    ErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }
}
