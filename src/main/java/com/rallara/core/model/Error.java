/*
 * Carries an error's message, severity and optional throwable, set only through its constructors
 * and read through getters.
 */
package com.rallara.core.model;

public class Error {
    private String message;
    private Throwable exception;
    private String severity;

    public Error(String message, String severity, Throwable exception) {
        this(message, severity);
        this.exception = exception;
    }

    /**
     * This two-argument form leaves exception null, so callers of getException must allow for it.
     */
    public Error(String message, String severity) {
        this.message = message;
        this.severity = severity;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getException() {
        return exception;
    }

    public String getSeverity() {
        return severity;
    }
}
