/*
 * Runs a full-screen game loop on its own thread that updates and paints a MainMenu object, and
 * handles sound, resources and saved data for it. Sounds are read from resources into three slot
 * pools (MIDI, wave-like, tone sequence) plus a table of single tones, and are named by ids
 * grouped by thousands. A play request is stored by setSoundLoop, and the loop starts it every
 * fifth frame once nothing else is playing. Resource reading needs openResource first; then each
 * readResource or readResourceHeader call consumes the next entry. The loop does not start until
 * the midlet field is set.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keys go to the game logic through setKey, and painting is driven by run rather than by paint.
 */
public final class SoundGameCanvas extends GameCanvas
    implements Runnable
{

    public SoundGameCanvas()
    {
        // Passing false keeps key events flowing, so keyPressed and keyReleased are called.
        super(false);
        // -1 means no request or no player active for that pool.
        requestedSound = -1;
        midiPlaying = -1;
        wavePlaying = -1;
        tonePlaying = -1;
        resourceName = null;
        running = true;
        frameLimited = true;
        clipDisplay = false;
        lengthPrefixed = false;
        showBuffer = false;
        throttled = false;
        screenBuffer = null;
        frameToggle = true;
        // The thread starts here, but run polls until midlet is assigned, so callers must set
        // midlet after construction.
        gameThread = new Thread(this);
        gameThread.setPriority(Thread.MAX_PRIORITY);
        gameThread.start();
    }    

    /**
     * Each count sizes one pool: MIDI, wave-like, tone sequence, then the single-tone table. A
     * count of zero or less leaves that pool's arrays as they were.
     */
    public final void allocateSlots(int midiSlots, int waveSlots, int toneSlots, int tableTones)
    {
        if(midiSlots > 0)
        {
            midiCount = 0;
            midiCapacity = midiSlots;
            midiPlayers = new Player[midiSlots];
            midiData = new byte[midiSlots][];
            midiLoop = new boolean[midiSlots];
        }
        if(waveSlots > 0)
        {
            waveCount = 0;
            waveCapacity = waveSlots;
            wavePlayers = new Player[waveSlots];
            waveData = new byte[waveSlots][];
            waveLoop = new boolean[waveSlots];
        }
        if(toneSlots > 0)
        {
            toneCount = 0;
            toneCapacity = toneSlots;
            tonePlayers = new Player[toneSlots];
            toneData = new byte[toneSlots][];
            toneLoop = new boolean[toneSlots];
        }
        if(tableTones > 0)
        {
            toneTableSize = tableTones;
            toneFrequencies = new int[tableTones];
            toneDurations = new int[tableTones];
            toneVolumes = new int[tableTones];
            for(int i = 0; i < tableTones; i++)
                toneVolumes[i] = 100;

        }
    }

    public final void setThrottled(boolean throttle)
    {
        throttled = throttle;
        // Resetting the toggle makes the next frame draw whatever the previous phase was.
        frameToggle = true;
    }

    /**
     * Reads the next resource entry and turns it into a player of the given kind (the index into
     * mimeTypes), returning its id, such as 2003 for the fourth wave slot. Kind 3 and full pools
     * give -1, as does an empty or unreadable entry or a player that cannot be created.
     * openResource and allocateSlots must come first.
     */
    public final int loadSound(int kind)
    {
        if(kind == 3)
            return -1;
        if(kind == 0 && midiCount == midiCapacity)
            return -1;
        if((kind == 1 || kind == 4 || kind == 5) && waveCount == waveCapacity)
            return -1;
        if(kind == 2 && toneCount == toneCapacity)
            return -1;
        int length;
        if((length = readResource()) == 0)
            return -1;
        byte data[] = resourceBytes;
        switch(kind)
        {
        case 0:
            // Copies into an array of exactly the entry's length, so the player's stream holds
            // only this sound's bytes even after resourceBytes is replaced.
            midiData[midiCount] = new byte[length];
            for(int j = 0; j < length; j++)
                midiData[midiCount][j] = data[j];

            System.gc();
            try
            {
                midiPlayers[midiCount] = Manager.createPlayer(new ByteArrayInputStream(midiData[midiCount]), mimeTypes[kind]);
            }
            catch(IOException e)
            {
            }
            catch(MediaException e)
            {
            }
            if(midiPlayers[midiCount] == null)
                return -1;
            return 1000 + midiCount++;

        // AMR and MMF share the wave pool and its play path but keep their own MIME type.
        case 1:
        case 4:
        case 5:
            waveData[waveCount] = new byte[length];
            for(int k = 0; k < length; k++)
                waveData[waveCount][k] = data[k];

            System.gc();
            try
            {
                wavePlayers[waveCount] = Manager.createPlayer(new ByteArrayInputStream(waveData[waveCount]), mimeTypes[kind]);
            }
            catch(IOException e)
            {
            }
            catch(MediaException e)
            {
            }
            if(wavePlayers[waveCount] == null)
                return -1;
            return 2000 + waveCount++;

        case 2:
            toneData[toneCount] = new byte[length];
            for(int l = 0; l < length; l++)
                toneData[toneCount][l] = data[l];

            System.gc();
            try
            {
                tonePlayers[toneCount] = Manager.createPlayer(new ByteArrayInputStream(toneData[toneCount]), mimeTypes[kind]);
            }
            catch(IOException e)
            {
            }
            catch(MediaException e)
            {
            }
            if(tonePlayers[toneCount] == null)
                return -1;
            return 3000 + toneCount++;
        }
        return -1;
    }

    /**
     * Runs on the sound tick. A player that has finished goes back to PREFETCHED (300), so that
     * state marks the end of playback: looping sounds are restarted, others are released and their
     * pool marked idle.
     */
    private void updateSoundStates()
    {
        if(tonePlaying != -1 && tonePlayers[tonePlaying].getState() == Player.PREFETCHED)
            if(toneLoop[tonePlaying])
                try
                {
                    tonePlayers[tonePlaying].start();
                }
                catch(MediaException e) { }
            else
            {
                tonePlayers[tonePlaying].deallocate();
                tonePlaying = -1;
            }
        if(wavePlaying != -1 && wavePlayers[wavePlaying].getState() == Player.PREFETCHED)
            if(waveLoop[wavePlaying])
                try
                {
                    wavePlayers[wavePlaying].start();
                }
                catch(MediaException e) { }
            else
            {
                wavePlayers[wavePlaying].deallocate();
                wavePlaying = -1;
            }
        if(midiPlaying != -1 && midiPlayers[midiPlaying].getState() == Player.PREFETCHED)
            if(midiLoop[midiPlaying])
                try
                {
                    midiPlayers[midiPlaying].start();
                }
                catch(MediaException e) { }
            else
            {
                midiPlayers[midiPlaying].deallocate();
                midiPlaying = -1;
            }
    }

    // Sound ids: 1000+ midi, 2000+ wave, 3000+ tone sequence, 4000+ tone table entry
    public final boolean setSoundLoop(int i, boolean flag)
    {
        // Storing the id is also the play request, which startPendingSound will start later. An id
        // of 4000 or more falls into the first branch: 4002 checks 1002 against toneCapacity, so
        // the loop flag is usually not set, but the tone is still requested.
        requestedSound = i;
        if(i >= 3000)
        {
            i -= 3000;
            if(i < toneCapacity)
            {
                toneLoop[i] = flag;
                return true;
            } else
            {
                return false;
            }
        }
        if(i >= 2000)
        {
            i -= 2000;
            if(i < waveCapacity)
            {
                waveLoop[i] = flag;
                return true;
            } else
            {
                return false;
            }
        }
        if(i >= 1000)
        {
            i -= 1000;
            if(i < midiCapacity)
            {
                midiLoop[i] = flag;
                return true;
            } else
            {
                return false;
            }
        } else
        {
            return false;
        }
    }

    /**
     * Only one player runs at a time across all pools, so a request waits until every pool is
     * idle. requestedSound is cleared only after a start succeeds, so a failed start is tried
     * again on the next sound tick.
     */
    private void startPendingSound()
    {
        if(requestedSound == -1)
            return;
        if(midiPlaying != -1 || wavePlaying != -1 || tonePlaying != -1)
            return;
        int i = requestedSound;
        if(i >= 4000)
        {
            i -= 4000;
            if(i < toneTableSize)
                try
                {
                    // Plays one tone from the table directly, without a Player.
                    Manager.playTone(toneFrequencies[i], toneDurations[i], toneVolumes[i]);
                    requestedSound = -1;
                }
                catch(MediaException e)
                {
                }
        } else
        if(i >= 3000)
        {
            i -= 3000;
            if(i < toneCapacity)
                try
                {
                    tonePlaying = i;
                    tonePlayers[i].prefetch();
                    // -1 loops the sequence indefinitely. Wave and MIDI keep the default count and
                    // rely on updateSoundStates to restart them.
                    tonePlayers[i].setLoopCount(toneLoop[i] ? -1 : 1);
                    tonePlayers[i].start();
                    requestedSound = -1;
                }
                catch(MediaException e)
                {
                    tonePlaying = -1;
                }
        } else
        if(i >= 2000)
        {
            i -= 2000;
            if(i >= waveCapacity)
                return;
            wavePlaying = i;
            try
            {
                wavePlayers[i].prefetch();
                wavePlayers[i].start();
                requestedSound = -1;
            }
            catch(MediaException e)
            {
                wavePlaying = -1;
            }
        } else
        if(i >= 1000)
        {
            i -= 1000;
            if(i >= midiCapacity)
                return;
            midiPlaying = i;
            try
            {
                midiPlayers[i].prefetch();
                midiPlayers[i].start();
                requestedSound = -1;
            }
            catch(MediaException e)
            {
                midiPlaying = -1;
            }
        }
    }

    /**
     * Stops a sound only if the id matches the player currently active in its pool, and returns
     * false otherwise. The pool is marked idle even if stopping throws.
     */
    public final boolean stopSound(int i)
    {
        if(i >= 3000)
        {
            i -= 3000;
            if(i != tonePlaying)
                return false;
            try
            {
                tonePlayers[tonePlaying].stop();
                tonePlayers[tonePlaying].deallocate();
            }
            catch(MediaException e)
            {
            }
            tonePlaying = -1;
            return true;
        }
        if(i >= 2000)
        {
            i -= 2000;
            if(i != wavePlaying)
                return false;
            try
            {
                wavePlayers[wavePlaying].stop();
                wavePlayers[wavePlaying].deallocate();
            }
            catch(MediaException e)
            {
            }
            wavePlaying = -1;
            return true;
        }
        if(i >= 1000)
        {
            i -= 1000;
            if(i != midiPlaying)
                return false;
            try
            {
                midiPlayers[midiPlaying].stop();
                midiPlayers[midiPlaying].deallocate();
            }
            catch(MediaException e)
            {
            }
            midiPlaying = -1;
            return true;
        }
        return false;
    }

    public final void pointerPressed(int x, int y)
    {
    }

    public final void pointerDragged(int x, int y)
    {
    }

    public final void pointerReleased(int x, int y)
    {
    }

    /**
     * Fills the whole 160x192 buffer with one colour: the first 160-int row is set, then copied
     * into each of rows 1 to 191, giving 30720 values. screenBuffer must already exist, which run
     * sets up.
     */
    public final void fillBuffer(int color)
    {
        // When throttled, odd frames skip drawing work.
        if(throttled && !frameToggle)
            return;
        int width = 160;
        for(int x = 0; x < width; x++)
            screenBuffer[x] = color;

        screenBuffer[0] = color;
        int offset = width;
        for(int row = 1; row < 192; row++)
        {
            System.arraycopy(screenBuffer, 0, screenBuffer, offset, width);
            offset += width;
        }

    }

    public final void clearScreen(int color)
    {
        Graphics graphics = getGraphics();
        graphics.setColor(color);
        // 1000x1000 is simply larger than the screen, so the whole display is covered.
        graphics.fillRect(0, 0, 1000, 1000);
        flushGraphics();
    }

    /**
     * Reads characters until CR, LF or NUL, and after a CR also consumes one more byte, which is
     * the LF of a CRLF pair. The end of the stream also ends a line. Returns the trimmed text, or
     * null when reading throws or the stream has ended before the line.
     */
    private static String readLine(InputStream stream)
    {
        try
        {
            int c;
            String s;
            for(s = ""; (c = stream.read()) != -1 && c != '\r' && c != '\n' && c != '\0'; s = s + (char)c) { }
            if(c == -1 && s.length() == 0)
                return null;
            if(c == '\r')
                stream.read();
            return s.trim();
        }
        catch(IOException e)
        {
            return null;
        }
    }

    /**
     * prefixed picks the entry format for later reads: true means 4-byte little-endian length plus
     * data, false means text lines that each name another resource.
     */
    public final boolean openResource(String name, boolean prefixed)
    {
        lengthPrefixed = prefixed;
        resourceStream = getClass().getResourceAsStream(name);
        if(resourceStream == null)
            return false;
        else
            return true;
    }

    /**
     * Drops the stream and the last loaded bytes so the memory can be reclaimed.
     */
    public final void closeResource()
    {
        try
        {
            resourceStream.close();
        }
        catch(IOException e) { }
        resourceStream = null;
        resourceBytes = null;
        System.gc();
    }

    /**
     * Moves past one entry without loading it. In name mode it reads the name line into
     * resourceName; in length mode it reads the length and skips that many bytes. A zero or
     * negative length returns false.
     */
    public final boolean readResourceHeader()
    {
        if(!lengthPrefixed)
        {
            resourceName = readLine(resourceStream);
            if(resourceName == null)
                return false;
            else
                return true;
        }
        byte header[] = new byte[4];
        int length = 0;
        try
        {
            for(int k = 0; k < 4; k++)
                header[k] = (byte)resourceStream.read();

        }
        catch(IOException e)
        {
            return false;
        }
        // little-endian length of the entry to skip
        for(int j = 0; j < 4; j++)
        {
            int b = header[j];
            // Bytes are signed, so 0xFF reads as -1 and is raised to 255.
            if(b < 0)
                b += 256;
            length += b << j * 8;
        }

        if(length <= 0)
            return false;
        try
        {
            // skip may move fewer bytes than asked, so it repeats until the whole length is
            // passed.
            for(; length > 0; length -= resourceStream.skip(length)) { }
            return true;
        }
        catch(IOException e)
        {
            return false;
        }
    }

    /**
     * Loads the next entry into resourceBytes and returns its length, or 0 on any failure or an
     * empty entry. Length mode, for example, turns header bytes 16, 2, 0, 0 into 16 + (2 << 8) =
     * 528 and reads 528 bytes. Name mode reads a line and loads the whole resource it names.
     */
    public final int readResource()
    {
        byte header[] = new byte[4];
        int length = 0;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        InputStream stream = null;
        if(lengthPrefixed)
        {
            InputStream source = resourceStream;
            try
            {
                for(int k = 0; k < 4; k++)
                    header[k] = (byte)source.read();

            }
            catch(IOException e)
            {
                return 0;
            }
            for(int l = 0; l < 4; l++)
            {
                int b = header[l];
                if(b < 0)
                    b += 256;
                length += b << l * 8;
            }

            if(length <= 0)
                return 0;
            try
            {
                for(int j = 0; j < length; j++)
                    output.write(source.read());

            }
            catch(IOException e)
            {
                return 0;
            }
        } else
        {
            resourceName = readLine(resourceStream);
            if(resourceName == null)
                return 0;
            // The named resource is opened separately and closed after copying, while
            // resourceStream stays at the next line.
            stream = getClass().getResourceAsStream(resourceName);
            if(stream == null)
                return 0;
            int j = 0;
            try
            {
                while((j = stream.read()) != -1) 
                {
                    output.write(j);
                    length++;
                }
            }
            catch(IOException e)
            {
                length = 0;
            }
            if(length <= 0)
            {
                try
                {
                    stream.close();
                }
                catch(IOException e) { }
                return 0;
            }
        }
        resourceBytes = null;
        resourceBytes = output.toByteArray();
        if(!lengthPrefixed)
            try
            {
                stream.close();
            }
            catch(IOException e) { }
        return length;
    }

    /**
     * The store is named by the MIDlet-Name property and created if absent, so midlet must be set,
     * which run makes sure of.
     */
    private void openRecordStore()
    {
        try
        {
            recordStore = RecordStore.openRecordStore(midlet.getAppProperty("MIDlet-Name"), true);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void closeRecordStore()
    {
        if(recordStore == null)
            return;
        try
        {
            recordStore.closeRecordStore();
        }
        catch(RecordStoreException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns record 1, or null when reading throws, for example before anything has been saved.
     */
    public final byte[] readRecord(int length)
    {
        byte data[];
        try
        {
            data = recordStore.getRecord(1);
        }
        catch(Exception e)
        {
            return null;
        }
        return data;
    }

    /**
     * Overwrites record 1. If that throws, for example in a new store with no records, the data is
     * added instead, and the first record in a store gets id 1.
     */
    public final boolean writeRecord(byte data[])
    {
        try
        {
            recordStore.setRecord(1, data, 0, data.length);
        }
        catch(Exception e)
        {
            try
            {
                recordStore.addRecord(data, 0, data.length);
            }
            catch(Exception e1)
            {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    public final void flush()
    {
        if(throttled && !frameToggle)
        {
            return;
        } else
        {
            flushGraphics();
            return;
        }
    }

    /**
     * Turns raw key codes into the game's key numbers. The codes -6, -7 and 9 to 12 all become 6.
     * Game actions UP, DOWN, LEFT, RIGHT and FIRE become 1, 2, 3, 4 and 5, and any other key
     * passes through unchanged.
     */
    private int mapKey(int keyCode)
    {
        switch(keyCode)
        {
        case -6: 
        case -7: 
        case 9:
        case 10:
        case 11:
        case 12:
            return 6;
        }
        switch(getGameAction(keyCode))
        {
        case Canvas.UP:
            return 1;

        case Canvas.LEFT:
            return 3;

        case Canvas.DOWN:
            return 2;

        case Canvas.RIGHT:
            return 4;

        case Canvas.FIRE:
            return 5;
        }
        return keyCode;
    }

    public final void keyPressed(int keyCode)
    {
        if(gameLogic != null)
            gameLogic.setKey(mapKey(keyCode), true);
    }

    public final void keyReleased(int keyCode)
    {
        if(gameLogic != null)
            gameLogic.setKey(mapKey(keyCode), false);
    }

    public final void stopRunning()
    {
        running = false;
    }

    /**
     * Polls every 250 ms until midlet is set, then prepares the buffer, screen and record store
     * and runs frames until stopRunning. Each frame targets 66 ms: if update and paint take 20 ms,
     * it sleeps 46 ms. When no sleep is left or limiting is off, it yields instead and records 0.
     */
    public final void run()
    {
        int frame = 0;
        setFullScreenMode(true);
        do
            try
            {
                Thread.sleep(250L);
            }
            catch(InterruptedException e) { }
        while(midlet == null);
        screenBuffer = new int[160 * 192];
        clearScreen(0);
        openRecordStore();
        Graphics graphics = getGraphics();
        gameLogic = new MainMenu(this);
        long frameMillis = 66L;
        do
        {
            if(!running)
                break;
            long startTime = System.currentTimeMillis();
            gameLogic.update();
            // When throttled, only every other frame is painted and flushed.
            if(!throttled || frameToggle)
            {
                gameLogic.paint(graphics);
                if(clipDisplay)
                    flushGraphics(24, 8, 160, 192);
                else
                    flushGraphics();
            }
            frameToggle = !frameToggle;
            // Sound state is checked once every five frames, not every frame.
            if(++frame == 5)
            {
                frame = 0;
                updateSoundStates();
                startPendingSound();
            }
            frameTimeMillis = System.currentTimeMillis() - startTime;
            frameSleepMillis = frameMillis - frameTimeMillis;
            if(frameLimited && frameSleepMillis > 0L)
                try
                {
                    Thread.sleep(frameSleepMillis);
                }
                catch(InterruptedException e) { }
            else
            {
                Thread.yield();
                frameTimeMillis = System.currentTimeMillis() - startTime;
                frameSleepMillis = 0L;
            }
        } while(true);
        // Reached only after running becomes false; it saves nothing more and tells the MIDlet to
        // end.
        closeRecordStore();
        midlet.notifyDestroyed();
    }

    public final void paint(Graphics graphics)
    {
    }

    /**
     * Copies screenBuffer to the screen at (24, 8) as 160x192 opaque pixels, only when showBuffer
     * is set and the frame is not skipped.
     */
    public final void draw(Graphics graphics)
    {
        if(throttled && !frameToggle)
            return;
        if(showBuffer)
            graphics.drawRGB(screenBuffer, 0, 160, 24, 8, 160, 192, false);
    }

    public static void setColor(Graphics graphics, int color)
    {
        graphics.setColor(color);
    }

    public static Font createFont(int face, int style, int size)
    {
        return Font.getFont(face, style, size);
    }

    public static int fontHeight(Font font)
    {
        return font.getHeight();
    }

    public static int stringWidth(Font font, String s)
    {
        return font.stringWidth(s);
    }

    /**
     * If outlined is set, black copies are drawn one pixel left, right, up and down first, so the
     * text in colour color gets a dark outline. anchor is the anchor for every call.
     */
    public static void drawOutlinedString(Graphics graphics, String text, int x, int y, int anchor, int color, boolean outlined)
    {
        if(outlined)
        {
            graphics.setColor(0);
            graphics.drawString(text, x - 1, y, anchor);
            graphics.drawString(text, x + 1, y, anchor);
            graphics.drawString(text, x, y - 1, anchor);
            graphics.drawString(text, x, y + 1, anchor);
        }
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * A Locale property in the application descriptor takes priority over the device locale, and
     * both are lower-cased.
     */
    public static String getLocale()
    {
        String s = null;
        if((s = Entry.instance.getAppProperty("Locale")) != null)
            return s.toLowerCase();
        else
            return System.getProperty("microedition.locale").toLowerCase();
    }

    public final void showNotify()
    {
        if(gameLogic != null)
            clearScreen(0);
    }

    public final void hideNotify()
    {
        if(gameLogic != null)
        {
            clearScreen(0);
            // Clears the screen when the canvas is hidden and tells the game logic through
            // refreshBackPressed.
            gameLogic.refreshBackPressed();
        }
    }

    private static final int noteFrequencies[] =
    {
        8, 8, 9, 9, 10, 10, 11, 12, 12, 13, 
        14, 15, 16, 17, 18, 19, 20, 21, 23, 24, 
        25, 27, 29, 30, 32, 34, 36, 38, 41, 43, 
        46, 48, 51, 55, 58, 61, 65, 69, 73, 77, 
        82, 87, 92, 97, 103, 110, 116, 123, 130, 138, 
        146, 155, 164, 174, 184, 195, 207, 220, 233, 246, 
        261, 277, 293, 311, 329, 349, 369, 391, 415, 440, 
        466, 493, 523, 554, 587, 622, 659, 698, 739, 783, 
        830, 880, 932, 987, 1046, 1108, 1174, 1244, 1318, 1396, 
        1479, 1567, 1661, 1760, 1864, 1975, 2093, 2217, 2349, 2489, 
        2637, 2793, 2959, 3135, 3322, 3520, 3729, 3951, 4186, 4434, 
        4698, 4978, 5274, 5587, 5919, 6271, 6644, 7040, 7458, 7902, 
        8372, 8869, 9397, 9956, 10548, 11175, 11839, 12543
    };
    /**
     * Indexed by the sound kind passed to loadSound. Kind 3 is rejected before this table is read.
     */
    private static final String mimeTypes[] =
    {
        "audio/midi", "audio/x-wav", "audio/x-tone-seq", "", "audio/amr", "audio/mmf"
    };
    private Player midiPlayers[];
    private Player wavePlayers[];
    private Player tonePlayers[];
    /**
     * Id of the sound waiting to start, or -1 if none.
     */
    private int requestedSound;
    /**
     * Index of the active slot in each pool, or -1 when that pool is idle.
     */
    private int midiPlaying;
    private int wavePlaying;
    private int tonePlaying;
    private byte midiData[][];
    private byte waveData[][];
    private byte toneData[][];
    private int toneFrequencies[];
    private int toneDurations[];
    private int toneVolumes[];
    private boolean midiLoop[];
    private boolean waveLoop[];
    private boolean toneLoop[];
    private int midiCount;
    private int midiCapacity;
    private int waveCount;
    private int waveCapacity;
    private int toneCount;
    private int toneCapacity;
    private int toneTableSize;
    private InputStream resourceStream;
    /**
     * Bytes of the last entry read by readResource, replaced on each call.
     */
    public byte resourceBytes[];
    private String resourceName;
    private RecordStore recordStore;
    public MIDlet midlet;
    private Thread gameThread;
    private MainMenu gameLogic;
    private volatile boolean running;
    private long frameSleepMillis;
    private long frameTimeMillis;
    public boolean frameLimited;
    public boolean clipDisplay;
    private boolean lengthPrefixed;
    public boolean showBuffer;
    /**
     * When true, drawing, flushing and buffer filling happen only on frames where frameToggle is
     * true.
     */
    private boolean throttled;
    public int screenBuffer[];
    /**
     * Flipped once per frame in run, so it alternates between drawn and skipped frames.
     */
    public boolean frameToggle;
}
