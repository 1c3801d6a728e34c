package com.bridetia.phaseout.networking.models;

/**
 * One message of a game's chat thread.
 */
public class ChatMessage {
    private User author;

    private String text;

    public ChatMessage() {
    }

    public User getAuthor() {
        return author;
    }

    public String getText() {
        return text;
    }
}
