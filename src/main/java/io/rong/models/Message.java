/*
 * Holds a message type string that subclasses set and callers read.
 */
package io.rong.models;

public class Message {
    protected String type;

    public String getType() {
        return this.type;
    }
}
