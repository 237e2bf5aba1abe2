/*
 * Checked exception that carries only a message, so callers must declare or catch it.
 */
package com.drateno.anti.exception;

public class HolidayNotFoundException extends Exception {
    public HolidayNotFoundException(String message) {
        super(message);
    }
}
