/*
 * Loads a game's chat thread and posts messages to it. getMessages puts the game id in the path
 * and returns the messages together with a cursor string. sendMessage posts the text with the game
 * id and returns the resulting ChatMessage.
 */
package com.bridetia.phaseout.networking.services;

import com.bridetia.phaseout.networking.models.ChatMessage;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ChatService {
    @GET("s/chat/thread/{gameId}")
    Call<ChatThreadResponse> getMessages(@Path("gameId") long gameId);

    @POST("s/chat")
    Call<ChatMessage> sendMessage(@Body ChatRequest request);

    class ChatThreadResponse {
        private List<ChatMessage> messages;
        private String cursor;

        public List<ChatMessage> getMessages() {
            return messages;
        }

        public String getCursor() {
            return cursor;
        }
    }

    class ChatRequest {
        private String text;
        private long gameId;

        public ChatRequest(String text, long gameId) {
            this.text = text;
            this.gameId = gameId;
        }
    }
}
