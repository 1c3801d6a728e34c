package com.bridetia.phaseout.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.R;

/**
 * The Android text field and send button laid over the bottom of the GL view (layout main) while
 * a chat is open. Views are only touched on the UI thread.
 */
public class ChatBar {

    public interface OnChatSubmitListener {
        void onChatSubmitted(String text);
    }

    private final Game game;

    public ChatBar(Game game, OnChatSubmitListener listener) {
        this.game = game;
        game.runOnUiThread(() -> game.findViewById(R.id.button_chat_send).setOnClickListener(v -> {
            EditText field = game.findViewById(R.id.edittext_chat);
            String text = field.getText().toString().trim();
            // Empty messages are not sent.
            if (text.isEmpty()) return;
            field.setText("");
            listener.onChatSubmitted(text);
        }));
    }

    public void show() {
        game.runOnUiThread(() -> game.findViewById(R.id.layout_chat_bar).setVisibility(View.VISIBLE));
    }

    /** Also closes the keyboard, which would otherwise stay over the next screen. */
    public void hide() {
        game.runOnUiThread(() -> {
            View field = game.findViewById(R.id.edittext_chat);
            ((InputMethodManager) game.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(field.getWindowToken(), 0);
            game.findViewById(R.id.layout_chat_bar).setVisibility(View.GONE);
        });
    }

    /** The bar's height in the 80x48 world, from its dimension and the surface height. */
    public float getGlHeight() {
        return game.getResources().getDimension(R.dimen.chat_bar_height) * PhaseOutGame.SCREEN_HEIGHT / game.getGraphics().getHeight();
    }
}
