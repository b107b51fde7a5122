/*
 * Checked exception for a failed client request, carrying an integer status alongside the usual
 * message and cause so callers can branch on the status.
 */
package cn.talnezo.sdk.client;

public class ClientRequestException extends Exception {
    /**
     * Status given by whoever throws; fixed at construction and exposed through getStatus.
     */
    private final int status;

    public int getStatus() {
        return status;
    }

    public ClientRequestException(int status, String message) {
        super(message);
        this.status = status;
    }

    public ClientRequestException(int status, String message, Throwable cause) {
        super(message, cause);
        this.status = status;
    }

    public ClientRequestException(int status, Throwable cause) {
        super(cause);
        this.status = status;
    }
}
