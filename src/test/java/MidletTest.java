/*
 * Starts the MIDlet headless in the test JVM, then plays it only through key presses on the
 * canvas, reading menu and game state through reflection to check each step. Menu positions are
 * reached with select, which counts DOWN presses from the first item, so each test relies on a
 * menu opening with its cursor at the top. Most waits are fixed sleeps or polls with a time limit,
 * because the game loop runs on its own thread and sees keys only on its next frame. An assertion
 * then fails instead of the test hanging when the loop stops.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs the MIDlet in MicroEmulator inside this JVM (no display, no sound device) and drives it
 * through the canvas's key events, as a player would. Each test starts with an empty record store.
 */
public class MidletTest {
    private static final String JAD = "src/main/jad/Catcher.jad";
    /**
     * Values of the menu's state field. The help pages follow HELP as HELP + 1 and HELP + 2.
     */
    private static final int MAIN_MENU = 3, PAUSE = 4, CONFIRM = 5, OPTIONS = 6, HIGH_SCORES = 8, PLAY = 9, HELP = 10;

    private MainCanvas canvas;
    private MenuScreen menu;

    @Before
    public void start() throws Exception {
        // Removes the emulator's folder under the home directory before each launch, so saved
        // settings and scores from an earlier test do not carry over.
        wipe(new File(System.getProperty("user.home"), ".microemulator"));
        launch(JAD);
    }

    @After
    public void stop() throws Exception {
        // The join gives the loop thread up to three seconds to finish, so it does not overlap the
        // next launch.
        canvas.stopRunning();
        ((Thread) get(canvas, "m_thread")).join(3000);
    }

    // ---- jobs ----

    @Test
    public void startShowsTheMainMenuInTheDeviceLanguage() throws Exception {
        assertEquals(MAIN_MENU, state());
        assertArrayEquals(new String[]{"Play", "Options", "Help", "High scores", "Exit"}, (String[]) get(MenuScreen.class, "menuItemsMain"));

        // a name list whose last line has no line break: that name loads, then the list has ended
        assertTrue(canvas.openResource("names.txt", false));
        // The read runs through within, so if the read hangs it gives null and the assertion fails
        // instead of blocking the test.
        assertEquals(104, within(canvas::readResourceBytes));
        // A second read after the last name returns 0, which marks the end of the list.
        assertEquals(0, canvas.readResourceBytes());
        canvas.closeResource();
    }

    @Test
    public void localePropertyChoosesTheLanguageWhenNothingIsSaved() throws Exception {
        stop();
        launch("src/test/resources/locale.jad");
        assertEquals("Spelen", ((String[]) get(MenuScreen.class, "menuItemsMain"))[0]);
    }

    @Test
    public void cursorIsClampedAtBothEnds() throws Exception {
        press(Canvas.UP);
        assertEquals(0, cursor());
        // Six DOWN presses from item 0 stop at item 4, the last of the five main menu items.
        for (int i = 0; i < 6; i++)
            press(Canvas.DOWN);
        assertEquals(4, cursor());
        press(Canvas.UP);
        assertEquals(3, cursor());
    }

    @Test
    public void lostGameEntersOnlyAQualifyingScore() throws Exception {
        press(Canvas.FIRE);
        assertEquals(PLAY, state());
        // The paddle starts at (168 - 32) / 2 = 68 and moves 10 per frame, so it reaches the clamp
        // at 0 after seven frames. 1200 ms is many more frames than that.
        hold(Canvas.LEFT, 1200);
        assertEquals(0, game("paddleX"));
        // Pixel (0, 205) lies in the paddle's rows 204 to 209. The mask drops the top byte and
        // leaves only the RGB.
        assertEquals(0xFFFFFF, canvas.m_frameBuffer[205 * 168] & 0xFFFFFF);
        playUntilOver(0);
        // A score of 0 is below every default entry, so nothing is entered and the index is -1.
        assertEquals(-1, get(menu, "highScoreIndex"));
        assertArrayEquals(new int[]{50000, 40000, 30000, 20000, 10000}, menu.highScore1player);

        press(Canvas.FIRE);
        waitFor(MAIN_MENU);
        // Lowers the table in place so that a single catch is enough to top it.
        System.arraycopy(new int[]{500, 400, 300, 200, 100}, 0, menu.highScore1player, 0, 5);
        press(Canvas.FIRE);
        playUntilOver(1);
        // a new game starts at score 0: one catch at the starting speed scores 600
        assertArrayEquals(new int[]{600, 500, 400, 300, 200}, menu.highScore1player);
        assertEquals(0, get(menu, "highScoreIndex"));
    }

    @Test
    public void pauseOptionsAndHelpReturnToTheSameGame() throws Exception {
        int pausedAt = pauseAfterPlaying();
        select(1);
        assertEquals(OPTIONS, state());
        select(3);
        assertEquals(PAUSE, state());
        select(2);
        assertEquals(HELP, state());
        for (int i = 0; i < 3; i++)
            press(Canvas.FIRE);
        assertEquals(PAUSE, state());
        select(0);
        assertEquals(PLAY, state());
        // The block has fallen further than where it was paused. A new game would start a block
        // back at the top.
        assertTrue(game("blockY") > pausedAt);
    }

    @Test
    public void quitAsksToConfirmAndEndsTheGame() throws Exception {
        int pausedAt = pauseAfterPlaying();
        select(3);
        assertEquals(CONFIRM, state());
        select(1);
        assertEquals(PAUSE, state());
        select(3);
        select(0);
        waitFor(MAIN_MENU);
        press(Canvas.FIRE);
        // The new game's block is higher than where the old one was paused, so quitting did end
        // the old game.
        assertTrue(game("blockY") < pausedAt);
    }

    @Test
    public void languageCyclesAndLeavingOptionsReloadsEveryText() throws Exception {
        select(1);
        press(Canvas.FIRE);
        press(Canvas.DOWN);
        press(Canvas.DOWN);
        press(Canvas.DOWN);
        // Item 0 changed the language. Item 3 leaves the options, and leaving reloads the texts.
        press(Canvas.FIRE);
        waitFor(MAIN_MENU);
        assertEquals("Spielen", ((String[]) get(MenuScreen.class, "menuItemsMain"))[0]);
        assertEquals("Sprache", ((String[]) get(MenuScreen.class, "menuItemsOptions"))[0]);
        // after a reload the loop keeps its 15 fps cap: a new block takes over two seconds to fall
        press(Canvas.FIRE);
        // A block starts at y = -12 and falls 6 per frame, so it reaches the bottom after 216 / 6
        // = 36 frames, 2.4 s at 15 fps. After 700 ms an uncapped loop could already have lost the
        // game.
        Thread.sleep(700);
        assertEquals(PLAY, state());

        back();
        select(3);
        select(0);
        waitFor(MAIN_MENU);
        press(Canvas.FIRE);
        back();
        select(1);
        // Eight more presses on the language item, made from the pause menu this time. The
        // expected result is checked through languageSelection and is not worked out here.
        for (int i = 0; i < 8; i++)
            press(Canvas.FIRE);
        assertEquals(2, get(menu, "languageSelection"));
        select(3);
        // Options opened from pause return to pause, not to the main menu.
        waitFor(PAUSE);
        select(0);
        Thread.sleep(700);
        assertEquals(PLAY, state());
    }

    @Test
    public void everyLanguageHasAllItsLines() throws Exception {
        Method load = MenuScreen.class.getDeclaredMethod("loadStrings", int.class);
        load.setAccessible(true);
        String[] english = (String[]) load.invoke(menu, 0);
        for (int language = 0; language < MenuScreen.languageCodes.length; language++) {
            String[] texts = (String[]) load.invoke(menu, language);
            assertEquals(29, texts.length);
            for (int i = 0; i < 29; i++)
                assertEquals(language + ":" + i, i == 9 || i == 10 || i == 11 || i == 16, texts[i].length() == 0);
            // Texts 22 to 28 must be identical to the English ones in every language.
            for (int i = 22; i < 29; i++)
                assertEquals(english[i], texts[i]);
        }
    }

    @Test
    public void hintsChangeWhatTheGameDraws() throws Exception {
        press(Canvas.FIRE);
        // The four colours are the backdrop, the hint line, the block and the white paddle.
        assertEquals(4, coloursDrawn());
        back();
        select(1);
        press(Canvas.DOWN);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        // This press went to item 2, so hints are now off. Item 3 then leaves the options.
        assertFalse(menu.hintsEnabled);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        select(0);
        assertEquals(3, coloursDrawn());
    }

    @Test
    public void musicPlaysOnTheMenusOnlyAndFollowsTheOption() throws Exception {
        // The menus play music when the test starts. Play stops it, and going back to the menus
        // starts it again.
        assertTrue(musicPlaying());
        press(Canvas.FIRE);
        assertFalse(musicPlaying());
        back();
        assertTrue(musicPlaying());
        select(1);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        // Item 1 of the options toggles the music, and it takes effect at once on the options
        // menu.
        assertFalse(musicPlaying());
        press(Canvas.FIRE);
        assertTrue(musicPlaying());
    }

    @Test
    public void helpShowsThreePagesThenReturns() throws Exception {
        select(2);
        for (int page = 0; page < 3; page++) {
            // Each press of FIRE moves to the next page's state, and the third press returns to
            // the main menu.
            assertEquals(HELP + page, state());
            assertTrue(((String[][]) get(MenuScreen.class, "paragraphs"))[page].length > 1);
            press(Canvas.FIRE);
        }
        assertEquals(MAIN_MENU, state());

        // a word wider than the page gets a line of its own
        Method wrap = MenuScreen.class.getDeclaredMethod("wrapText", Font.class, String.class, int.class, char.class);
        wrap.setAccessible(true);
        String wide = "Weltmeisterschaftsqualifikationsspielbegegnungen";
        // At a width of 164 the long word can't share a line with its neighbours, so it stands
        // alone instead of being split.
        assertArrayEquals(new String[]{"a", wide, "b"},
                (String[]) within(() -> wrap.invoke(menu, get(menu, "fontReadable"), "a " + wide + " b", 164, ' ')));
    }

    @Test
    public void highScoresReturnOnFireOrAfterAWhile() throws Exception {
        select(3);
        assertEquals(HIGH_SCORES, state());
        press(Canvas.FIRE);
        assertEquals(MAIN_MENU, state());
        select(3);
        // After five seconds the table is still showing. waitFor then allows up to ten more
        // seconds for it to leave on its own.
        Thread.sleep(5000);
        assertEquals(HIGH_SCORES, state());
        waitFor(MAIN_MENU);
    }

    @Test
    public void highScoreTableKeepsOlderEqualScoresAbove() throws Exception {
        // Equal scores go below the older ones, so the new 30000 lands at index 3.
        assertTrue(menu.addHighScore(30000));
        assertEquals(3, get(menu, "highScoreIndex"));
        assertArrayEquals(new int[]{50000, 40000, 30000, 30000, 20000}, menu.highScore1player);
        // 20000 only ties the last entry, and the older score keeps that place, so nothing is
        // entered.
        assertFalse(menu.addHighScore(20000));
        assertEquals(-1, get(menu, "highScoreIndex"));
    }

    @Test
    public void exitSavesTheSettingsThatTheNextStartShows() throws Exception {
        menu.addHighScore(33333);
        select(1);
        // Language, music, hints and leave: the same order of option items that the other tests
        // use.
        press(Canvas.FIRE);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        waitFor(MAIN_MENU);
        // Item 4 is Exit. The loop thread must then end by itself within three seconds.
        select(4);
        Thread thread = (Thread) get(canvas, "m_thread");
        thread.join(3000);
        assertFalse(thread.isAlive());
        RecordStore store = RecordStore.openRecordStore("Catcher", false);
        assertEquals(24, store.getRecord(1).length);
        store.closeRecordStore();

        launch(JAD);
        // 33333 ranks after 50000 and 40000, so it sits at index 2.
        assertEquals(33333, menu.highScore1player[2]);
        assertFalse(menu.hintsEnabled);
        assertFalse(musicPlaying());
        assertEquals("Spielen", ((String[]) get(MenuScreen.class, "menuItemsMain"))[0]);
    }

    @Test
    public void hidingTheCanvasDuringPlayPauses() throws Exception {
        // Hiding the canvas while on a menu and showing it again leaves the main menu as it was.
        Entry.display.setCurrent(new Form("call"));
        Entry.display.setCurrent(canvas);
        Thread.sleep(300);
        assertEquals(MAIN_MENU, state());
        press(Canvas.FIRE);
        // Hiding the canvas during play moves the game to the pause menu.
        Entry.display.setCurrent(new Form("call"));
        waitFor(PAUSE);
    }

    // ---- helpers ----

    private void launch(String jad) throws Exception {
        MainCanvas old = canvas;
        // Records are kept in files, and the emulator loads the MIDlet through the system class
        // loader, so the tests can read its classes and fields directly.
        org.microemu.app.Headless.main(new String[]{"--rms", "file", "--appclassloader", "system",
                "--resizableDevice", "240", "320", "Entry", "--propertiesjad", jad});
        // Polls for up to ten seconds until a canvas other than the old one is current and has its
        // MenuScreen set. This stops a relaunch from picking up the canvas of the previous run.
        for (int i = 0; i < 100 && (!(Entry.display.getCurrent() instanceof MainCanvas) || Entry.display.getCurrent() == old
                || get(Entry.display.getCurrent(), "m_GamePL") == null); i++)
            Thread.sleep(100);
        canvas = (MainCanvas) Entry.display.getCurrent();
        assertNotSame(old, canvas);
        menu = (MenuScreen) get(canvas, "m_GamePL");
        waitFor(MAIN_MENU);
    }

    private void press(int action) throws Exception {
        pressCode(canvas.getKeyCode(action));
    }

    private void back() throws Exception {
        // The raw key code the tests use as back. It takes a game to the pause menu.
        pressCode(-6);
    }

    private void pressCode(int code) throws Exception {
        canvas.keyPressed(code);
        // Each edge waits 150 ms so the loop handles the press before the release and the release
        // before the next press.
        Thread.sleep(150);
        canvas.keyReleased(code);
        Thread.sleep(150);
    }

    private void hold(int action, int millis) throws Exception {
        canvas.keyPressed(canvas.getKeyCode(action));
        Thread.sleep(millis);
        canvas.keyReleased(canvas.getKeyCode(action));
    }

    /** Moves the cursor down from the first item to the given one and chooses it. */
    private void select(int item) throws Exception {
        // Assumes the cursor is on item 0 when this is called.
        for (int i = 0; i < item; i++)
            press(Canvas.DOWN);
        press(Canvas.FIRE);
    }

    /** Plays a new game for a moment, pauses it with back and returns where the block stopped. */
    private int pauseAfterPlaying() throws Exception {
        press(Canvas.FIRE);
        Thread.sleep(800);
        back();
        assertEquals(PAUSE, state());
        return game("blockY");
    }

    /** Steers the paddle under the falling block until it has caught some, then away from it. */
    private void playUntilOver(int catches) throws Exception {
        int held = 0;
        while (state() == PLAY) {
            int blockX = game("blockX");
            // Speed starts at 6 and rises by 1 per catch, so speed - 6 counts the catches so far.
            // Until there are enough, the target is 10 left of the block, which puts the 12-wide
            // block inside the 32-wide paddle. After that the paddle goes to the far side: 136 on
            // the right or 0 on the left.
            int target = game("speed") - 6 < catches ? blockX - 10 : (blockX < 84 ? 136 : 0);
            int paddleX = game("paddleX");
            // A dead band of 5 on each side, half the 10-pixel step, stops the paddle from
            // swinging back and forth around the target.
            int action = target > paddleX + 5 ? Canvas.RIGHT : target < paddleX - 5 ? Canvas.LEFT : 0;
            // A key is pressed or released only when the direction changes, so a held key stays
            // down across polls.
            if (action != held) {
                if (held != 0)
                    canvas.keyReleased(canvas.getKeyCode(held));
                if (action != 0)
                    canvas.keyPressed(canvas.getKeyCode(action));
                held = action;
            }
            Thread.sleep(10);
        }
        if (held != 0)
            canvas.keyReleased(canvas.getKeyCode(held));
        assertEquals(HIGH_SCORES, state());
    }

    /** The most colours seen in the play area over a few frames of play. */
    private int coloursDrawn() throws Exception {
        int most = 0;
        for (int sample = 0; sample < 10; sample++) {
            Set<Integer> colours = new HashSet<>();
            // The clone takes one snapshot of the buffer while the loop may be drawing into it.
            // The maximum over ten samples keeps a frame where the block is off screen from
            // lowering the count.
            for (int pixel : canvas.m_frameBuffer.clone())
                colours.add(pixel);
            most = Math.max(most, colours.size());
            Thread.sleep(20);
        }
        assertEquals(PLAY, state());
        return most;
    }

    private boolean musicPlaying() throws Exception {
        Player player = ((Player[]) get(canvas, "m_MidiSounds"))[0];
        // Polls for up to a second because the player's state can change after the key has been
        // handled.
        for (int i = 0; i < 20 && player.getState() != Player.STARTED; i++)
            Thread.sleep(50);
        return player.getState() == Player.STARTED;
    }

    private int state() throws Exception {
        return (Integer) get(menu, "state");
    }

    private int cursor() throws Exception {
        return (Integer) get(menu, "cursor");
    }

    private int game(String field) throws Exception {
        // Reads a field of the GameScene that the menu holds in its game field.
        return (Integer) get(get(menu, "game"), field);
    }

    private void waitFor(int expected) throws Exception {
        for (int i = 0; i < 100 && state() != expected; i++)
            Thread.sleep(100);
        assertEquals(expected, state());
    }

    /** The call's result, or null when it has not returned within two seconds. */
    private static Object within(Callable<Object> call) throws Exception {
        Object[] result = new Object[1];
        Thread thread = new Thread(() -> {
            try {
                result[0] = call.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        thread.setDaemon(true);
        thread.start();
        // After two seconds the thread is left running as a daemon, so it can't keep the JVM
        // alive.
        thread.join(2000);
        return result[0];
    }

    private static Object get(Object owner, String name) throws Exception {
        // With a Class it reads a static field. With an object it looks only at fields declared on
        // the object's own class, not on its superclasses.
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }

    private static void wipe(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file or a missing path, which ends the recursion.
        // Deleting a missing path changes nothing.
        if (children != null)
            for (File child : children)
                wipe(child);
        file.delete();
    }
}
