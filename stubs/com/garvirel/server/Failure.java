/*
 * Stand-in server, part of stubs/: thrown by a route to refuse a call; the server answers with
 * success false, this message and, when given, a condition (what the user must do next).
 */
package com.garvirel.server;

public class Failure extends RuntimeException {

    public final String condition;

    public Failure(String message) {
        this(message, null);
    }

    public Failure(String message, String condition) {
        super(message);
        this.condition = condition;
    }
}
