/*
 * Stand-in server, part of stubs/: thrown by a route to refuse a call; the server answers with
 * success false, this message and a condition (what the user must do next; "" when none, as
 * screens compare it without a null check).
 */
package com.garvirel.server;

public class Failure extends RuntimeException {

    public final String condition;

    public Failure(String message) {
        this(message, "");
    }

    public Failure(String message, String condition) {
        super(message);
        this.condition = condition;
    }
}
