/*
 * Checked exception that PlayTimeRecorder.getPlayedTime throws while no play day has been
 * recorded.
 */
package com.drateno.anti.exception;

public class PlayedTimeException extends Exception {
    public PlayedTimeException(String message) {
        super(message);
    }
}
