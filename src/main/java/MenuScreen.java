/*
 * Runs the game's front end as a state machine: update() and paint() both dispatch on the current
 * state, and setState() switches between loading, intro, menus, options, help pages, high scores
 * and play. Loading advances one step per update() call, first through GameScene.loadStep() and
 * then through music, game setup and the language texts, before it enters startState. Menu
 * handlers read the key flags set by setKeyPressed() and compare the chosen item by reference
 * against textTable entries. High scores and options are stored as one 24-byte record that is read
 * in the constructor and written when the player quits.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen {

    /**
     * State codes shared by update(), paint() and setState(); the help pages 10 to 12 must stay
     * consecutive, because updateHelpText() and renderTextPage() step through them with state + 1
     * and state - STATE_HELPTEXT1.
     */
    private static final int STATE_LOAD = 0;
    private static final int STATE_INTRO = 2;
    private static final int STATE_MENU_1PLAYER = 3;
    private static final int STATE_PAUSE_MENU = 4;
    private static final int STATE_CONFIRMATION_MENU = 5;
    private static final int STATE_OPTIONS = 6;
    private static final int STATE_PLAY_2PLAYERS = 7;
    static final int STATE_HIGHSCORES = 8;
    private static final int STATE_PLAY = 9;
    private static final int STATE_HELPTEXT1 = 10;
    private static final int STATE_HELPTEXT2 = 11;
    private static final int STATE_HELPTEXT3 = 12;
    private static final int STATE_HELPTEXT4 = 13;

    /**
     * An index into this array also counts the language blocks that loadStrings() skips in
     * txt.bin, and is the offset from textTable[22] for the language's display name, so all three
     * orders must match.
     */
    public static final String[] languageCodes = new String[]{"en", "de", "es", "fr", "it", "nl", "pt"};

    public Graphics currentGraphics;

    private Random random;

    private MainCanvas canvas;

    private int loadProgress;

    /**
     * languageIndex is the active language; languageSelection is the pending choice in the options
     * screen, applied only when the last options item is confirmed.
     */
    private int languageIndex;
    private int languageSelection;

    private int state;
    /**
     * nextState is the menu that options and help return to; startState is the state entered once
     * loading reaches 371, which is the intro at start-up and the previous menu after a language
     * reload.
     */
    private int nextState;
    private int startState;

    /**
     * Counts update() calls on the high score screen; at 100 it returns to the main menu by
     * itself.
     */
    private int idleTime;

    private int cursor;

    public boolean leftPressed;
    public boolean rightPressed;
    public boolean upPressed;
    public boolean downPressed;
    public boolean firePressed;
    public boolean backPressed;

    private boolean soundEnabled;
    private boolean vibrationEnabled;
    public boolean hintsEnabled;

    /**
     * Highlight colour recomputed by renderBackground() on every background draw, and used for the
     * selected menu item and the loading bar.
     */
    public int drawColor;

    private Font fontReadable;
    private Font fontEngraved;

    private int musicIndex;

    // index of the most recently entered high score, -1 if none
    private int highScoreIndex;

    /**
     * The menu arrays hold the same String objects as textTable, which is why the menu handlers
     * can compare items with == instead of equals().
     */
    private static String[] textTable;
    private static String[][] paragraphs;

    // state menu items
    private static String[] menuItemsMain;
    private static String[] menuItemsPause;
    private static String[] menuItemsConfirm;
    private static String[] menuItemsOptions;

    public int[] highScore1player;

    private GameScene game;

    /**
     * highScore1player must be allocated before loadSettings() runs, because the record size and
     * the decoding loop both use its length.
     */
    public MenuScreen(MainCanvas gameCanvas) {
        loadProgress = 0;
        languageIndex = 0;
        languageSelection = 0;
        state = STATE_LOAD;
        nextState = STATE_LOAD;
        startState = STATE_INTRO;
        idleTime = 0;

        // key inputs
        cursor = 0;
        leftPressed = false;
        rightPressed = false;
        upPressed = false;
        downPressed = false;
        firePressed = false;
        backPressed = false;

        // options
        soundEnabled = true;
        vibrationEnabled = false;
        hintsEnabled = true;

        musicIndex = 0;
        highScoreIndex = -1;

        highScore1player = new int[5];

        this.canvas = gameCanvas;
        this.canvas.allocate(1, 7, 0, 0);

        random = new Random(System.currentTimeMillis());
        // load fonts
        fontEngraved = MainCanvas.createFont(
                Font.FACE_PROPORTIONAL,
                Font.STYLE_BOLD,
                Font.SIZE_SMALL);
        fontReadable = MainCanvas.createFont(
                Font.FACE_PROPORTIONAL,
                Font.STYLE_PLAIN,
                Font.SIZE_SMALL);

        // load settings from rms or set defaults
        if (!loadSettings()) {
            // set language according to system, default = english
            String locale = MainCanvas.getLocale();
            // Matches by prefix, so a locale such as "de-DE" selects index 1; if nothing matches,
            // languageIndex keeps its default of 0.
            for (int i = 0; i < languageCodes.length; i++) {
                if (locale.startsWith(languageCodes[i])) {
                    languageIndex = i;
                    break;
                }
            }

            // set default highscores
            for (int i = 0; i < 5; i++)
                highScore1player[i] = 10000 * (5 - i);

        }

        this.canvas.m_bDrawFull = true;

        // GameScene is created only after the settings are loaded, so it starts with the restored
        // hint and sound options.
        game = new GameScene(gameCanvas, this);

        // set starting game state
        this.canvas.m_bMaxFrame = false;
        this.canvas.setFrameSkipping(true);
        game.updateColor(true);
    }

    public final int randomInt(int bound) {
        if (bound == 0) return 0;
        int j;
        // Folds negative values onto non-negatives without Math.abs, since -(Integer.MIN_VALUE)
        // would stay negative. Example: -1 becomes 0 and -5 becomes 4. The result lies in
        // 0..bound-1 for positive bound.
        if ((j = random.nextInt()) < 0) j = -(j + 1);
        // Example: bound 6 and nextInt() of -13 gives j = 12, and 12 % 6 = 0.
        return j % bound;
    }

    public final boolean addHighScore(int score) {
        int j;
        // Counts how many stored scores are at least score, so j is the insertion slot; equal
        // scores keep the older entry above the new one. j == 5 means the score does not qualify.
        for (j = 0; j < 5 && score <= highScore1player[j]; j++) ;
        int k;
        int l;
        // Shifts the entries from slot j onward down by one, dropping the last one; the loop runs
        // 4 - j times. Example: scores 50000, 40000, 30000, 20000, 10000 and a new 35000 give j =
        // 2, then [4] = [3] and [3] = [2], and slot 2 takes 35000. With j = 4 the loop does not
        // run and only the last entry is overwritten.
        for (k = j, l = 1; j < 4; j++) {
            highScore1player[5 - l] = highScore1player[5 - l - 1];
            l++;
        }
        // k keeps the insertion slot because the shift loop advances j. The index is recorded in
        // highScoreIndex so the high score screen can mark the new entry.
        if (k < 5) {
            highScore1player[k] = score;
            highScoreIndex = k;
            return true;
        }
        highScoreIndex = -1;
        return false;
    }


    /**
     * Always returns true and always resets the cursor to 0, so every state change starts with the
     * first item selected.
     */
    public final boolean setState(int newState) {
        // Leaving the load or play state restarts the music and redraws the backdrop.
        // setState(STATE_PLAY) stops the music again right after, so entering play leaves it
        // off.
        if (state == STATE_PLAY || state == STATE_LOAD) {
            if (soundEnabled)
                canvas.setSoundLoop(musicIndex, true);
            canvas.clearScreen(0);
            game.updateColor(true);
        }
        state = newState;
        switch (newState) {
            case STATE_LOAD:
                canvas.m_bMaxFrame = false;
                canvas.setFrameSkipping(true);
                break;

            case STATE_INTRO:
                // The intro and the end of loading switch to a frame cap without skipping, while
                // loading itself runs with frame skipping on.
                canvas.m_bMaxFrame = true;
                canvas.setFrameSkipping(false);
                break;

            case STATE_MENU_1PLAYER:
                backPressed = false;
                break;

            case STATE_OPTIONS:
                // The pending language choice restarts from the active one each time options is
                // opened, so a choice that was never confirmed is lost.
                languageSelection = languageIndex;
                break;

            case STATE_HIGHSCORES:
                idleTime = 0;
                break;

            case STATE_PLAY:
                if (soundEnabled) canvas.stopSound(musicIndex);
                canvas.m_bDrawFull = true;
                // Runs one update at once, so the first frame of play already has a game step (or,
                // if back is still held, it goes straight back to the pause menu).
                update();
                break;
        }
        cursor = 0;
        return true;
    }


    // =============================================================
    // =====================  UPDATE METHODS  ======================
    // =============================================================
    private void updateIntro() {
        // The intro does nothing itself: the first update clears fire and moves to the main menu.
        firePressed = false;
        setState(STATE_MENU_1PLAYER);
    }


    private void updateHighScores() {
        idleTime++;
        // Checks for exactly 100, so the screen times out once; setState(STATE_HIGHSCORES) resets
        // the counter each time it is entered.
        if (firePressed || idleTime == 100) {
            firePressed = false;
            setState(STATE_MENU_1PLAYER);
        }
    }

    /**
     * Clamps without wrapping and clears both direction flags, so a held key moves only one item
     * until setKeyPressed() sets the flag again. Example: five items, cursor 4 and down gives 5,
     * which is clamped back to 4.
     */
    private int moveCursor(int numItems, int currentCursor) {
        if (upPressed || downPressed) {
            currentCursor += upPressed ? -1 : 1;
            if (currentCursor < 0)
                currentCursor = 0;
            else if (currentCursor >= numItems)
                currentCursor = numItems - 1;
            downPressed = false;
            upPressed = false;
        }
        return currentCursor;
    }

    private void updateMenuMain() {
        cursor = moveCursor(menuItemsMain.length, cursor);
        if (firePressed) {
            String chText = menuItemsMain[cursor];
            firePressed = false;
            cursor = 0;
            // Reference comparison works because menuItemsMain is built from these exact textTable
            // entries in loadStep(). The last item, textTable[8], falls through to the quit
            // branch.
            if (chText == textTable[5]) { // "play"
                setState(STATE_PLAY);
            } else if (chText == textTable[6]) { // "options"
                nextState = STATE_MENU_1PLAYER;
                setState(STATE_OPTIONS);
            } else if (chText == textTable[7]) { // "help"
                nextState = STATE_MENU_1PLAYER;
                setState(STATE_HELPTEXT1);
            } else if (chText == textTable[12]) { // "highscores"
                nextState = STATE_MENU_1PLAYER;
                setState(STATE_HIGHSCORES);
            } else { // quit
                // Quitting from the main menu is the only place saveSettings() is called, so the
                // settings record is written only here.
                if (soundEnabled) canvas.stopSound(musicIndex);
                saveSettings();
                canvas.stopRunning();
            }
        }
    }

    private void updateMenuOptions() {
        boolean wasSoundEnabled = soundEnabled;
        cursor = moveCursor(menuItemsOptions.length, cursor);
        if (firePressed) {
            String chOption = menuItemsOptions[cursor];
            firePressed = false;
            // Language cycles through all seven codes and wraps from the last back to 0; it
            // changes only the pending selection.
            if (chOption == textTable[13]) { // "Language"
                if (languageSelection < languageCodes.length - 1)
                    languageSelection++;
                else
                    languageSelection = 0;
            } else if (chOption == textTable[14]) { // "sounds"
                soundEnabled = !soundEnabled;
            } else if (chOption == textTable[15]) {
                hintsEnabled = !hintsEnabled;
            } else {
                // The last item both applies the language and leaves. A new language restarts
                // loading at step 370, which reloads only the texts and menus and then returns to
                // nextState through startState.
                if (languageSelection != languageIndex) {
                    languageIndex = languageSelection;
                    // reload the texts, then return to the previous menu
                    startState = nextState;
                    loadProgress = 370;
                    setState(STATE_LOAD);
                } else
                setState(nextState);
            }
            // Runs after any confirmed item, so a sound toggle starts or stops the music at once,
            // not when the menu is left.
            if (wasSoundEnabled && !soundEnabled) {
                // sounds went off even though they were on, stop the music
                canvas.stopSound(musicIndex);
            } else if (!wasSoundEnabled && soundEnabled) {
                canvas.setSoundLoop(musicIndex, true);
            }
        }
    }

    private void updateMenuPause() {
        cursor = moveCursor(menuItemsPause.length, cursor);
        if (firePressed) {
            String chText = menuItemsPause[cursor];
            firePressed = false;
            cursor = 0;
            // Pause menu items are textTable[4], [6], [7] and [2]; the last one goes through a
            // confirmation step rather than quitting at once.
            if (chText == textTable[4]) { // "continue"
                setState(STATE_PLAY);
            } else if (chText == textTable[6]) { // "options"
                nextState = STATE_PAUSE_MENU;
                setState(STATE_OPTIONS);
            } else if (chText == textTable[7]) { // "help"
                nextState = STATE_PAUSE_MENU;
                setState(STATE_HELPTEXT1);
            } else { // quit
                setState(STATE_CONFIRMATION_MENU);
            }
        }
    }

    private void updateConfirmMenu() {
        cursor = moveCursor(menuItemsConfirm.length, cursor);
        if (firePressed) {
            firePressed = false;
            // Item 0 is textTable[0]; yes ends the game and goes back through the intro, which
            // moves on to the main menu.
            if (cursor == 0) { // yes
                game.endGame();
                setState(STATE_INTRO);
            } else { // no
                cursor = 0;
                setState(STATE_PAUSE_MENU);
            }
        }
    }




    private void updateHelpText() {
        // The range check matters because update() also sends STATE_PLAY_2PLAYERS and any unknown
        // state here; for those nothing happens.
        if (state >= STATE_HELPTEXT1 && state <= STATE_HELPTEXT4) {
            if (firePressed) {
                firePressed = false;
                canvas.clearScreen(0);
                // Pages 10 and 11 advance to the next page and page 12 returns to nextState, so
                // only three pages are shown, matching the three entries in paragraphs. The screen
                // is cleared first so no text from the old page remains.
                if (state < STATE_HELPTEXT3) {
                    setState(state + 1);
                } else {
                    // return to above menu
                    setState(nextState);
                }
            }
        }
    }

    private void updatePlay() {
        // The back key takes priority over the game step, so the frame in which back is seen does
        // not advance the game.
        if (backPressed) {
            backPressed = false;
            setState(STATE_PAUSE_MENU);
        } else {
            game.update();
        }
    }


    public final void update() {
        switch (state) {
            case STATE_LOAD: loadStep(); break;
            case STATE_INTRO: updateIntro(); break;
            case STATE_MENU_1PLAYER: updateMenuMain(); break;
            case STATE_PAUSE_MENU: updateMenuPause(); break;
            case STATE_CONFIRMATION_MENU: updateConfirmMenu(); break;
            case STATE_OPTIONS: updateMenuOptions(); break;
            case STATE_HIGHSCORES: updateHighScores(); break;
            case STATE_PLAY: updatePlay(); break;
            default: updateHelpText();
        }
    }


    // =====================================================================
    // =============================  PAINT METHODS  =======================
    // =====================================================================
    private void renderPlay(Graphics g) {
        currentGraphics = g;
        canvas.drawFrame(g);
    }

    private void renderLoading(Graphics g) {
        int x = 44;
        int y = 256;
        int w = 152;
        int h = 10;
        currentGraphics = g;
        renderBackground(g);
        MainCanvas.setColor(g, drawColor);
        g.drawRect(x, y, w, h);
        // The bar fills in proportion to loadProgress out of 371. Example: at 185 the filled width
        // is 152 * 185 / 371 = 75 pixels.
        g.fillRect(x, y, w * loadProgress / 371, h);
    }

    private void renderBackground(Graphics g) {
        // The shift moves the colour from updateColor() down one byte and the OR forces the top
        // byte to 0xFF. Example: 0x12345678 becomes 0xFF123456.
        drawColor = 0xFF000000 | (game.updateColor(false) >> 8);
        canvas.drawFrame(g);
    }

    private void renderHighScores(Graphics g) {
        int y = 82;
        int lineHeight = MainCanvas.getFontHeight(fontEngraved) + 4;
        renderBackground(g);
        MainCanvas.drawOutlinedString(g, textTable[12], 120, 62, Graphics.TOP | Graphics.HCENTER, drawColor, true);
        for (int i = 0; i < highScore1player.length; i++) {
            // The newest score is marked with arrows; highScoreIndex keeps this mark until the
            // next addHighScore() call.
            if (i == highScoreIndex)
                MainCanvas.drawOutlinedString(g, ">> " + highScore1player[i] + " <<", 120, y, Graphics.TOP | Graphics.HCENTER, drawColor, true);
            else
                MainCanvas.drawOutlinedString(g, "" + highScore1player[i], 120, y, Graphics.TOP | Graphics.HCENTER, drawColor, true);
            y += lineHeight;
        }
    }

    private void renderIntro(Graphics g) {
        renderBackground(g);
    }


    private void renderOptions(Graphics g) {
        // language, sounds, hints, back
        String[] aDisplayedText = new String[3];
        // textTable needs at least 29 entries here, since languageSelection reaches 6 and 22 + 6 =
        // 28; 17 and 18 are the texts for on and off.
        aDisplayedText[0] = textTable[22 + languageSelection];
        aDisplayedText[1] = soundEnabled ? textTable[17] : textTable[18];
        aDisplayedText[2] = hintsEnabled ? textTable[17] : textTable[18];

        renderBackground(g);
        int ay = 82;
        int lineHeight = MainCanvas.getFontHeight(fontEngraved) + 4;
        g.setFont(fontEngraved);
        MainCanvas.drawOutlinedString(g, textTable[6], 120, 62, Graphics.TOP | Graphics.HCENTER, -1, true);
        // draw menu options
        for (int i = 0; i < 4; i++) {
            String aText = menuItemsOptions[i];
            if (i < 3) aText += " " + aDisplayedText[i];
            MainCanvas.drawOutlinedString(g, aText, 120, ay, Graphics.TOP | Graphics.HCENTER, cursor == i ? drawColor : -1, true);
            ay += lineHeight;
        }
    }

    public final void paint(Graphics g) {
        switch (state) {
            case STATE_LOAD:
                // Values of 0 and 1 clear the screen instead of drawing the bar.
                if (loadProgress > 1) {
                    renderLoading(g);
                } else {
                    canvas.clearScreen(0);
                }
                break;
            // The intro and the two-player state draw nothing themselves.
            case STATE_INTRO:
                break;
            case STATE_MENU_1PLAYER:
                renderMenu(g, null, menuItemsMain);
                break;
            case STATE_PAUSE_MENU:
                renderMenu(g, textTable[3], menuItemsPause);
                break;
            case STATE_CONFIRMATION_MENU:
                renderMenu(g, textTable[2], menuItemsConfirm);
                break;
            case STATE_OPTIONS:
                renderOptions(g);
                break;
            case STATE_PLAY_2PLAYERS:
                break;
            case STATE_HIGHSCORES:
                renderHighScores(g);
                break;
            case STATE_PLAY:
                renderPlay(g);
                break;
            default:
                renderTextPage(g);
                break;
        }
    }

    private void renderMenu(Graphics g, String chTitle, String[] someMenuItems) {
        int ay;
        ay = 82;
        int lineHeight = MainCanvas.getFontHeight(fontEngraved) + 4;
        renderBackground(g);
        g.setFont(fontEngraved);
        if (chTitle != null)
            MainCanvas.drawOutlinedString(g, chTitle, 120, 62, Graphics.TOP | Graphics.HCENTER, -1, true);
        // draw menu options
        for (int i = 0; i < someMenuItems.length; i++) {
            // The selected item is drawn in drawColor and the others with -1.
            MainCanvas.drawOutlinedString(g, someMenuItems[i], 120, ay, Graphics.TOP | Graphics.HCENTER, cursor == i ? drawColor : -1, true);
            ay += lineHeight;
        }
    }

    private void renderTextPage(Graphics g) {
        // The upper bound excludes STATE_HELPTEXT4, so only paragraphs 0 to 2 are ever indexed.
        if (state >= STATE_HELPTEXT1 && state < STATE_HELPTEXT4) {
            String[] aPara = paragraphs[state - STATE_HELPTEXT1];

            g.setFont(fontReadable);
            // Draws the backdrop, which also refreshes drawColor for the text.
            renderIntro(g);

            int lineHeight = MainCanvas.getFontHeight(fontReadable) + 2;
            int yStart = (216 - lineHeight * aPara.length) >> 1;
            for (int i = 0; i < aPara.length; i++) {
                MainCanvas.drawOutlinedString(g, aPara[i], 120, 52 + yStart + i * lineHeight, Graphics.TOP | Graphics.HCENTER, drawColor, true);
            }
        }
    }


    // =============================================================
    // =================  KEY INPUT HANDLING  ======================
    // =============================================================

    public final void setKeyPressed(int keyCode, boolean pressed) {
        // Codes 1 to 4 are up, down, left and right, each clearing its opposite; 5 is fire and 6
        // is back, and both clear all four directions. Releasing a key clears its own flag, and
        // other codes are ignored.
        switch (keyCode) {
            case 1:
                upPressed = pressed;
                downPressed = false;
                break;
            case 2:
                downPressed = pressed;
                upPressed = false;
                break;
            case 3:
                leftPressed = pressed;
                rightPressed = false;
                break;
            case 4:
                rightPressed = pressed;
                leftPressed = false;
                break;
            case 5:
                firePressed = pressed;
                leftPressed = false;
                rightPressed = false;
                upPressed = false;
                downPressed = false;
                break;
            case 6:
                backPressed = pressed;
                leftPressed = false;
                rightPressed = false;
                upPressed = false;
                downPressed = false;
                break;
        }
    }

    /**
     * Overwrites backPressed with the game's own state, so a back press set by setKeyPressed() can
     * be replaced by a later call.
     */
    public final void pollBackKey() {
        if (game != null) {
            backPressed = game.isBackPressed();
        }
    }


    // =============================================================
    // ======================  LOAD METHODS  =======================
    // =============================================================

    private void loadStep() {
        try {
            // Each call does a single step so that paint() can show the bar between steps. Below
            // 368, GameScene.loadStep() returns the new progress value; 368 loads the music, 369
            // sets up the game and 370 loads texts and menus.
            if (loadProgress < 368) { // game resources
                loadProgress = game.loadStep();
            } else {
                switch (loadProgress) {
                    case 368:
                        canvas.openResource("music.bin", true);
                        musicIndex = canvas.playSound(0);
                        canvas.closeResource();
                        System.gc();
                        loadProgress++;
                        break;

                    case 369:
                        game.initialize();
                        loadProgress++;
                        break;
                    case 370:
                        System.gc();

                        // If loadStrings() returns null, the menu building below throws
                        // NullPointerException, which the catch turns into stopRunning().
                        textTable = loadStrings(languageIndex);

                        menuItemsMain = new String[]{
                                textTable[5],
                                textTable[6],
                                textTable[7],
                                textTable[12],
                                textTable[8]};

                        menuItemsPause = new String[]{
                                textTable[4],
                                textTable[6],
                                textTable[7],
                                textTable[2]};

                        menuItemsConfirm = new String[]{
                                textTable[0],
                                textTable[1]};

                        menuItemsOptions = new String[4];
                        menuItemsOptions[0] = textTable[13]; // language
                        menuItemsOptions[1] = textTable[14]; // sound
                        menuItemsOptions[2] = textTable[15]; // 'hints'
                        menuItemsOptions[3] = textTable[8]; // back

                        paragraphs = new String[3][];
                        for (int i = 0; i < 3; i++)
                            paragraphs[i] = wrapText(fontReadable, textTable[19 + i], 164, ' ');
                        System.gc();
                        loadProgress++;
                        break;
                }
            }

            // last tasks of loading stage
            if (loadProgress == 371) {
                canvas.flushIfVisible();
                setState(startState);
                // back to 15 fps without frame skipping, also when a reload skips STATE_INTRO
                canvas.m_bMaxFrame = true;
                canvas.setFrameSkipping(false);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            canvas.stopRunning();
        } catch (IllegalArgumentException e) {
            canvas.stopRunning();
        } catch (NullPointerException e) {
            canvas.stopRunning();
        }
    }

    private String[] loadStrings(int languageIndex) {
        try {
            if (!canvas.openResource("txt.bin", true)) {
                return null;
            }
            // Skips one header per language before the wanted one, so the block read next belongs
            // to languageIndex.
            for (int i = 0; i < languageIndex; i++)
                canvas.readResourceHeader();
            // A zero result from readResourceBytes means no entry, and null is returned.
            if (canvas.readResourceBytes() == 0) return null;
            byte[] aRawData = canvas.m_resourceBytes;
            DataInputStream aDIS = new DataInputStream(new ByteArrayInputStream(aRawData));
            Vector aVector = new Vector();
            String s;
            String[] aStrings;
            int j;

            // read from stream
            while ((s = MenuScreen.readLine(aDIS)) != null) {
                aVector.addElement(s);
            }

            aStrings = new String[aVector.size()];
            for (j = 0; j < aStrings.length; j++) {
                aStrings[j] = (String) aVector.elementAt(j);
            }
            aDIS.close();
            canvas.closeResource();
            return aStrings;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads single bytes as characters, so only single-byte text decodes correctly. A line ends at
     * CR, LF or a zero byte, and also at the end of the data if the line has any characters.
     */
    private static String readLine(DataInputStream source) {
        String s = "";
        try {
            char c;
            while ((c = (char) source.readUnsignedByte()) != '\r' && c != '\n' && c != 0x0) {
                s = s + c;
            }

            // look for '\n' if it was '\r'
            if (c == '\r') {
                // Treats CR as the first half of a CRLF pair and skips the byte after it. If the
                // data ends right after a CR, the catch below returns the line, or null if it is
                // empty.
                source.readUnsignedByte();
            }

            s = s.trim();
            return s;
        } catch (IOException e) {
            // end of input: a last line without a line break is still returned
            if (s.length() > 0) return s.trim();
        }
        return null;
    }

    // returns: array of strings
    // parameters: wordwrap width in pixels, separator token
    private String[] wrapText(Font font, String str, int wrap, char token) {
        Vector strVector = new Vector(10, 10);
        int wordIndex = 0;
        String current = "";
        Vector split = new Vector();
        StringBuffer word = new StringBuffer();

        int len;
        if ((len = str.length()) != 0) {
            // Splits on token; the character at the last index closes the final word, and two
            // tokens in a row produce an empty word.
            for (wordIndex = 0; wordIndex < len; wordIndex++) {
                if (str.charAt(wordIndex) != token) word.append(str.charAt(wordIndex));
                if (str.charAt(wordIndex) == token || wordIndex == len - 1) {
                    split.addElement(word.toString());
                    word = new StringBuffer();
                }
            }

        } else split.addElement(""); // prevent exceptions

        String[] wordList = new String[split.size()];
        for (wordIndex = 0; wordIndex < wordList.length; wordIndex++) {
            wordList[wordIndex] = (String) split.elementAt(wordIndex);
        }
        wordIndex = 0;

        // Fills each line greedily: words are appended, joined by token, until the measured width
        // would pass wrap, and the word that did not fit starts the next line. An empty input
        // gives a single empty line.
        while (wordIndex < wordList.length) {
            String s = "";
            int i;
            for (i = wordIndex; i < wordList.length; i++) {

                // a word starting with '@' forces a line break
                if (wordList[i].startsWith("@")) {
                    // The text collected so far becomes a line, even if it is empty, and the
                    // marker word itself is never shown.
                    strVector.addElement(s);
                    wordIndex = i + 1;
                    break;
                }

                current = s;
                current += s.length() > 0 ? "" + token : "";
                current += wordList[i];

                // if current string is bigger than the wrap width, set string with the attached words, and done with adding to this string
                // (a word wider than the wrap width on its own still gets a line of its own)
                if (MainCanvas.getStringWidth(font, current) > wrap && s.length() > 0) {
                    strVector.addElement(s);
                    wordIndex = i;
                    break;
                }
                s = current;

                // add the last word to the string
                if (i == wordList.length - 1) {
                    strVector.addElement(s);
                    wordIndex = wordList.length;
                    break;
                }
            }
        }
        String[] lines = new String[strVector.size()];
        strVector.copyInto(lines);

        return lines;
    }


    // =============================================================
    // ====================  SAVE / LOAD  =======================
    // =============================================================

    private boolean loadSettings() {
        int offset = 0;
        int i;

        // The record is 5 * 4 + 4 = 24 bytes: five scores of four bytes each, then hints, sound,
        // vibration and language, one byte each.
        int size = highScore1player.length * 4;
        size += 4; // hintsEnabled + soundEnabled + vibrationEnabled + languageIndex

        byte[] bytes;
        if ((bytes = canvas.readRecord(size)) == null)
            return false;

        // scores
        int value;
        for (int j = 0; j < highScore1player.length; j++) {
            value = 0;
            for (i = 0; i < 4; i++) {
                // Big-endian: the shift is (3 - i) << 3, that is 24, 16, 8 and 0, and negative
                // bytes are mapped to 0..255 first. Example: 00 00 C3 50 gives 195 << 8 plus 80,
                // which is 50000.
                value |= ((bytes[offset + i] < 0) ? 256 + bytes[offset + i] : bytes[offset + i]) << (3 - i << 3);
            }
            highScore1player[j] = value;
            offset += 4;
        }
        // A flag byte is true only if it is exactly 1, as written by saveSettings().
        hintsEnabled = bytes[offset++] == 1;
        soundEnabled = bytes[offset++] == 1;
        vibrationEnabled = bytes[offset++] == 1;
        languageIndex = bytes[offset];
        return true;
    }

    private boolean saveSettings() {

        int offset = 0;
        int i;

        int size = highScore1player.length * 4;
        size += 4; // hintsEnabled + soundEnabled + vibrationEnabled + languageIndex

        byte[] bytes = new byte[size];

        // scores
        int value;
        for (int j = 0; j < highScore1player.length; j++) {
            value = highScore1player[j];
            // Writes each score most significant byte first, in the same layout loadSettings()
            // decodes.
            bytes[offset++] = (byte) (((value & 0xFF000000) >>> 24));
            bytes[offset++] = (byte) (((value & 0xFF0000) >>> 16));
            bytes[offset++] = (byte) (((value & 0xFF00) >>> 8));
            bytes[offset++] = (byte) (value & 0xFF);
        }

        bytes[offset++] = (byte) (hintsEnabled ? 1 : 0);
        bytes[offset++] = (byte) (soundEnabled ? 1 : 0);
        bytes[offset++] = (byte) (vibrationEnabled ? 1 : 0);
        // The field order here must stay the same as in loadSettings(), or saved options end up in
        // the wrong fields.
        bytes[offset] = (byte) languageIndex;
        return canvas.writeRecord(bytes);
    }
}
