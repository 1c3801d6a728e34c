/*
 * Shows the final rankings of a finished online game and offers rematch and tie-breaker requests.
 * The constructor sorts a copy of the per-seat stats into ranking order. On the first viewing of
 * each game, it also arms the rematch popup and, for a tied game, the tie-breaker popup. update
 * and present give a visible popup priority over the screen's own buttons, while back closes
 * popups one at a time before leaving for the logged-in screen. rematch and startTie send
 * asynchronous requests and switch to the returned game on success.
 */
package com.bridetia.phaseout.online.screens;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.framework.SubScreen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.gl.TextureRegion;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.Colors;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.networking.models.Game;
import com.bridetia.phaseout.networking.models.PlayerStats;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.networking.services.GameService;
import com.bridetia.phaseout.online.subscreens.ConfirmScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnlineStatsScreen extends Screen {

  /**
   * Each flag keeps its popup visible while true; update, present and back test tie, then cancel,
   * then rematch, so only one popup is handled at a time.
   */
  boolean cancel;
  boolean tie;
  boolean rematch;
  String title;
  SubScreen cancelMessage;
  SubScreen tieMessage;
  SubScreen rematchMessage;

  /**
   * Rows start at y 38 and each later row sits 9 units lower, so with four players the rows fall
   * at 38, 29, 20 and 11.
   */
  float initX = 9;
  float initY = 38;
  float spacing = -9;

  Graphics graphics;
  protected SpriteBatcher batcher;
  protected Camera2D converter;
  protected Vector2 touchpoint;
  protected Button2 ok;
  protected Button2 play;
  protected Button2 quit;
  Button2 match;
  Button2 tieBreak;
  float[] color;
  private Button2 chat;
  /**
   * Preferences file named after the game id, read in present for the "newMessages" flag that
   * marks the chat button.
   */
  private SharedPreferences gamePreferences;
  private Game gameModel;
  /**
   * Kept in seat order: index i here is matched to index i of the game's players list and decides
   * the seat colour.
   */
  private List<PlayerStats> playerStats;
  /**
   * Copy of playerStats sorted by ranking; sorting the copy leaves the seat order in playerStats
   * intact.
   */
  private List<PlayerStats> orderedPlayerStats;

  public OnlineStatsScreen(com.bridetia.badlogic.framework.Game game, final Game gameModel) {
    super(game);
    graphics = game.getGraphics();
    batcher = new SpriteBatcher(graphics, 700, true);
    converter = new Camera2D(graphics, PhaseOutGame.SCREEN_WIDTH, PhaseOutGame.SCREEN_HEIGHT);
    touchpoint = new Vector2();
    gamePreferences = game.getSharedPreferences(gameModel.getId() + "", Context.MODE_PRIVATE);
    ok = new RectButton(73, 2.5f, 10, 5, Assets.greenButton, Assets.greenPushed);
    play = new RectButton(69.5f, 2.5f, 19, 5, Assets.greenButton, Assets.greenPushed);
    quit = new RectButton(6, 2.5f, 11, 5, Assets.redButton, Assets.redPushed);
    match = new RectButton(7.5f, 2.5f, 13.5f, 4.5f, Assets.blueButton, Assets.bluePushed);
    tieBreak = new RectButton(40, -4, 19, 4.5f, Assets.blueButton, Assets.bluePushed);
    chat = new RectButton(76, 45, 3 * 1.6f, 4.7f, Assets.chat, Assets.chatPushed);

    this.gameModel = gameModel;
    playerStats = gameModel.getPlayerStats();
    orderedPlayerStats = new ArrayList<>();
    this.orderedPlayerStats.addAll(playerStats);
    // Ranking rules: resigned players go last, then a higher next phase ranks first, then points
    // decide by the config. Example: two players both on phase 5 with 40 and 25 points under
    // low-score-wins compare as 40 - 25 = 15, so the 25-point player ranks first.
    Collections.sort(orderedPlayerStats, new Comparator<PlayerStats>() {

      @Override public int compare(PlayerStats o1, PlayerStats o2) {
        if (o1.isResigned() && !o2.isResigned()) {
          return 1;
        } else if (!o1.isResigned() && o2.isResigned()) {
          return -1;
        } else {
          if (o1.getNextPhase() != o2.getNextPhase()) {
            return o2.getNextPhase() - o1.getNextPhase();
          } else {
            if (gameModel.getConfig().isHighScoreWins()) {
              return o2.getPoints() - o1.getPoints();
            } else {
              return o1.getPoints() - o2.getPoints();
            }
          }
        }
      }
    });

    // A per-game boolean under "viewedGameOvers" makes the popups appear only the first time this
    // game's results are opened; the flag is written at once, so leaving and returning will not
    // show them again.
    SharedPreferences endPreferences = game.getSharedPreferences("viewedGameOvers", Context.MODE_PRIVATE);
    if (!endPreferences.getBoolean(gameModel.getId() + "", false)) {
      tie = gameModel.isTie();
      rematch = true;
      endPreferences.edit().putBoolean(gameModel.getId() + "", true).apply();
    }

    // Stays "YOU LOST" unless some winner's id equals the current user's id; the title also heads
    // the rematch popup.
    this.title = "YOU LOST";
    for (User winner : gameModel.getWinners()) {
      if (winner.getId() == User.getCurrentUserId(game)) {
        this.title = "YOU WON!";
        break;
      }
    }

    // Confirming clears both flags, so the rematch popup does not follow a tie-breaker request;
    // declining clears only tie, so the rematch popup shows next.
    tieMessage = new ConfirmScreen(this, batcher) {

      @Override public void confirm() {
        Assets.playSound(Assets.click);
        startTie();
        tie = false;
        rematch = false;
      }

      @Override public void cancel() {
        Assets.playSound(Assets.click);
        tie = false;
      }
    }.setCancelLabel("NO THANKS")
            .setTitle("TIE!")
            .setBody("YOU TIED! DO YOU WANT TO CHALLENGE THEM TO A TIE-BREAKER ROUND?")
            .dropShadow(true)
            .sizeCancelButton(11 + 7.5f, 5).setBodyPos(30)
            .setWidth(55)
            .setHeight(32);

    // Either answer clears rematch, after which update hands touches back to the screen's own
    // buttons.
    rematchMessage = new ConfirmScreen(this, batcher) {

      @Override public void confirm() {
        Assets.playSound(Assets.click);
        rematch();
        rematch = false;
      }

      @Override public void cancel() {
        Assets.playSound(Assets.click);
        rematch = false;
      }
    }.setCancelLabel("NO THANKS")
            .setTitle(title)
            .setBody("WOULD YOU LIKE TO REMATCH YOUR OPPONENTS?")
            .dropShadow(true)
            .sizeCancelButton(11 + 7.5f, 5).setBodyPos(30)
            .setHeight(30)
            .setWidth(55);
  }

  @Override public void update(float deltaTime) {
    if (tie) {
      tieMessage.update(deltaTime);
    } else if (cancel) {
      cancelMessage.update(deltaTime);
    } else if (rematch) {
      rematchMessage.update(deltaTime);
    } else {
      List<InputEvents.TouchEvent> events = game.getInput().getTouchEvents();
      // Each touch is converted to world coordinates before hit-testing, because the buttons are
      // laid out in the 80 by 48 world units set in resume.
      for (int i = 0; i < events.size(); i++) {
        InputEvents.TouchEvent event = events.get(i);
        touchpoint.set(event.x, event.y);
        converter.touchToWorld(touchpoint);
        if (chat.isClicked(event, touchpoint)) {
          Assets.playSound(Assets.click);
          // The current screen is passed along so the chat screen can return here.
          game.setScreen(new ChatScreen(game, gameModel, this));
        } else if (ok.isClicked(event, touchpoint)) {
          Assets.playSound(Assets.click);
          // This branch runs only with no popup open, so back() leaves for the logged-in screen.
          back();
        } else if (!rematch && match.isClicked(event, touchpoint)) {
          Assets.playSound(Assets.click);
          rematch();
        } else if (!tie && tieBreak.isClicked(event, touchpoint)) {
          Assets.playSound(Assets.click);
          startTie();
        }
      }
    }
  }

  /**
   * Shows the loading indicator and queues the rematch call. Both callbacks end loading first; a
   * successful response opens the returned game, while a non-success status or a transport failure
   * shows a network error.
   */
  private void rematch() {
    ((PhaseOutGame) game).ui.loadStart();
    GameService gameService = ((PhaseOutGame) game).getRetrofit().create(GameService.class);
    gameService.rematch(gameModel.getId())
            .enqueue(new Callback<Game>() {
              @Override public void onResponse(Call<Game> call, Response<Game> response) {
                ((PhaseOutGame) game).ui.loadFinish();
                if (response.isSuccessful()) {
                  ((PhaseOutGame) game).goToGame(response.body());
                } else {
                  ((PhaseOutGame) game).ui.networkError();
                }
              }

              @Override public void onFailure(Call<Game> call, Throwable t) {
                t.printStackTrace();
                ((PhaseOutGame) game).ui.loadFinish();
                ((PhaseOutGame) game).ui.networkError();
              }
            });
  }

  /**
   * Same flow as rematch, but it calls the tie-breaker endpoint for this game id.
   */
  private void startTie() {
    ((PhaseOutGame) game).ui.loadStart();
    GameService gameService = ((PhaseOutGame) game).getRetrofit().create(GameService.class);
    gameService.tieBreaker(gameModel.getId())
            .enqueue(new Callback<Game>() {
              @Override public void onResponse(Call<Game> call, Response<Game> response) {
                ((PhaseOutGame) game).ui.loadFinish();
                if (response.isSuccessful()) {
                  ((PhaseOutGame) game).goToGame(response.body());
                } else {
                  ((PhaseOutGame) game).ui.networkError();
                }
              }

              @Override public void onFailure(Call<Game> call, Throwable t) {
                t.printStackTrace();
                ((PhaseOutGame) game).ui.loadFinish();
                ((PhaseOutGame) game).ui.networkError();
              }
            });
  }

  /**
   * Draw order sets layering: background, row bars, rankings and buttons, chat button, then any
   * popup last so it covers everything.
   */
  @Override public void present(float deltaTime) {
    GL10 gl = graphics.getGL();
    gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

    batcher.beginBatch(Assets.blackBg);
    batcher.drawSprite(80 / 2, 48 / 2, 80, 48, Assets.bgRegion);
    batcher.endBatch();

    batcher.beginBatch(Assets.glowAtlas);
    float y = initY;
    float x = 42;
    // One bar per player, placed at the same y values as the ranking rows drawn below.
    for (int i = 0; i < playerStats.size(); i++) {
      batcher.drawSprite(x, y - 0.5f, 10f, 69f, 270f, Assets.menuBar);
      y += spacing;
    }
    batcher.endBatch();

    batcher.beginBatch(Assets.buttonAtlas);
    Assets.font.drawText(batcher, "FINAL RANKINGS", 80 / 2, 45, 3.5f, Font.ALIGN_CENTER);

    x = initX;
    y = initY;
    for (int i = 0; i < orderedPlayerStats.size(); i++) {
      // indexOf finds the sorted entry's seat in the unsorted list. Example: if the seat-2 player
      // ranks first, the top row shows players.get(2) in green.
      int seat = playerStats.indexOf(orderedPlayerStats.get(i));
      PlayerStats stat = playerStats.get(seat);
      User user = gameModel.getPlayers().get(seat);
      // Seats 0 to 3 map to blue, red, green and yellow.
      switch (seat) {
        case 0:
          color = Colors.BLUE;
          break;
        case 1:
          color = Colors.RED;
          break;
        case 2:
          color = Colors.GREEN;
          break;
        case 3:
          color = Colors.YELLOW;
          break;
      }
      batcher.drawSprite(x, y, 9.174001f, 8.965f, Assets.designStroke);
      // A fresh array copy of the seat colour is passed as the tint.
      batcher.drawSprite(x, y, 8.8f, 8.58f, Assets.design, new float[] { color[0], color[1], color[2], color[3] });

      // The name is shortened by ellipsizeText at 15, and fitHeight chooses its font size from the
      // text and the values 17 and 2.3.
      String displayName = Font.ellipsizeText(user.getDisplayName(), 15);
      Assets.font.drawText(batcher, displayName, x, y, Assets.font.fitHeight(displayName, 17, 2.3f), Font.ALIGN_CENTER);
      // The resign flag or winner crown is drawn at this row's y.
      drawSymbol(user, stat, y);
      float smallerFont = 2.5f;

      float infoX = x + 28;
      Assets.font.drawText(batcher, "STAGES COMPLETE", infoX, y + 1.6f, smallerFont, Font.ALIGN_CENTER);
      // Shown as next phase over total phases, for example "7/10" with a ten-entry phase stack.
      Assets.font.drawText(batcher, stat.getNextPhase() + "/" + stat.getPhaseStack().length, infoX, y - 1.6f, 2.2f,
              Font.ALIGN_CENTER);

      infoX = x + 57;
      Assets.font.drawText(batcher, "POINTS:", infoX, y + 1.6f, smallerFont, Font.ALIGN_CENTER);
      Assets.font.drawText(batcher, stat.getPoints() + "", infoX, y - 1.6f, 2.2f,
              Font.ALIGN_CENTER);
      y += spacing;
    }
    // Buttons are drawn inside the open buttonAtlas batch, so they must come before endBatch.
    drawButtons();
    batcher.endBatch();

    batcher.beginBatch(Assets.chatAtlas);
    TextureRegion chatButtonRegion = Assets.chat;
    // The pushed texture is chosen by hand because this button is drawn from the chat atlas, not
    // by drawButtons.
    if (chat.isPressed) {
      chatButtonRegion = Assets.chatPushed;
    }
    batcher.drawSprite(chat.getX(), chat.getY(), chat.getWidth(), chat.getHeight(), chatButtonRegion);

    // While the game's "newMessages" preference is true, a red dot with "!" sits on the chat
    // button.
    if (gamePreferences.getBoolean("newMessages", false)) {
      batcher.drawSprite(chat.getX() + 2f, chat.getY() + 1.6f, 1.8f, 1.8f, Assets.chatCircle, Colors.RED);
      Assets.font.centerText(this.batcher, "!", this.chat.getX() + 2.15f, this.chat.getY() + 1.5f,
              1.4f, 1, 1, 1, 1);
    }
    batcher.endBatch();

    // Same priority order as update, so the popup drawn is the one receiving input.
    if (tie) {
      tieMessage.present(deltaTime);
    } else if (cancel) {
      cancelMessage.present(deltaTime);
    } else if (rematch) {
      rematchMessage.present(deltaTime);
    }
  }

  /**
   * A resigned player gets a flag at x 21 and never a crown; otherwise a crown is drawn above the
   * row for each winner whose id matches the user.
   */
  public void drawSymbol(User user, PlayerStats stat, float y) {
    if (stat.isResigned()) {
      batcher.drawSprite(21, y, 3f, 4.3f, Assets.flag);
    } else {
      for (User winner : gameModel.getWinners()) {
        if (winner.getId() == user.getId()) {
          batcher.drawSprite(initX, y + 3.8f, 4.6f, 2.7f, Assets.crown);
        }
      }
    }
  }

  /**
   * REMATCH is hidden while the rematch popup is up and TIE-BREAKER while the tie popup is up, so
   * the same request is not offered twice on screen.
   */
  public void drawButtons() {
    batcher.drawSprite(ok.getX(), ok.getY(), ok.getWidth(), ok.getHeight(), ok.region);
    Assets.font.drawText(batcher, "OK", ok.getX(), ok.getY(), ok.getHeight() * 0.5f, Font.ALIGN_CENTER);
    if (!rematch) {
      batcher.drawSprite(match.getX(), match.getY(), match.getWidth(), match.getHeight(), match.region);
      Assets.font.drawText(batcher, "REMATCH", match.getX(), match.getY(), match.getHeight() * 0.5f, Font.ALIGN_CENTER);
    }
    if (!tie) {
      batcher.drawSprite(tieBreak.getX(), tieBreak.getY(), tieBreak.getWidth(), tieBreak.getHeight(), tieBreak.region);
      Assets.font.drawText(batcher, "TIE-BREAKER", tieBreak.getX(), tieBreak.getY(), tieBreak.getHeight() * 0.5f, Font.ALIGN_CENTER);
    }
  }

  @Override public void pause() {

  }

  /**
   * Rebuilds the GL state: an orthographic 80 by 48 projection matching the coordinates used
   * throughout, plus texturing and alpha blending for the sprites.
   */
  @Override public void resume() {
    GL10 gl = graphics.getGL();
    gl.glViewport(0, 0, graphics.getWidth(), graphics.getHeight());
    gl.glMatrixMode(GL10.GL_PROJECTION);
    gl.glLoadIdentity();
    gl.glOrthof(0, 80, 0, 48, -1, 1);
    gl.glMatrixMode(GL10.GL_MODELVIEW);
    gl.glLoadIdentity();
    gl.glEnable(GL10.GL_TEXTURE_2D);
    gl.glEnable(GL10.GL_BLEND);
    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
  }

  @Override public void dispose() {
  }

  /**
   * Closes the highest-priority open popup first and leaves the screen only when none is open; it
   * always returns true, so the back press is handled here.
   */
  @Override public boolean back() {
    if (tie) {
      tie = false;
    } else if (cancel) {
      cancel = false;
    } else if (rematch) {
      rematch = false;
    } else {
      game.setScreen(new LoggedInScreen(game));
    }
    return true;
  }
}
