/*
 * Shows the chat history of one online game and lets the player post to it. The constructor shows
 * a ChatBar input overlay and sizes a ChatScroll to fill the space between that bar and the
 * header. It then loads the thread through a Retrofit ChatService. Each load clears the game's
 * unread-messages flag. A submitted message is sent and, on success, the whole thread is fetched
 * again. Touches go to the scroll, back returns to the screen that opened the chat, and dispose
 * hides the bar.
 */
package com.bridetia.phaseout.online.screens;

import android.content.Context;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.Colors;
import com.bridetia.phaseout.GameScreen;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.networking.models.ChatMessage;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.networking.services.ChatService;
import com.bridetia.phaseout.online.ui.ChatScroll;
import com.bridetia.phaseout.ui.ChatBar;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatScreen extends Screen implements ChatBar.OnChatSubmitListener {

    Camera2D converter;
    Vector2 touchpoint;
    List<InputEvents.TouchEvent> touchevents;

    Graphics graphics;
    public ChatScroll scroll;
    Button2 back, comment;
    float[] color;
    public Screen screen;

    private ChatBar chatBar;
    private ChatService chatService;

    private long gameId;
    SpriteBatcher batcher;
    boolean online;

    public ChatScreen(Game game, com.bridetia.phaseout.networking.models.Game baseGame, Screen screen) {
        super(game);
        chatBar = new ChatBar(game, this);
        chatBar.show();

        graphics = game.getGraphics();

        touchpoint = new Vector2();
        converter = new Camera2D(graphics, PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT);
        batcher = new SpriteBatcher(graphics, 600, true);

        // Position and size calculations to avoid overlap with ChatBar
        // Do not forget update the logic every time ChatBar changes!
        final float consumed = chatBar.getGlHeight();
        // The scroll spans from the top of the bar up to y 43, under the header at 45.5. For
        // example, a bar height of 8 gives outer 35, so the scroll is centered at 25.5 and covers
        // y 8 to 43.
        final float outer = 43f - consumed;    // difference between bar's and chat's height, consider getGlHeight correct

        scroll = new ChatScroll(game, PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT, false, true, 40, consumed + outer / 2, 80, outer);

        gameId = baseGame.getId();
        chatService = ((PhaseOutGame)game).getRetrofit().create(ChatService.class);

        back = new RectButton(6, 3, 10, 4.5f, Assets.blueButton, Assets.bluePushed);
        comment = new RectButton(46, 3, 65, 6, Assets.bubble, Assets.bubble);

        this.screen = screen;

        // The player's seat, 0 to 3, picks the highlight colour. Any other index, such as a player
        // not in the game, leaves color null.
        switch(baseGame.getPlayerIndex(User.getCurrentUserId(game))){
            case 0:
                color = Colors.BLUE2;
                break;
            case 1:
                color = Colors.RED2;
                break;
            case 2:
                color = Colors.GREEN2;
                break;
            case 3:
                color = Colors.YELLOW2;
                break;
        }

        // The scroll is initialized before loading starts, because the load callback fills this
        // same scroll.
        scroll.initialize(baseGame, batcher);

        loadChat();
    }

    @Override
    public void onChatSubmitted(String text) {
        ((PhaseOutGame) game).ui.loadStart();

        chatService.sendMessage(new ChatService.ChatRequest(text, gameId)).enqueue(new Callback<ChatMessage>() {
            @Override
            public void onResponse(Call<ChatMessage> call, Response<ChatMessage> response) {
                if (response.isSuccessful()) loadChat();
                else {
                    ((PhaseOutGame) game).ui.loadFinish();
                    ((PhaseOutGame) game).ui.networkError();
                }
            }

            @Override
            public void onFailure(Call<ChatMessage> call, Throwable t) {
                t.printStackTrace();
                ((PhaseOutGame) game).ui.loadFinish();
                ((PhaseOutGame) game).ui.networkError();
            }
        });
    }

    public long getGameId() {
        return gameId;
    }

    public void loadChat() {
        ((PhaseOutGame) game).ui.loadStart();
        // Preferences named after the game id hold the unread flag. It is cleared when the request
        // starts, even if the load then fails.
        game.getSharedPreferences("" + gameId, Context.MODE_PRIVATE)
                .edit()
                .putBoolean("newMessages", false)
                .apply();

        chatService.getMessages(gameId).enqueue(new Callback<ChatService.ChatThreadResponse>() {
            @Override
            public void onResponse(Call<ChatService.ChatThreadResponse> call, Response<ChatService.ChatThreadResponse> response) {
                ((PhaseOutGame) game).ui.loadFinish();
                if (response.isSuccessful()) {
                    // A successful response is assumed to have a body, and the scroll replaces its
                    // content with the returned messages.
                    List<ChatMessage> messages = response.body().getMessages();
                    scroll.populateChat(messages);
                } else {
                    ((PhaseOutGame) game).ui.networkError();
                }
            }

            @Override
            public void onFailure(Call<ChatService.ChatThreadResponse> call, Throwable t) {
                t.printStackTrace();
                ((PhaseOutGame) game).ui.loadFinish();
                ((PhaseOutGame) game).ui.networkError();
            }
        });
    }

    @Override
    public void update(float deltaTime) {

        touchevents = game.getInput().getTouchEvents();
        for (int i = 0; i < touchevents.size(); i++) {

            InputEvents.TouchEvent event = touchevents.get(i);

            touchpoint.set(event.x, event.y);
            converter.touchToWorld(touchpoint);

            // Each touch is converted to the 80×48 world before the scroll sees it. Scrolling
            // motion then advances once per frame below.
            scroll.dispatch(event, touchpoint, deltaTime);
        }
        scroll.update(deltaTime);
    }

    @Override
    public void present(float deltaTime) {
        GL10 gl = graphics.getGL();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        batcher.beginBatch(Assets.blackBg);
        batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
        batcher.endBatch();

        batcher.beginBatch(Assets.buttonAtlas);
        batcher.drawSprite(40, 45.5f, 90, 5.5f, Assets.bar, new float[]{0.38f, 0.38f, 0.38f, 1f});
        Assets.font.drawText( batcher, "PREVIOUS MESSAGES", 40, 45.5f, 3, Font.ALIGN_CENTER);
        batcher.endBatch();

        // Before initialization, only the background and header are drawn.
        if(scroll.isInitialized){
            scroll.present();
        }
    }

    @Override
    public void resume() {
        GL10 gl = graphics.getGL();
        gl.glViewport(0, 0, graphics.getWidth(), graphics.getHeight());
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Same 80×48 world as the fixed drawing coordinates used in present.
        gl.glOrthof(0, 80, 0, 48, -1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void pause() {
    }

    @Override
    public void dispose() {
        // Hides the input bar shown in the constructor, which would otherwise stay over the next
        // screen.
        chatBar.hide();
    }

    @Override
    public boolean back() {
        // An online game screen is set back to RUNNING before it is shown again. The back press is
        // always consumed.
        if(screen instanceof OnlineGameScreen){
            ((OnlineGameScreen) screen).state = GameScreen.RUNNING;
        }
        game.setScreen(screen);
        return true;
    }
}
