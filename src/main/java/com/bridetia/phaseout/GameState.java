/*
 * Stores game options and a round in progress as flat primitive arrays inside one Serializable
 * object, and rebuilds the game objects from them. Each save method writes fixed-width records at
 * offsets of the form (index + group * stride) * width, and the matching load reads the same
 * layout. The loops that read lists stop at the first all-zero record, so lists must be written
 * contiguously from offset zero. Option slots 0 to slots - 1 hold saved presets, and the extra
 * slot at index slots holds the options of the round being played; saveGame and loadGame use it
 * together with per-player arrays sized from the deal count. setFields copies another instance's
 * data into this one, and setSpeed pushes timing values into static fields of AIPlayer and Hand.
 */
package com.bridetia.phaseout;

import com.bridetia.phaseout.networking.models.Achievements;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GameState implements Serializable {
    /**
     * Kept fixed so that serialized states written earlier still deserialize; Java serialization
     * rejects a stream whose class carries a different serialVersionUID.
     */
    private static final long serialVersionUID = -6938536438685755778L;
    public int rState,            //round state
               hState,            //hand state
               curPlayer,		  //whose turn it is
               turn,              //the phase in the turn
               winNumber,         //the winner number (1 - 4)
               dealer;            //the number of the dealer
    public boolean dealt;         //has the deck been dealt yet
    public static final int SPEED_SLOW = 1,
             SPEED_NORM = 2,
             SPEED_FAST = 3;
    /**
     * plyrPhases holds one phase number per entry, in blocks of phaseSize per player;
     * plyrContracts holds contSize ints for each of those entries, laid out the same way as
     * contracts.
     */
    public int[] plyrPhases, plyrContracts,
                 hands,          //player phase data
                 phaseCards,     //phase card data
                 iStats,         //track player integer stats (e.g. points, phases)
                 deck, discard; //hand data
    public final int boolSize,   //boolean option size
                     intSize,    //integer option size
                     phaseSize,  //individual phase size
                     contSize,   //individual contract size
                     slots,      //option save slot size
                     cardSize,   //individual card size
                     intStats,   //player data size
                     boolStats;  //player data size
    /**
     * Both are derived from the deal count in saveGame and loadGame, and must be set before
     * savePlayer or loadPlayer compute per-player offsets with them.
     */
    public int meldSize,         //how large the meld area is during play
               handSize;         //how large hand is
    /**
     * saved marks a stored round in progress; oSaved has one flag per preset slot only, so the
     * extra round slot at index slots never gets a flag.
     */
    public boolean saved, oSaved[];
    public boolean[] bStats,       //track boolean player stats (isAI, isMoving, isSkipped)
                     phaseComplete;
    public String[] names;         //saved options names
    /**
     * Names are indexed by player number, where player 1 goes to player1, and so on up to 4.
     */
    public String player1, player2, player3, player4;
    /**
     * Static, so it is shared by every instance and is not written by Java serialization;
     * soundState is the per-instance copy that does get saved.
     */
    public static boolean soundEnabled;

    //OPTIONS FIELDS
    public int[] types, phases, contracts;
    public boolean[] bOptions;
    public int[] iOptions;

    //RATE FIELDS
    public boolean isOld, hasRated, tipShown, warningShown;
    public int speed, numLaunches, lastDate, daysPassed;
    public boolean soundState;
    public String[] plyrNames;
    public boolean[] easy;
    public Achievements achievements;


    /**
     * The size constants must be assigned before the array allocations below, because every array
     * length is computed from them.
     */
    public GameState() {

        //Sound Variables
        soundState = true;
        // This static assignment resets sound for the whole process each time a GameState is
        // constructed.
        soundEnabled = true;

        //OPTIONS NUMBERS
        boolSize = 5;
        intSize = 4;

        //PHASE VARIABLES
        phaseSize = 30;
        contSize = 4;

        //BUILD VARIABLES
        slots = 5;

        //BINARY VARIABLES
        cardSize = 3;
        intStats = 5;
        boolStats = 3;

        //SPEED VARIABLES
        setSpeed(SPEED_NORM);

        //OPTIONS VARIABLES (one extra slot for the round in progress)
        types = new int[slots + 1];
        // Six groups of 30 phase numbers: groups 0 to 4 are preset slots and group 5 is the round
        // in progress.
        phases = new int[(slots + 1) * phaseSize];
        // Four ints per phase entry, holding contract 1 type and length, then contract 2 type and
        // length.
        contracts = new int[phases.length * contSize];
        bOptions = new boolean[(slots + 1) * boolSize];
        iOptions = new int[(slots + 1) * intSize];
        // names and oSaved cover only the preset slots, so they have no entry for the extra round
        // slot.
        names = new String[slots];
        oSaved = new boolean[slots];

        //PLAYER RATE VARIABLES
        plyrNames = new String[]{"PLAYER 1", "PLAYER 2", "PLAYER 3", "PLAYER 4"};
        easy = new boolean[4];

        //ACHIEVEMENT VARIABLES
        achievements = new Achievements();
    }

    /**
     * Flips the static flag and mirrors it into soundState, so the choice survives serialization
     * of this object.
     */
    public void toggleMute(){
        if(soundEnabled) {
            soundEnabled = false;
            soundState = false;
        }
        else {
            soundEnabled = true;
            soundState = true;
        }
    }

    /**
     * Besides storing the speed, this rewrites static tuning values shared by all AI players and
     * hands. A value other than the three constants stores the speed but leaves those statics as
     * they were.
     */
    public void setSpeed(int speed){
        this.speed = speed;
        switch(speed){
            case SPEED_SLOW: AIPlayer.cardSpeed = 100;
                    AIPlayer.waitTime = 0.9f;
                    Hand.scalar = 0.45f;
                    Hand.vel = 80;
                    break;
            case SPEED_NORM: AIPlayer.cardSpeed = 137;
                    AIPlayer.waitTime = 0.5f;
                    Hand.scalar = 0.41f;
                    Hand.vel = 80;
                    break;
            case SPEED_FAST: AIPlayer.cardSpeed = 170;
                    AIPlayer.waitTime = 0.27f;
                    Hand.scalar = 0.37f;
                    Hand.vel = 110;
                    break;
        }
    }

    //HELPER METHOD FOR SAVING CONTRACTS
    public void saveContracts(Contract contract1, Contract contract2, int[] contData, int index, int type){

        // The type argument is a group offset already multiplied by phaseSize. For example, slot
        // 2, phase index 3 gives (3 + 60) * 4 = 252, so the record occupies entries 252 to 255.
        int jump = (index * contSize) + (type * contSize);

        contData[0 + jump] = contract1.type;
        contData[1 + jump] = contract1.length;

        // A missing second contract is stored as type 0, which loadContract turns back into null.
        if(contract2 != null) {
            contData[2 + jump] = contract2.type;
            contData[3 + jump] = contract2.length;
        }
        else {
            contData[2 + jump] = 0;
            contData[3 + jump] = 0;
        }

    }

    //HELPER METHOD FOR SAVING ROUND PHASES
    public void savePhase(Phase phase, int index, int group){
        // The phase number sits at index + group * phaseSize, and its contracts use the same entry
        // position scaled by contSize.
        phases[index + (group * phaseSize)] = phase.number;
        saveContracts(phase.contract1,
                          phase.contract2,
                          contracts,
                          index,
                          group * phaseSize);
    }

    //SAVE OPTIONS TO THE GIVEN SLOT
    public void saveOptions(GameOptions options, int slot){

        //DELETE OLD SLOT
        clearOptions(slot);

        //SAVE THE TYPE
        types[slot] = options.type;

        //SAVE THE BOOLEANS
        bOptions[0 + (slot * boolSize)] = options.chooseSkip;
        bOptions[1 + (slot * boolSize)] = options.colorRuns;
        bOptions[2 + (slot * boolSize)] = options.reuseWild;
        bOptions[3 + (slot * boolSize)] = options.scoreToWin;
        bOptions[4 + (slot * boolSize)] = options.shufflePhases;

        //SAVE THE NUMBERS
        iOptions[0 + (slot * intSize)] = options.dealCount;
        iOptions[1 + (slot * intSize)] = options.numPhases;
        iOptions[2 + (slot * intSize)] = options.numSkips;
        iOptions[3 + (slot * intSize)] = options.numWilds;

        //SAVE THE PHASES
        for(int i = 0; i < options.phases.size(); i++) {
            // Phases are written from index 0 with no gaps, and clearOptions has already zeroed
            // the rest of the slot. loadOptions therefore stops at the first zero number just
            // after the last saved phase. A slot has room for phaseSize phases.
            savePhase(options.phases.get(i), i, slot);
        }

        //FLAG
        if(slot < slots) oSaved[slot] = true;

    }
    
    //HELPER METHOD FOR CLEARING CONTRACTS
    public void clearContracts(int[] contData, int index, int type) {
        // Uses the same offset formula as saveContracts, so it zeroes exactly the four ints that a
        // save would write.
        int jump = (index * contSize) + (type * contSize);

        for(int i = 0; i < contSize; i++) {
            contData[i + jump] = 0;
        }
    }

    //HELPER METHOD FOR CLEARING PHASE / INSTANCE
    public void clearPhase(int index, int group){
        // A phase number of 0 is the end-of-list marker that loadOptions and loadPhase callers
        // test for.
        phases[index + (group * phaseSize)] = 0;
        clearContracts(contracts,
                       index,
                       group * phaseSize);
    }

    //ERASE SAVED SLOT GIVEN
    public void clearOptions(int slot) {

        //CLEAR THE TYPE
        types[slot] = 0;

        //CLEAR THE BOOLEANS
        bOptions[0 + (slot * boolSize)] = false;
        bOptions[1 + (slot * boolSize)] = false;
        bOptions[2 + (slot * boolSize)] = false;
        bOptions[3 + (slot * boolSize)] = false;
        bOptions[4 + (slot * boolSize)] = false;

        //CLEAR THE NUMBERS
        iOptions[0 + (slot * intSize)] = 0;
        iOptions[1 + (slot * intSize)] = 0;
        iOptions[2 + (slot * intSize)] = 0;
        iOptions[3 + (slot * intSize)] = 0;

        //CLEAR THE PHASES
        for(int i = 0; i < phaseSize; i++) {
            // Every phaseSize entry is cleared, not just the ones in use, so no record from an
            // older save can follow the new list. The flag below is only touched for preset slots,
            // since oSaved has no entry for the round slot.
            clearPhase(i,slot);
        }

        //FLAG
        if(slot < slots) oSaved[slot] = false;

    }

    //HELPER METHOD FOR LOADING CONTRACTS
    public Contract loadContract(int cont, int[] contData, int index, int type) {

        // cont * 2 - 1 points at the length field, with the type one int before it. Contract 1
        // adds 1, giving type at offset 0 and length at 1; contract 2 adds 3, giving type at 2 and
        // length at 3.
        int jump = (index * contSize) + (type * contSize) + (cont * 2 - 1);
        Contract contract = null;

        //TYPE: 1 = RUN, 2 = SET, 3 = COLOR
        switch(contData[jump - 1]) {
            // A cleared or unset type of 0 matches no case, so the method returns null.
            case 1: contract = new Run(contData[jump]); break;
            case 2: contract = new Set(contData[jump]); break;
            case 3: contract = new ColorGroup(contData[jump]); break;
        }

        return contract;
    }

    //HELPER METHOD FOR LOADING ROUND PHASES
    public Phase loadPhase(int index, int group) {
        // Rebuilds a preset or round-slot phase from the shared phases and contracts arrays.
        Phase phase = new Phase();
        phase.setNumber(phases[index + (group * phaseSize)]);

        Contract contract1 = loadContract(1, contracts, index,
                                          group * phaseSize);
        // Contracts are added only when a type was stored, so a phase saved with one contract
        // comes back with one.
        if(contract1 != null) phase.addContract(contract1, 1);

        Contract contract2 = loadContract(2, contracts, index,
                                          group * phaseSize);
        if(contract2 != null) phase.addContract(contract2, 2);

        return phase;
    }

    //LOAD OPTIONS FROM SAVE
    public GameOptions loadOptions(int slot) {
        GameOptions options = new GameOptions();

        options.type = types[slot];

        //LOAD BOOLEANS
        options.setSkipping(bOptions[0 + (slot * boolSize)]);
        options.setColorRuns(bOptions[1 + (slot * boolSize)]);
        options.setWildTrading(bOptions[2 + (slot * boolSize)]);
        options.setScoring(bOptions[3 + (slot * boolSize)]);
        options.setPhaseShuffle(bOptions[4 + (slot * boolSize)]);

        //LOAD NUMBERS
        options.setDealCount(iOptions[0 + (slot * intSize)]);
        options.setPhases(iOptions[1 + (slot * intSize)]);
        options.setSkips(iOptions[2 + (slot * intSize)]);
        options.setWilds(iOptions[3 + (slot * intSize)]);

        //LOAD PHASES
        options.phases.clear();
        // Reading stops at the first phase number of 0, which relies on phases having been saved
        // contiguously from index 0.
        for(int i = 0; i < phaseSize; i++) {
            Phase phase = loadPhase(i, slot);
            if(phase.number != 0) options.phases.add(phase);
            else break;
        }

        return options;
    }

    //HELPER METHOD FOR SAVING CARDS IN ROUND
    public void saveCard(Card card, int[] cardData, int index, int player){
        // The player argument is already scaled to a record index, for example plyr * handSize.
        // Each card takes three ints: type, value and color.
        int jump = (index * cardSize) + (player * cardSize);
        cardData[0 + jump] = card.type;
        cardData[1 + jump] = card.value;
        cardData[2 + jump] = card.color;
    }

    //HELPER METHOD FOR SAVING PHASES
    public void savePlayerPhase(Phase phase, int index, int plyr){
        // Same layout as savePhase, but into the per-player arrays, with blocks of phaseSize per
        // player.
        plyrPhases[index + (plyr * phaseSize)] = phase.number;
        saveContracts(phase.contract1,
                      phase.contract2,
                      plyrContracts,
                      index,
                      plyr * phaseSize);
    }

    //HELPER METHOD FOR SAVING PLAYERS
    public void savePlayer(Player player, Phase hitPhase){
        // Player numbers run from 1 to 4, so plyr is the zero-based block index into every
        // per-player array.
        int plyr = player.number - 1;

        switch(plyr){
            case 0: player1 = player.name; break;
            case 1: player2 = player.name; break;
            case 2: player3 = player.name; break;
            case 3: player4 = player.name; break;
        }

        // The difficulty flag is recorded only for AI players; for a human the stored entry keeps
        // whatever value it had.
        if(player.isAI) easy[plyr] = ((AIPlayer)player).isEasy;

        // Three booleans per player: isAI, isMoving, isSkipped.
        bStats[0 + (plyr * boolStats)] = player.isAI;
        bStats[1 + (plyr * boolStats)] = player.isMoving;
        bStats[2 + (plyr * boolStats)] = player.isSkipped;

        // Five ints per player: addPoints, curPhase, number, points, state; loadPlayer reads them
        // back in this order.
        iStats[0 + (plyr * intStats)] = player.addPoints;
        iStats[1 + (plyr * intStats)] = player.curPhase;
        iStats[2 + (plyr * intStats)] = player.number;
        iStats[3 + (plyr * intStats)] = player.points;
        iStats[4 + (plyr * intStats)] = player.state;

        int j;
        // j is kept after the loop so that any cards in play are appended directly after the hand
        // cards.
        for(j = 0; j < player.hand.size(); j++) {
            saveCard(player.hand.get(j), hands, j, plyr * handSize);
        }
        //SAVE HITTING THE PHASE
        if(player.state == 4) {
            // In state 4, the cards being laid down for the phase are returned to the hand record,
            // with null entries skipped so they do not break the list.
            for(Card c : hitPhase.contCards1) {
                if(c == null) continue;
                saveCard(c, hands, j, plyr * handSize);
                j++;
            }
            if(hitPhase.contract2 != null) {
                for(Card c : hitPhase.contCards2) {
                    if(c == null) continue;
                    saveCard(c, hands, j, plyr * handSize);
                    j++;
                }
            }
        }
        // In states 4 and 5, prefix and suffix cards are also appended to the hand, and the stored
        // state is rewritten to 3. A restored player therefore resumes from state 3 holding every
        // card that was in flight.
        if(player.state == 4 || player.state == 5) {
            for(Card c : hitPhase.prefix1) {
                saveCard(c, hands, j, plyr * handSize);
                j++;
            }
            for(Card c : hitPhase.suffix1) {
                saveCard(c, hands, j, plyr * handSize);
                j++;
            }
            if(hitPhase.contract2 != null) {
                for(Card c : hitPhase.prefix2) {
                    saveCard(c, hands, j, plyr * handSize);
                    j++;
                }
                for(Card c : hitPhase.suffix2) {
                    saveCard(c, hands, j, plyr * handSize);
                    j++;
                }
            }
            iStats[4 + (plyr * intStats)] = 3;
        }

        Phase phase;
        // The whole phase stack is saved, but melded cards are saved only for the current phase
        // and only once it is complete.
        for(int i = 0; i < player.phaseStack.size(); i++){
            phase = player.phaseStack.get(i);
            savePlayerPhase(phase, i, plyr);
            if(i == player.curPhase && phase.isComplete) {
                phaseComplete[plyr] = true;
                for(int k = 0; k < phase.contCards1.size(); k++) {
                    saveCard(phase.contCards1.get(k), phaseCards, k, plyr * meldSize);
                }
                if(phase.contract2 != null) {
                    for(int k = 0; k < phase.contCards2.size(); k++) {
                        // The second contract's cards start halfway into the player's meld block,
                        // so each contract has meldSize / 2 card records.
                        saveCard(phase.contCards2.get(k), phaseCards, k + (meldSize / 2), plyr * meldSize);
                    }
                }
            }
        }
    }

    //MASSIVE METHOD FOR SAVING A ROUND IN PROGRESS
    public void saveGame(Round round){
        // Clears the previous round first, so stale state such as winNumber cannot survive into
        // this save.
        deleteGame();

        // Players who are out of play are counted too, because their records are saved as well.
        round.options.numPlayers = round.players.size() + round.losers.size();
        // handSize leaves one place beyond the deal for a drawn card. With a deal count of 10,
        // handSize is 11 and meldSize is 72, giving 36 meld records per contract.
        handSize = round.options.dealCount + 1;
        meldSize = (round.options.dealCount * 8) - 8;

        plyrPhases = new int[round.options.numPlayers * phaseSize];
        plyrContracts = new int[round.options.numPlayers * contSize *
                                phaseSize];
        // phaseCards is indexed as plyr * meldSize card records of cardSize ints each.
        phaseCards = new int[meldSize * round.options.numPlayers * cardSize];
        phaseComplete = new boolean[round.options.numPlayers];
        hands = new int[round.options.numPlayers * handSize * cardSize];
        iStats = new int[round.options.numPlayers * intStats];
        bStats = new boolean[round.options.numPlayers * boolStats];
        // Sized for 96 cards plus the configured skips and wilds, so the whole deck fits in one
        // array.
        deck = new int[(96 + round.options.numSkips +
                         round.options.numWilds) * cardSize];
        // The discard pile gets the same capacity because it may hold the whole deck.
        discard = new int[deck.length];

        // Options go into the extra slot at index slots, which is where loadGame reads them from.
        saveOptions(round.options, slots);
        dealer = round.dealer;

        // With no winner, winNumber stays 0 from deleteGame, and no player number matches it on
        // load.
        if(round.winner != null) {
            winNumber = round.winner.number;
        }
        rState = round.state;

        // Each record's position comes from the player's number, not from list order, so losers
        // can be saved after active players without clashing.
        for(int i = 0; i < round.players.size(); i++){
            savePlayer(round.players.get(i), round.hand.hitPhase);
        }
        for(int i = 0; i < round.losers.size(); i++) {
            savePlayer(round.losers.get(i), round.hand.hitPhase);
        }

        hState = round.hand.state;
        dealt = round.hand.dealt;
        curPlayer = round.hand.curPlayer;
        turn = round.hand.turn;

        // Deck and discard use a group offset of 0, so card i lands at i * cardSize.
        for(int i = 0; i < round.hand.deck.deck.size(); i++) {
            saveCard(round.hand.deck.deck.get(i), deck, i, 0);
        }
        for(int i = 0; i < round.hand.discard.deck.size(); i++) {
            saveCard(round.hand.discard.deck.get(i), discard, i, 0);
        }

        // Set last, once every array has been filled.
        saved = true;

    }

    //HELPER METHOD FOR LOADING GAME CARDS
    public Card loadCard(int[] cardData, int index, int player){
        // Uses 3 directly as the record width, matching cardSize.
        Card card = null;
        int jump = (index * 3) + (player * 3);

        // Indexes that run past the array return null, which ends the calling loops safely.
        if(jump >= cardData.length - 2) return null;
        else if(cardData[jump] < 0){
            // A negative type is restored through the single-argument constructor, which takes
            // only the type.
            card = new Card(cardData[jump]);
        } else if(cardData[jump + 2] > 0){
            // Otherwise a color above 0 marks a real card; a zeroed record falls through and
            // returns null, marking the end of the list.
            card = new Card(cardData[jump + 1], cardData[jump + 2]);
        }
        return card;
    }

    //HELPER METHOD FOR LOADING PLAYER PHASES
    public Phase loadPlayerPhase(int index, int plyr) {
        // Mirror of savePlayerPhase, reading from the per-player arrays.
        Phase phase = new Phase();
        phase.setNumber(plyrPhases[index + (plyr * phaseSize)]);

        Contract contract1 = loadContract(1, plyrContracts, index,
                                          plyr * phaseSize);
        if(contract1 != null) phase.addContract(contract1, 1);

        Contract contract2 = loadContract(2, plyrContracts, index,
                                          plyr * phaseSize);
        if(contract2 != null) phase.addContract(contract2, 2);

        return phase;
    }

    //HELPER METHOD FOR RESTORING GAME
    public Player loadPlayer(int plyr){
        // The number given here is replaced below by the stored number.
        Player player = new Player(plyr + 1);

        switch(plyr){
            case 0: player.name = player1; break;
            case 1: player.name = player2; break;
            case 2: player.name = player3; break;
            case 3: player.name = player4; break;
        }

        player.isAI = bStats[0 + (plyr * boolStats)];
        player.isMoving = bStats[1 + (plyr * boolStats)];
        player.isSkipped = bStats[2 + (plyr * boolStats)];

        player.addPoints = iStats[0 + (plyr * intStats)];
        player.curPhase = iStats[1 + (plyr * intStats)];
        player.number = iStats[2 + (plyr * intStats)];
        player.points = iStats[3 + (plyr * intStats)];
        player.state = iStats[4 + (plyr * intStats)];
        // States 4 and 5 are never restored as such, matching savePlayer, which already moved
        // their in-flight cards into the hand.
        if(player.state == 4 ||
           player.state == 5) player.state = 3;

        // Reads up to handSize cards and stops at the first empty record.
        for(int i = 0; i < handSize; i++){
            Card card = loadCard(hands, i, plyr * handSize);
            if(card != null) player.hand.add(card);
            else break;
        }

        // Loads phases until the first zero number. Only the current phase gets its completion
        // flag and melded cards restored.
        player.phaseStack = new ArrayList<Phase>();
        Phase phase;
        for(int i = 0; i < phaseSize; i++){
            phase = loadPlayerPhase(i, plyr);
            if(phase.number != 0) {
                if(i == player.curPhase) {
                    phase.isComplete = phaseComplete[plyr];
                    if(phase.isComplete){
                        // The contract card lists are emptied before being refilled from
                        // phaseCards, so they hold only the saved cards.
                        phase.contCards1.clear();
                        if(phase.contract2 != null) phase.contCards2.clear();
                        for(int k = 0; k < meldSize / 2; k++) {
                            Card card = loadCard(phaseCards, k, plyr * meldSize);
                            if(card != null) phase.contCards1.add(card);
                            else break;
                        }
                        // The second contract's cards are read from the second half of the meld
                        // block, mirroring how savePlayer wrote them.
                        for(int k = 0; k < meldSize / 2; k++) {
                            Card card = loadCard(phaseCards, k + (meldSize / 2), plyr * meldSize);
                            if(card != null) phase.contCards2.add(card);
                            else break;
                        }
                    }
                }
                player.phaseStack.add(phase);
            }
            else break;
        }

        return player;

    }

    //MASSIVE METHOD FOR RESTORING A GAME IN PROGRESS
    public Round loadGame(){
        // Requires a prior saveGame, or setFields from a saved state, because it reads the round
        // slot and the per-player arrays directly.
        GameOptions options = loadOptions(slots);
        Round round = new Round(options);

        // Recomputed from the restored deal count, so the offsets match those saveGame used.
        handSize = round.options.dealCount + 1;
        meldSize = (round.options.dealCount * 8) - 8;

        round.state = rState;

        //FIND NUMBER OF PLAYERS
        int numPlyrs = hands.length / (handSize * cardSize);

        //LOAD PLAYERS
        List<Player> allPlayers = new ArrayList<Player>();
        // The player count comes from the hands array length. With 4 players and a deal count of
        // 10, that is 132 / (11 * 3) = 4.
        for(int i = 0; i < numPlyrs; i++){
            Player player = loadPlayer(i);
            // Stored numbers run from 1 to 4, so a winNumber of 0 leaves round.winner null.
            if(player.number ==  this.winNumber) round.winner = player;
            allPlayers.add(player);
        }

        //CONVERT AI PLAYERS
        int a = 0;
        // The player count is set on the options before the AI players are built from them.
        round.options.setPlayers(allPlayers.size());
        for(a = 0; a < allPlayers.size(); a++) {
            Player p = allPlayers.get(a);
            if(p.isAI) {
                AIPlayer ai = new AIPlayer(p, round.options);
                // easy is indexed by player number minus one, matching how savePlayer stored it.
                ai.isEasy = easy[p.number - 1];
                allPlayers.set(a, ai);
            }
        }

        //ADD TO PLAYERS OR LOSERS
        for(a = 0; a < allPlayers.size(); a++) {
            Player p = allPlayers.get(a);
            // When a winner exists, anyone whose points or phase-stack size differs from the
            // winner's goes to losers. Everyone else, including the winner, stays in players.
            if(round.winner != null) {
                if(p.points != round.winner.points || p.phaseStack.size() !=
                                                      round.winner.phaseStack.size()) {
                    round.losers.add(p);
                }
                else round.players.add(p);
            }
            else round.players.add(p);
        }

        //SET THE DEALER
        round.dealer = curPlayer + round.players.size() - 1;
        // The derived dealer is the seat before the current player, wrapping around. With 3
        // players, curPlayer 0 gives 2, and curPlayer 2 gives 4 - 3 = 1. This value is in place
        // while setMotion and the Hand constructor run; the saved dealer replaces it before
        // returning.
        if(round.dealer > round.players.size() - 1)
            round.dealer = round.dealer - round.players.size();

        //SETUP OPPONENT INFO
        round.setMotion();

        //SAVE THE HAND
        round.hand = new Hand(round);
        // The restored hand keeps a reference back to this state object.
        round.hand.gState = this;

        round.hand.state = hState;
        round.hand.dealt = dealt;
        round.hand.curPlayer = curPlayer;
        round.hand.turn = turn;

        // Both piles are emptied first, so only the saved cards remain after loading.
        round.hand.deck.deck.clear();
        round.hand.discard.clear();
        // The bound counts ints, not cards, but loadCard's bounds check and the zero-record test
        // end the loop at the real pile size.
        for(int i = 0; i < deck.length; i++) {
            Card card = loadCard(deck, i, 0);
            if(card != null) round.hand.deck.add(card);
            else break;
        }
        for(int i = 0; i < discard.length; i++) {
            Card card = loadCard(discard, i, 0);
            if(card != null) round.hand.discard.add(card);
            else break;
        }

        //RESUME THE AI
        if(round.hand.state == Hand.IN_PLAY &&
           round.state == Round.ROUND_PLAY) {
            // AI players in play are restarted only when both the hand and the round were saved
            // mid-play. Losers are not restarted.
            for(int k = 0; k < round.players.size(); k++) {
                Player p = round.players.get(k);
                if(p.isAI) {
                    ((AIPlayer)p).startHand(round.hand);
                }
            }
        }

        //LOAD FLAGS
        round.dealer = this.dealer;

        return round;
    }

    //DELETE SAVED TEMP OPTIONS AND AD HOC ROUND GIVEN
    public void deleteGame(){
        // Clears only the round slot and the round arrays; preset slots, handSize and meldSize are
        // left untouched.
        clearOptions(slots);
        winNumber = 0;
        dealer = 0;
        rState = 0;
        // The per-player arrays are dropped rather than zeroed, because saveGame reallocates them
        // at the current player count.
        plyrPhases = null;
        plyrContracts = null;
        phaseCards = null;
        phaseComplete = null;
        hands = null;
        iStats = null;
        bStats = null;
        deck = null;
        discard = null;
        hState = 0;
        dealt = false;
        curPlayer = 0;
        turn = 0;
        player1 = null;
        player2 = null;
        player3 = null;
        player4 = null;
        saved = false;
    }

    /**
     * Copies persisted values from another instance into this one. The array fields are assigned
     * by reference, so afterwards both objects share the same arrays.
     */
    public void setFields(GameState state) {

        soundState = state.soundState;
        // Goes through setSpeed so the static AI and Hand timings match the restored speed; a
        // speed of 0 keeps the current one.
        if(state.speed != 0) setSpeed(state.speed);

        // types, plyrNames and easy are taken only when non-null, so a state lacking them keeps
        // the defaults from the constructor.
        if(state.types != null) types = state.types;

        // The remaining option and round arrays are copied even when null, so a state without a
        // saved round clears this one's round data.
        contracts = state.contracts;
        phases = state.phases;
        bOptions = state.bOptions;
        iOptions = state.iOptions;
        names = state.names;
        oSaved = state.oSaved;

        saved = state.saved;

        winNumber = state.winNumber;
        dealer = state.dealer;
        rState = state.rState;

        plyrPhases = state.plyrPhases;
        plyrContracts = state.plyrContracts;
        phaseCards = state.phaseCards;
        phaseComplete = state.phaseComplete;
        hands = state.hands;
        iStats = state.iStats;
        bStats = state.bStats;
        deck = state.deck;
        discard = state.discard;

        hState = state.hState;
        dealt = state.dealt;
        curPlayer = state.curPlayer;
        turn = state.turn;

        player1 = state.player1;
        player2 = state.player2;
        player3 = state.player3;
        player4 = state.player4;

        if(state.plyrNames != null) plyrNames = state.plyrNames;

        if(state.easy != null) easy = state.easy;

        isOld = state.isOld;
        numLaunches = state.numLaunches;
        lastDate = state.lastDate;
        hasRated = state.hasRated;
        tipShown = state.tipShown;
        warningShown = state.warningShown;

        // If an achievements object already exists, it absorbs the other one's fields through its
        // own setFields; otherwise the other object is adopted directly.
        if(state.achievements != null) {
            if(achievements != null) {
                achievements.setFields(state.achievements);
            }
            else {
                achievements = state.achievements;
            }
        }

    }

}
