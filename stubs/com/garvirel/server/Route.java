/*
 * Stand-in server, part of stubs/: one endpoint of the replacement for the app's own server. It
 * takes the form fields of a call and returns the reply object, which the server writes as JSON.
 */
package com.garvirel.server;

public interface Route {
    Object handle(Form form) throws Exception;
}
