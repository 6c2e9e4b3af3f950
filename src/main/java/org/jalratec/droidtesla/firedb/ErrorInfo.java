package org.jalratec.droidtesla.firedb;

/**
 * The message of a failed request, shown to the user.
 */
public class ErrorInfo {
    private final String messageError;

    public ErrorInfo(String messageError) {
        this.messageError = messageError;
    }

    public String getMessageError() {
        return messageError;
    }
}
