package com.bridetia.phaseout.networking.models;

import java.util.Date;

/**
 * One message of a game's chat thread.
 */
public class ChatMessage {
    private long id;

    private long gameId;

    private User author;

    private String text;

    private Date created;

    public ChatMessage() {
    }

    public long getId() {
        return id;
    }

    public long getGameId() {
        return gameId;
    }

    public User getAuthor() {
        return author;
    }

    public String getText() {
        return text;
    }

    public Date getCreated() {
        return created;
    }
}
