// Stands in for the game's REST server: the API under /api/ that networking/services declare,
// served on loopback (http://localhost:18765), with accounts, sessions, installations, games,
// hands, moves, chat and achievements kept in memory. Hands are dealt and moves checked and applied
// with the app's own networking models. Facebook and Twitter tokens are taken as given: the
// account id is the token, less the "fb-" prefix the Facebook stand-in puts before it. As a real
// server pushes to the other players' devices on a move, a chat message, a join or a resignation,
// this one queues those pushes for each installation's push token, and the device stand-in fetches
// them (GET /pushes/{token}, outside the API).
package com.bridetia.stubs.server;

import com.bridetia.phaseout.networking.models.Achievements;
import com.bridetia.phaseout.networking.models.Card;
import com.bridetia.phaseout.networking.models.ChatMessage;
import com.bridetia.phaseout.networking.models.Game;
import com.bridetia.phaseout.networking.models.GameConfig;
import com.bridetia.phaseout.networking.models.Hand;
import com.bridetia.phaseout.networking.models.Installation;
import com.bridetia.phaseout.networking.models.Move;
import com.bridetia.phaseout.networking.models.Phase;
import com.bridetia.phaseout.networking.models.PlayerStats;
import com.bridetia.phaseout.networking.models.Seat;
import com.bridetia.phaseout.networking.models.ServerConfig;
import com.bridetia.phaseout.networking.models.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {
    public static final int PORT = 18765;
    public static final String BASE_URL = "http://localhost:" + PORT;
    private static final Pattern ID_PATH = Pattern.compile("s/(games|chat/thread)/(\\d+)");
    private static GameServer running;
    /** The lowest version code the config lets play; a test raises it to ask for an update. */
    public static int minimumVersionCode = 46;

    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
    private final Random random = new Random();
    private long nextId = 1;
    private final Map<Long, User> users = new HashMap<>();
    private final Map<Long, String> passwords = new HashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<Long, Installation> installations = new HashMap<>();
    private final Map<Long, Achievements> achievements = new HashMap<>();
    private final Map<Long, Game> games = new LinkedHashMap<>();
    private final Map<Long, List<ChatMessage>> chats = new HashMap<>();
    // Each hand as JSON at each of its turns (index 0 = the deal), for replays
    private final Map<Long, List<String>> turns = new HashMap<>();
    // The pushes waiting for each push token, as the data maps PushService reads
    private final Map<String, List<Map<String, String>>> pushes = new HashMap<>();

    /**
     * Starts the server once per class loader. If the port is already taken (by a start from
     * another Robolectric sandbox or another process), that server answers instead.
     */
    public static synchronized GameServer start() {
        if (running == null) {
            running = new GameServer();
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                http.createContext("/api/", running::handle);
                http.createContext("/pushes/", running::takePushes);
                http.start();
            } catch (BindException e) {
                System.err.println("Game server stand-in: port " + PORT + " already served");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return running;
    }

    public static void main(String[] args) {
        start();
        System.out.println("Game server stand-in on " + BASE_URL + "/api/");
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String error) {
            super(error, null, false, false);
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        Object out;
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = text.isEmpty() ? null : JsonParser.parseString(text).getAsJsonObject();
            URI uri = exchange.getRequestURI();
            Map<String, String> query = new HashMap<>();
            if (uri.getRawQuery() != null) {
                for (String pair : uri.getRawQuery().split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
                }
            }
            out = route(exchange.getRequestMethod() + " " + uri.getPath().substring("/api/".length()), query,
                    exchange.getRequestHeaders().getFirst("Authorization"), body);
        } catch (Fail f) {
            code = f.code;
            out = Map.of("error", f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            out = Map.of("error", String.valueOf(e));
        }
        byte[] bytes = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /**
     * The pushes queued for the token in the path, each handed over once.
     */
    private void takePushes(HttpExchange exchange) throws IOException {
        List<Map<String, String>> queued = pushes.remove(exchange.getRequestURI().getPath().substring("/pushes/".length()));
        byte[] bytes = gson.toJson(queued == null ? List.of() : queued).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /**
     * A push to every installation of the user; extra holds more keys and values of its data.
     */
    private void push(User to, Game game, User sender, String type, String message, String... extra) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("gameId", "" + game.getId());
        data.put("title", "Phase Out");
        data.put("message", message);
        data.put("senderName", sender.getDisplayName());
        for (int i = 0; i < extra.length; i += 2) {
            data.put(extra[i], extra[i + 1]);
        }
        for (Installation installation : installations.values()) {
            if (Objects.equals(installation.getUserId(), to.getId()) && installation.getPushToken() != null) {
                pushes.computeIfAbsent(installation.getPushToken(), token -> new ArrayList<>()).add(data);
            }
        }
    }

    private void pushOthers(Game game, User sender, String type, String message) {
        for (User player : game.getPlayers()) {
            if (player.getId() != sender.getId()) {
                push(player, game, sender, type, message);
            }
        }
    }

    private Object route(String call, Map<String, String> query, String token, JsonObject body) {
        switch (call) {
            case "GET config":
                return model(ServerConfig.class, null, "adFrequency", 7, "offlineAdFrequency", 7, "apiUrl", BASE_URL,
                        "freeCurrentVersionCode", 46, "freeCurrentVersionName", "3.7",
                        "freeMinimumVersionCode", minimumVersionCode, "freeMinimumVersionName", "3.7",
                        "paidCurrentVersionCode", 46, "paidCurrentVersionName", "3.7",
                        "paidMinimumVersionCode", minimumVersionCode, "paidMinimumVersionName", "3.7");
            case "POST installations": {
                Installation sent = gson.fromJson(body, Installation.class);
                long id = sent.getId() == null || sent.getId() < 0 ? nextId++ : sent.getId();
                Installation saved = model(Installation.class, sent, "id", id);
                // A push token names one device: an older installation with it no longer gets pushes
                for (Installation other : installations.values()) {
                    if (other.getId() != id && Objects.equals(other.getPushToken(), saved.getPushToken())) {
                        other.setPushToken(null);
                    }
                }
                installations.put(id, saved);
                return saved;
            }
            case "POST signUp": {
                if (find("userName", str(body, "userName")) != null || find("email", str(body, "email")) != null) {
                    throw new Fail(409, "UserExists");
                }
                User user = put(model(User.class, null, "id", nextId++, "userName", str(body, "userName"),
                        "email", str(body, "email"), "hasPassword", true));
                passwords.put(user.getId(), str(body, "password"));
                return session(user);
            }
            case "POST logIn": {
                User user = find("userName", str(body, "userName"));
                if (user == null || !Objects.equals(passwords.get(user.getId()), str(body, "password"))) {
                    throw new Fail(401, "InvalidLogin");
                }
                return session(user);
            }
            case "POST logInFacebook":
            case "POST logInTwitter": {
                String network = call.endsWith("Facebook") ? "facebook" : "twitter";
                String id = networkId(str(body, "authToken"));
                User user = find(network + "Id", id);
                if (user == null) {
                    user = put(model(User.class, null, "id", nextId++, network + "Id", id, network + "Name", network + id));
                }
                return session(user);
            }
            case "POST forgotPassword":
            case "POST resendVerification":
                found(find("email", str(body, "email")));
                return new JsonObject();
        }
        Long userId = sessions.get(token);
        if (userId == null) {
            throw new Fail(401, "InvalidAccessToken");
        }
        User me = users.get(userId);
        switch (call) {
            case "POST s/logout":
                sessions.remove(token);
                return new JsonObject();
            case "GET s/users/me":
                return me;
            case "PUT s/updateEmail":
                unique(me, "email", str(body, "email"));
                return put(model(User.class, me, "email", str(body, "email"), "emailVerified", false));
            case "PUT s/setUserName":
                unique(me, "userName", str(body, "userName"));
                return put(model(User.class, me, "userName", str(body, "userName")));
            case "PUT s/changePassword":
                if (me.hasPassword() && !Objects.equals(passwords.get(userId), str(body, "oldPassword"))) {
                    throw new Fail(403, "WrongPassword");
                }
                passwords.put(userId, str(body, "newPassword"));
                return put(model(User.class, me, "hasPassword", true));
            case "PUT s/linkFacebook":
            case "PUT s/linkTwitter": {
                String network = call.endsWith("Facebook") ? "facebook" : "twitter";
                String id = body == null ? null : networkId(str(body, "authToken"));
                unique(me, network + "Id", id);
                return put(model(User.class, me, network + "Id", id, network + "Name", id == null ? null : network + id));
            }
            case "GET s/games":
                // A game the user resigned from is over for the user
                boolean finished = Boolean.parseBoolean(query.get("isFinished"));
                List<Game> mine = new ArrayList<>();
                for (Game game : games.values()) {
                    if (game.getPlayerIndex(userId) >= 0 && (game.isFinished() || game.didPlayerResign(userId)) == finished) {
                        mine.add(game);
                    }
                }
                return mine;
            case "GET s/games/open":
                List<Game> open = new ArrayList<>();
                for (Game game : games.values()) {
                    if (openTo(game, userId)) {
                        open.add(game);
                    }
                }
                return open;
            case "POST s/games/new": {
                JsonElement config = body.get("config");
                List<User> players = new ArrayList<>(List.of(me));
                for (JsonElement id : body.getAsJsonArray("players")) {
                    User user = found(users.get(id.getAsLong()));
                    if (!players.contains(user)) {
                        players.add(user);
                    }
                }
                return newGame(config.isJsonPrimitive() ? preset(config.getAsString()) : gson.fromJson(config, GameConfig.class),
                        players, body.get("openSeats").getAsInt(), me);
            }
            case "POST s/games/startRandom":
                for (Game game : games.values()) {
                    if (openTo(game, userId)) {
                        return join(game, me);
                    }
                }
                return newGame(preset("classic"), new ArrayList<>(List.of(me)), 1, me);
            case "POST s/games/join":
                return join(game(body), me);
            case "POST s/games/rematch": {
                Game old = game(body);
                return newGame(old.getConfig(), new ArrayList<>(old.getPlayers()), 0, me);
            }
            case "POST s/games/tieBreaker": {
                // As offline: the tied players play the tenth classic stage alone.
                Game old = game(body);
                if (!old.isTie()) {
                    throw new Fail(409, "NoTie");
                }
                GameConfig config = model(GameConfig.class, old.getConfig(), "phases", List.of(new Phase(9)), "shufflePhases", false);
                return newGame(config, new ArrayList<>(old.getWinners()), 0, me);
            }
            case "PUT s/games/moves":
                return sendMoves(game(body), userId, body);
            case "PUT s/games/resign": {
                Game game = resign(game(body), userId);
                pushOthers(game, me, "resign", me.getDisplayName() + " resigned");
                return game;
            }
            case "POST s/chat": {
                Game game = game(body);
                ChatMessage message = model(ChatMessage.class, null, "author", me, "text", str(body, "text"));
                chats.get(game.getId()).add(0, message);
                pushOthers(game, me, "chat", message.getText());
                return message;
            }
            case "GET s/achievements":
                return achievements.getOrDefault(userId, new Achievements());
            case "POST s/achievements":
                achievements.put(userId, gson.fromJson(body, Achievements.class));
                return achievements.get(userId);
        }
        if (call.startsWith("GET s/users/getBy") && query.size() == 1) {
            // The one query parameter (email, userName, facebookId, twitterId) is the User field
            Map.Entry<String, String> by = query.entrySet().iterator().next();
            return found(find(by.getKey(), by.getValue()));
        }
        Matcher matcher = ID_PATH.matcher(call.substring(call.indexOf(' ') + 1));
        if (call.startsWith("GET ") && matcher.matches()) {
            Game game = found(games.get(Long.parseLong(matcher.group(2))));
            if (matcher.group(1).equals("games")) {
                return withReplay(game, query);
            }
            JsonObject thread = new JsonObject();
            thread.add("messages", gson.toJsonTree(chats.get(game.getId())));
            return thread;
        }
        throw new Fail(404, "NotFound");
    }

    /**
     * A model built as Gson builds it from JSON: the fields of source (null for none), then the
     * given key/value pairs, keys being the field names.
     */
    private <T> T model(Class<T> type, Object source, Object... keysAndValues) {
        JsonObject json = source == null ? new JsonObject() : gson.toJsonTree(source).getAsJsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.add((String) keysAndValues[i], gson.toJsonTree(keysAndValues[i + 1]));
        }
        return gson.fromJson(json, type);
    }

    private static String str(JsonObject body, String key) {
        return body == null || !body.has(key) || body.get(key).isJsonNull() ? null : body.get(key).getAsString();
    }

    private static <T> T found(T found) {
        if (found == null) {
            throw new Fail(404, "NotFound");
        }
        return found;
    }

    private Game game(JsonObject body) {
        return found(games.get(body.get("gameId").getAsLong()));
    }

    // ---- accounts

    /**
     * The user whose field (a User JSON key) equals value, ignoring case; null if none or no value.
     */
    private User find(String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (User user : users.values()) {
            JsonElement element = gson.toJsonTree(user).getAsJsonObject().get(field);
            if (element != null && element.getAsString().equalsIgnoreCase(value)) {
                return user;
            }
        }
        return null;
    }

    private void unique(User me, String field, String value) {
        User other = find(field, value);
        if (other != null && other.getId() != me.getId()) {
            throw new Fail(409, field + "Taken");
        }
    }

    /**
     * Stores the user and shows it in the games it plays, won or created.
     */
    private User put(User user) {
        users.put(user.getId(), user);
        for (Game game : games.values()) {
            game.getPlayers().replaceAll(p -> p.getId() == user.getId() ? user : p);
            game.getWinners().replaceAll(p -> p.getId() == user.getId() ? user : p);
            if (game.getCreator().getId() == user.getId()) {
                games.put(game.getId(), model(Game.class, game, "creator", user));
            }
        }
        return user;
    }

    private Map<String, Object> session(User user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user.getId());
        return Map.of("accessToken", token, "user", user);
    }

    private static String networkId(String authToken) {
        if (authToken == null || authToken.isEmpty()) {
            throw new Fail(401, "InvalidAuthToken");
        }
        return authToken.startsWith("fb-") ? authToken.substring(3) : authToken;
    }

    // ---- games

    private GameConfig preset(String name) {
        boolean special = name.equals("special");
        List<Phase> phases = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            phases.add(new Phase(i));
        }
        return model(GameConfig.class, null, "phases", phases, "autoSkip", !special, "tradingAllowed", special,
                "sameColorRuns", special, "shufflePhases", special, "highScoreWins", special,
                "wildCardCount", 8, "skipCardCount", 4);
    }

    private Game newGame(GameConfig config, List<User> players, int openSeats, User creator) {
        List<PlayerStats> stats = new ArrayList<>();
        for (User ignored : players) {
            stats.add(model(PlayerStats.class, null, "phaseStack", new int[0]));
        }
        Date now = new Date();
        Game game = model(Game.class, null, "id", nextId++, "players", players, "playerStats", stats, "hands", List.of(),
                "openSeats", openSeats, "winners", List.of(), "creator", creator, "config", config, "created", now, "updated", now);
        games.put(game.getId(), game);
        chats.put(game.getId(), new ArrayList<>());
        if (openSeats == 0) {
            deal(game);
        }
        return game;
    }

    private static boolean openTo(Game game, long userId) {
        return game.getOpenSeats() > 0 && !game.isFinished() && game.getPlayerIndex(userId) < 0;
    }

    private Game join(Game game, User me) {
        if (!openTo(game, me.getId())) {
            throw new Fail(409, "CannotJoin");
        }
        game.getPlayers().add(me);
        game.getPlayerStats().add(model(PlayerStats.class, null, "phaseStack", new int[0]));
        game = touch(game, "openSeats", game.getOpenSeats() - 1);
        if (game.getOpenSeats() == 0) {
            deal(game);
        }
        pushOthers(game, me, "join", me.getDisplayName() + " joined the game");
        return game;
    }

    private Game touch(Game game, Object... keysAndValues) {
        Object[] pairs = Arrays.copyOf(keysAndValues, keysAndValues.length + 2);
        pairs[keysAndValues.length] = "updated";
        pairs[keysAndValues.length + 1] = new Date();
        Game updated = model(Game.class, game, pairs);
        games.put(updated.getId(), updated);
        return updated;
    }

    /**
     * Deals the next hand: the first one once every seat is taken (the dealer is the last seat, so
     * the first seat starts), later ones with the deal passing on a seat. Resigned players get no
     * seat. The deck's first card is its top, as is the discard pile's.
     */
    private void deal(Game game) {
        GameConfig config = game.getConfig();
        int players = game.getPlayers().size();
        int stages = config.getPhases().size();
        if (game.getHands().isEmpty()) {
            // As offline: every stage once per player, shuffled if the rules say so, then dealt out
            List<Integer> deckOfStages = new ArrayList<>();
            for (int i = 0; i < players * stages; i++) {
                deckOfStages.add(i % stages);
            }
            if (config.isShufflePhases()) {
                Collections.shuffle(deckOfStages, random);
            }
            for (int i = 0; i < players; i++) {
                game.getPlayerStats().set(i, model(PlayerStats.class, game.getPlayerStats(i),
                        "phaseStack", deckOfStages.subList(i * stages, (i + 1) * stages)));
            }
        }
        List<Card> deck = new ArrayList<>();
        for (int value = 1; value <= 12; value++) {
            for (int color = 1; color <= 4; color++) {
                deck.add(new Card(value, color));
                deck.add(new Card(value, color));
            }
        }
        deck.addAll(Collections.nCopies(config.getWildCardCount(), new Card(Card.WILD)));
        deck.addAll(Collections.nCopies(config.getSkipCardCount(), new Card(Card.SKIP)));
        Collections.shuffle(deck, random);
        List<Seat> seats = new ArrayList<>();
        for (int i = 0; i < players; i++) {
            PlayerStats stats = game.getPlayerStats(i);
            Seat seat = null;
            if (!stats.isResigned()) {
                seat = new Seat();
                seat.setHand(new ArrayList<>(deck.subList(0, 10)));
                deck.subList(0, 10).clear();
                seat.setMeld1(new ArrayList<>());
                seat.setMeld2(new ArrayList<>());
                seat.setPoints(stats.getPoints());
                seat.setPhaseIndex(stats.getNextPhase());
            }
            seats.add(seat);
        }
        Hand previous = game.getCurrentHand();
        Hand hand = model(Hand.class, null, "id", nextId++, "moves", List.of(), "discardPile", List.of());
        hand.setSeats(seats);
        hand.setDeck(deck);
        hand.setDealerIndex(previous == null ? players - 1 : (previous.getDealerIndex() + 1) % players);
        hand.setCurrentPlayerIndex(hand.getDealerIndex());
        flip(hand);
        game.getHands().add(hand);
        hand.advanceToNextPlayer(game);
        turns.put(hand.getId(), new ArrayList<>(List.of(gson.toJson(hand))));
    }

    /**
     * As offline: the deck's top card goes face up on the discard pile, skips being put under the
     * deck.
     */
    private static void flip(Hand hand) {
        List<Card> deck = hand.getDeck();
        while (deck.get(0).isSkip()) {
            deck.add(deck.remove(0));
        }
        hand.getDiscardPile().add(0, deck.remove(0));
    }

    /**
     * The player's moves of one turn, checked and applied on a copy of the hand that replaces it
     * only if all hold. The hand sent becomes the player's (its order is the player's).
     */
    private Game sendMoves(Game game, long userId, JsonObject body) {
        int me = game.getPlayerIndex(userId);
        Hand current = game.getCurrentHand();
        if (game.isFinished() || current == null || current.getCurrentPlayerIndex() != me
                || body.get("currentTurn").getAsInt() != current.getTurn()) {
            throw new Fail(409, "NotYourTurn");
        }
        Hand hand = gson.fromJson(gson.toJson(current), Hand.class);
        List<Boolean> wasSkipped = new ArrayList<>();
        for (Seat seat : hand.getSeats()) {
            wasSkipped.add(seat != null && seat.isSkipped());
        }
        for (Move move : gson.fromJson(body.get("moves"), Move[].class)) {
            if (move.getPlayerIndex() != me || !apply(game, hand, move)) {
                throw new Fail(400, "InvalidMove");
            }
            hand.getMoves().add(move);
        }
        int skipped = -1;
        for (int i = 0; i < wasSkipped.size(); i++) {
            if (hand.getSeat(i) != null && hand.getSeat(i).isSkipped() && !wasSkipped.get(i)) {
                skipped = i;
            }
        }
        Seat seat = hand.getSeat(me);
        seat.setHand(new ArrayList<>(Arrays.asList(gson.fromJson(body.get("hand"), Card[].class))));
        hand.setTurn(hand.getTurn() + 1);
        game.getHands().set(game.getHands().size() - 1, hand);
        if (seat.getHand().isEmpty()) {
            hand.setOver(true);
        } else {
            hand.advanceToNextPlayer(game);
        }
        turns.get(hand.getId()).add(gson.toJson(hand));
        game = hand.isOver() ? score(game, hand) : touch(game);
        // The skipped player hears of the skip, the others whose turn it is now
        User sender = users.get(userId);
        User next = game.getPlayer(game.getCurrentHand().getCurrentPlayerIndex());
        for (int i = 0; i < game.getPlayers().size(); i++) {
            User player = game.getPlayer(i);
            if (i == skipped) {
                push(player, game, sender, "move", sender.getDisplayName() + " skipped you", "skippedPlayerId", "" + player.getId());
            } else if (i != me && !game.isFinished()) {
                push(player, game, sender, "move", player.getId() == next.getId() ? "It's your turn!" : sender.getDisplayName() + " played",
                        "nextPlayerId", "" + next.getId());
            } else if (i != me) {
                push(player, game, sender, "move", "The game is over");
            }
        }
        return game;
    }

    private static Phase phase(Game game, Hand hand, int player) {
        return game.getConfig().getPhase(game.getPlayerStats(player).getPhaseStack()[hand.getSeat(player).getPhaseIndex()]);
    }

    private boolean apply(Game game, Hand hand, Move move) {
        GameConfig config = game.getConfig();
        Seat seat = hand.getSeat(move.getPlayerIndex());
        Card card = move.getCard();
        Seat target = hand.getSeat(move.getTargetPlayerIndex());
        List<Card> meld = target == null ? null : target.getMeld(move.getMeldIndex());
        switch (move.getType()) {
            case Move.DRAW_DECK:
                if (!hand.getDeck().remove(card)) {
                    return false;
                }
                seat.addToHand(card);
                if (hand.getDeck().isEmpty()) {
                    // As offline: the discard pile is shuffled into the deck and a card turned up
                    hand.getDeck().addAll(hand.getDiscardPile());
                    hand.getDiscardPile().clear();
                    Collections.shuffle(hand.getDeck(), random);
                    flip(hand);
                }
                return true;
            case Move.DRAW_DISCARD:
                if (hand.getDiscardPile().isEmpty() || !hand.getDiscardPile().get(0).equals(card)) {
                    return false;
                }
                seat.addToHand(hand.getDiscardPile().remove(0));
                return true;
            case Move.MELD:
                if (!seat.getMeld1().isEmpty() || !seat.handContains(move.getMeld1(), move.getMeld2())
                        || !phase(game, hand, move.getPlayerIndex()).areMeldsValid(move.getMeld1(), move.getMeld2(), config.isSameColorRuns())) {
                    return false;
                }
                seat.applyMelds(move.getMeld1(), move.getMeld2());
                return true;
            case Move.HIT: {
                List<Card> cards = move.getCards();
                boolean atStart = move.isAtStart();
                if (seat.getMeld1().isEmpty() || meld == null || meld.isEmpty() || cards == null || !seat.handContains(cards)
                        || !phase(game, hand, move.getTargetPlayerIndex()).isMeldValid(move.getMeldIndex(),
                        atStart ? cards : null, meld, atStart ? null : cards, config.isSameColorRuns())) {
                    return false;
                }
                cards.forEach(seat::removeFromHand);
                meld.addAll(atStart ? 0 : meld.size(), cards);
                return true;
            }
            case Move.TRADE: {
                if (!config.isTradingAllowed() || meld == null || meld.isEmpty() || card == null || !seat.handContains(List.of(card))) {
                    return false;
                }
                Phase phase = phase(game, hand, move.getTargetPlayerIndex());
                int index = move.getIndex();
                int acceptable = phase.getAcceptableTradeIndex(move.getMeldIndex(), meld, card, config.isSameColorRuns());
                // In a run only the wild the card stands for can go; in a set or colour group any
                boolean run = (move.getMeldIndex() == 0 ? phase.getMeld1Type() : phase.getMeld2Type()) == Phase.TYPE_RUN;
                if (acceptable < 0 || index < 0 || index >= meld.size() || !meld.get(index).isWild() || run && acceptable != index) {
                    return false;
                }
                seat.removeFromHand(card);
                seat.addToHand(meld.set(index, card));
                return true;
            }
            case Move.DISCARD:
                if (card == null || !seat.handContains(List.of(card))) {
                    return false;
                }
                seat.removeFromHand(card);
                hand.getDiscardPile().add(0, card);
                if (card.isSkip()) {
                    if (config.isAutoSkip() || target == null || move.getTargetPlayerIndex() == move.getPlayerIndex()) {
                        hand.skipNextPlayer(game, move.getPlayerIndex());
                    } else {
                        target.setSkipped(true);
                    }
                }
                return true;
        }
        return false;
    }

    /**
     * Scores a finished hand as offline Round.calcPoints and finalizePoints do, moves on whoever
     * laid their stage, and then, as Round.getWinner, ends the game if someone completed the last
     * stage (a tie when the leader's points are matched); otherwise deals the next hand.
     */
    private Game score(Game game, Hand hand) {
        boolean highScoreWins = game.getConfig().isHighScoreWins();
        List<Integer> done = new ArrayList<>();
        for (int i = 0; i < game.getPlayers().size(); i++) {
            Seat seat = hand.getSeat(i);
            if (seat == null) {
                continue;
            }
            int points = 0;
            for (Card card : seat.getHand()) {
                points += card.isWild() ? 25 : card.isSkip() ? 15 : card.getValue() > 9 ? 10 : 5;
            }
            if (highScoreWins) {
                points = seat.getHand().isEmpty() ? 1 : 0;
            }
            PlayerStats stats = game.getPlayerStats(i);
            int nextPhase = stats.getNextPhase() + (seat.getMeld1().isEmpty() ? 0 : 1);
            game.getPlayerStats().set(i, model(PlayerStats.class, stats, "points", stats.getPoints() + points, "nextPhase", nextPhase));
            if (nextPhase == stats.getPhaseStack().length) {
                done.add(i);
            }
        }
        Integer winner = null;
        boolean tie = false;
        for (int i : done) {
            int points = game.getPlayerStats(i).getPoints();
            if (winner == null) {
                winner = i;
            } else if (game.getPlayerStats(winner).getPoints() == points) {
                tie = true;
            } else if (highScoreWins ? game.getPlayerStats(winner).getPoints() < points
                    : game.getPlayerStats(winner).getPoints() > points) {
                winner = i;
                tie = false;
            }
        }
        if (winner == null) {
            deal(game);
            return touch(game);
        }
        for (int i : done) {
            if (i == winner || tie && game.getPlayerStats(i).getPoints() == game.getPlayerStats(winner).getPoints()) {
                game.getWinners().add(game.getPlayer(i));
            }
        }
        return touch(game, "isFinished", true, "isTie", tie);
    }

    /**
     * The player leaves the current hand (in the states kept for replays too); the game ends when
     * fewer than two players remain, the one left winning.
     */
    private Game resign(Game game, long userId) {
        int me = game.getPlayerIndex(userId);
        if (me < 0 || game.isFinished() || game.didPlayerResign(me)) {
            throw new Fail(409, "CannotResign");
        }
        Hand current = game.getCurrentHand();
        game.getPlayerStats().set(me, model(PlayerStats.class, game.getPlayerStats(me), "isResigned", true,
                "lastHandPlayed", game.getHands().size() - 2));
        if (current == null) {
            return touch(game);
        }
        List<String> states = turns.get(current.getId());
        for (int t = 0; t < states.size(); t++) {
            states.set(t, gson.toJson(leave(gson.fromJson(states.get(t), Hand.class), game, me)));
        }
        leave(current, game, me);
        if (game.getActivePlayersCount() > 1) {
            return touch(game);
        }
        current.setOver(true);
        states.set(states.size() - 1, gson.toJson(current));
        for (int i = 0; i < game.getPlayers().size(); i++) {
            if (!game.didPlayerResign(i)) {
                game.getWinners().add(game.getPlayer(i));
            }
        }
        return touch(game, "isFinished", true);
    }

    private static Hand leave(Hand hand, Game game, int player) {
        hand.getSeats().set(player, null);
        if (hand.getCurrentPlayerIndex() == player) {
            hand.advanceToNextPlayer(game);
        }
        return hand;
    }

    /**
     * The game, plus for a hand index the hand as it was at the given turn (-1: at the deal) and
     * the moves made in that hand since.
     */
    private JsonObject withReplay(Game game, Map<String, String> query) {
        JsonObject out = gson.toJsonTree(game).getAsJsonObject();
        int handIndex = Integer.parseInt(query.getOrDefault("fromHandIndex", "-1"));
        List<Move> playback = List.of();
        if (handIndex >= 0 && handIndex < game.getHands().size()) {
            Hand hand = game.getHands().get(handIndex);
            List<String> states = turns.get(hand.getId());
            int turn = Integer.parseInt(query.getOrDefault("fromTurnIndex", "-1"));
            Hand snapshot = gson.fromJson(states.get(Math.max(0, Math.min(turn, states.size() - 1))), Hand.class);
            out.add("handSnapshot", gson.toJsonTree(snapshot));
            playback = hand.getMoves().subList(snapshot.getMoves().size(), hand.getMoves().size());
        }
        out.add("playbackMoves", gson.toJsonTree(playback));
        return out;
    }
}
