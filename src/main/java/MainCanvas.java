/*
 * Runs a game loop on its own thread that drives a MenuScreen at up to 15 frames per second and
 * paints into a 168x216 area placed at (36,52), optionally drawing only every second frame. Sounds
 * are loaded from resource entries into JSR-135 players, and each MIDI, wave or tone channel
 * tracks at most one playing sound. A single pending sound is started every fifth frame, and only
 * once all channels are idle. Resources are read with openResource, then readResourceHeader or
 * readResourceBytes per entry, then closeResource. Sound handles are 1000, 2000, 3000 or 4000 plus
 * a slot index.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

public final class MainCanvas extends javax.microedition.lcdui.game.GameCanvas implements Runnable
{
    /**
     * Indexed by the playSound type; playSound rejects type 3, and types 4 and 5 share the wave
     * slots.
     */
    private static final String[] mimeTypes = {
        "audio/midi",
        "audio/x-wav",
        "audio/x-tone-seq",
        "",
        "audio/amr",
        "audio/mmf"
    };

    /**
     * Handle queued by setSoundLoop, or -1; cleared once startPendingSound manages to start it.
     */
    private int m_nSoundPlay = -1;
    /**
     * Slot of the MIDI player now playing, or -1; the wave and tone fields below work the same
     * way.
     */
    private int m_nMidiPlay = -1;
    private int m_nWavePlay = -1;
    private int m_nTonePlay = -1;
    private Player[] m_MidiSounds;
    private Player[] m_WaveSounds;
    private Player[] m_ToneSounds;
    private byte[][] m_Midi;
    private byte[][] m_Wave;
    private byte[][] m_Tone;
    private int[] m_nNote;
    private int[] m_nDura;
    private int[] m_nVolu;
    private boolean[] m_bLoopMidi;
    private boolean[] m_bLoopWave;
    private boolean[] m_bLoopTone;
    private int m_nMidi;
    /**
     * Stays zero until allocate runs, so playSound returns -1 for an unallocated channel because
     * its count already equals its maximum.
     */
    private int m_nMidiMax = 0;
    private int m_nWave;
    private int m_nWaveMax = 0;
    private int m_nTone;
    private int m_nToneMax = 0;
    private int m_nNoteMax = 0;
	private javax.microedition.rms.RecordStore m_pRMS;
    private InputStream m_resIS;
    /**
     * Holds the last entry read by readResourceBytes; every read replaces it and closeResource
     * nulls it, so callers must copy what they keep.
     */
    public byte[] m_resourceBytes;
	private String m_sName = null;
	private Thread m_thread;
	private MenuScreen m_GamePL;
	private long m_SleepTime;
	private long m_DrawTime;
	private volatile boolean m_isRunning = true;
	/**
	 * When false the loop never sleeps and only yields, running frames as fast as it can.
	 */
	public boolean m_bMaxFrame = true;
	/**
	 * When true only the 168x216 play area is flushed instead of the whole screen.
	 */
	private boolean m_bFlush = false;
	/**
	 * True for length-prefixed binary entries, false for text lines that each name another
	 * resource.
	 */
	private boolean m_bByteRes = false;
	public boolean m_bDrawFull = false;
    private boolean m_bFrameSkipped = false;
    /**
     * 168*216 = 36288 pixels, row-major with a stride of 168; allocated in run.
     */
    public int[] m_frameBuffer = null;
    public MIDlet midlet;
    /**
     * Toggled after every loop iteration; with frame skipping on, only even frames fill, paint and
     * flush.
     */
    public boolean m_bFrameEven = true;   // FALSE = the second frame in two

	public MainCanvas()
	{
		super(false);
		// The thread starts before Entry assigns midlet, so run has to wait for it.
		m_thread = new Thread(this);
		m_thread.setPriority(Thread.MAX_PRIORITY);
		m_thread.start();
	}



    /**
     * Only a category with a count above zero gets a reset load counter and new arrays; a zero
     * leaves that category as it was. Note volumes default to 100.
     */
    public final void allocate(int sounds, int waves, int tones, int maxNote)
    {
        if (sounds > 0)
        {
            m_nMidi = 0;
            m_nMidiMax = sounds;
            m_MidiSounds = new Player[m_nMidiMax];
            m_Midi = new byte[m_nMidiMax][];
            m_bLoopMidi = new boolean[m_nMidiMax];
        }

        if (waves > 0)
        {
            m_nWave = 0;
            m_nWaveMax = waves;
            m_WaveSounds = new Player[m_nWaveMax];
            m_Wave = new byte[m_nWaveMax][];
            m_bLoopWave = new boolean[m_nWaveMax];
        }

        if (tones > 0)
        {
            m_nTone = 0;
            m_nToneMax = tones;
            m_ToneSounds = new Player[m_nToneMax];
            m_Tone = new byte[m_nToneMax][];
            m_bLoopTone = new boolean[m_nToneMax];
        }

        if (maxNote > 0)
        {
            m_nNoteMax = maxNote;
            m_nNote = new int[maxNote];
            m_nDura = new int[maxNote];
            m_nVolu = new int[maxNote];
            for (int i = 0; i < maxNote; i++)
                m_nVolu[i] = 100;
        }   
    }


    public final void setFrameSkipping(boolean bFrameSkipped)
    {
        m_bFrameSkipped = bFrameSkipped;
        // Resetting parity makes the first frame after a change always draw.
        m_bFrameEven = true;
    }


    /**
     * Loads the next resource entry into the next free slot of the channel chosen by nType and
     * returns its handle. MIDI slots give 1000+slot, types 1, 4 and 5 share the wave slots at
     * 2000+slot, and tones give 3000+slot. For example, the third wave loaded returns 2002.
     * Returns -1 for type 3, a full channel, an empty read or a player that could not be created.
     */
    public final int playSound(int nType)
    {
		if (nType == 3)
			return -1;
        if ((nType == 0) && (m_nMidi == m_nMidiMax))
                return -1;
        if (((nType == 1) || (nType == 4) || (nType == 5)) && (m_nWave == m_nWaveMax))
                return -1;
        if ((nType == 2) && (m_nTone == m_nToneMax))
                return -1;

        int ii = 0, nRet = -1, nResLen;
		if ((nResLen = readResourceBytes()) == 0)
			return nRet;
        byte[] buf = m_resourceBytes;

        switch (nType)
        {
         case 0:
                // The bytes are copied because m_resourceBytes is replaced by the next read, while
                // the player keeps reading this array.
                m_Midi[m_nMidi] = new byte[nResLen];
                for (ii = 0; ii < nResLen; ii++)
                    m_Midi[m_nMidi][ii] = buf[ii];
                System.gc();
                try
                {
                    m_MidiSounds[m_nMidi] = Manager.createPlayer(new ByteArrayInputStream(m_Midi[m_nMidi]), mimeTypes[0]);
                    m_MidiSounds[m_nMidi].prefetch();
                }
                catch (IOException ex)
                {
                }
                catch (MediaException ex)
                {
                }
                if (m_MidiSounds[m_nMidi] == null)
                    break;
                nRet = 1000 + m_nMidi;
                m_nMidi++;
                break;

         case 1:
         case 4:
         case 5:
                m_Wave[m_nWave] = new byte[nResLen];
                for (ii = 0; ii < nResLen; ii++)
                    m_Wave[m_nWave][ii] = buf[ii];
                System.gc();
                try
                {
                    m_WaveSounds[m_nWave] = Manager.createPlayer(new ByteArrayInputStream(m_Wave[m_nWave]), mimeTypes[nType]);
                    m_WaveSounds[m_nWave].prefetch();
                }
                catch (IOException ex)
                {
                }
                catch (MediaException ex)
                {
                }
                if (m_WaveSounds[m_nWave] == null)
                    break;
                nRet = 2000 + m_nWave;
                m_nWave++;
                break;

         case 2:
                m_Tone[m_nTone] = new byte[nResLen];
                for (ii = 0; ii < nResLen; ii++)
                    m_Tone[m_nTone][ii] = buf[ii];
                System.gc();
                try
                {
                    m_ToneSounds[m_nTone] = Manager.createPlayer(new ByteArrayInputStream(m_Tone[m_nTone]), mimeTypes[2]);
                    m_ToneSounds[m_nTone].prefetch();
                }
                catch (IOException ex)
                {
                }
                catch (MediaException ex)
                {
                }
                if (m_ToneSounds[m_nTone] == null)
                    break;
                nRet = 3000 + m_nTone;
                m_nTone++;
                break;
        }

        return nRet;
    }


    /**
     * Called every fifth frame. A started player returns to PREFETCHED when it reaches the end of
     * its media, so that state marks a finished sound: a looping one is restarted and any other
     * frees its channel.
     */
    private void updateSoundStates()
    {
        if (m_nTonePlay != -1)
            if (m_ToneSounds[m_nTonePlay].getState() == Player.PREFETCHED)
                if (m_bLoopTone[m_nTonePlay]) // Sound finished playing and looping
                    try { m_ToneSounds[m_nTonePlay].start(); } catch (MediaException ex) { }
                else
                    m_nTonePlay = -1;

        if (m_nWavePlay != -1)
            if (m_WaveSounds[m_nWavePlay].getState() == Player.PREFETCHED)
                if (m_bLoopWave[m_nWavePlay])
                    try { m_WaveSounds[m_nWavePlay].start(); } catch (MediaException ex) { }
                else
                    m_nWavePlay = -1;

        if (m_nMidiPlay != -1)
            if (m_MidiSounds[m_nMidiPlay].getState() == Player.PREFETCHED)
                if (m_bLoopMidi[m_nMidiPlay])
                    try { m_MidiSounds[m_nMidiPlay].start(); } catch (MediaException ex) { }
                else
                    m_nMidiPlay = -1;
    }

    /**
     * Sets a handle's loop flag and also queues it as the pending sound, so this is the call that
     * requests playback; startPendingSound plays it later. It returns false for handles below 1000
     * or past a channel's maximum, but the handle is still queued. For example, 2003 with
     * m_nWaveMax 4 sets m_bLoopWave[3].
     */
    public final boolean setSoundLoop(int iSound, boolean bLoop)
    {
        m_nSoundPlay = iSound;

        // Ranges are tested from the highest base down, so each handle matches exactly one
        // channel.
        if (iSound >= 3000)
        {
            iSound -= 3000;
            if (iSound < m_nToneMax)
            {
                m_bLoopTone[iSound] = bLoop;
                return true;
            }
            else
                return false;
        }

        if (iSound >= 2000)
        {
            iSound -= 2000;
            if (iSound < m_nWaveMax)
            {
                m_bLoopWave[iSound] = bLoop;
                return true;
            }
            else
                return false;
        }

        if (iSound >= 1000)
        {
            iSound -= 1000;
            if (iSound < m_nMidiMax)
            {
                m_bLoopMidi[iSound] = bLoop;
                return true;
            }
            else
                return false;
        }

        return false;
    }


    /**
     * Waits until no MIDI, wave or tone channel is playing, so channel sounds never overlap.
     */
    private void startPendingSound()
    {
        int iSound;
        if (m_nSoundPlay == -1)
            return;

        if ((m_nMidiPlay != -1) || (m_nWavePlay != -1) || (m_nTonePlay != -1))
            return;

        iSound = m_nSoundPlay;

        // Notes play through Manager.playTone with the stored note, duration and volume, and take
        // no channel; m_nSoundPlay is cleared once the note has played.
        if (iSound >= 4000)
        {
            iSound -= 4000;
            if (iSound < m_nNoteMax)
                try
                {
                    Manager.playTone(m_nNote[iSound], m_nDura[iSound], m_nVolu[iSound]);
                    m_nSoundPlay = -1;
                }
                catch (MediaException ex)
                {
                }
            return;
        }

        if (iSound >= 3000)
        {
            iSound -= 3000;
            if (iSound < m_nToneMax)
                try { m_nTonePlay = iSound; m_ToneSounds[iSound].start(); m_nSoundPlay = -1; } catch (MediaException ex) { m_nTonePlay = -1; }
            return;
        }

        if (iSound >= 2000)
        {
            iSound -= 2000;
            if (iSound >= m_nWaveMax)
                return;
            m_nWavePlay = iSound;
            try { m_WaveSounds[iSound].start(); m_nSoundPlay = -1; } catch (MediaException ex) { m_nWavePlay = -1; }
            return;
        }

        if (iSound >= 1000)
        {
            iSound -= 1000;
            if (iSound >= m_nMidiMax)
                return;
            m_nMidiPlay = iSound;
            try { m_MidiSounds[iSound].start(); m_nSoundPlay = -1; } catch (MediaException ex) { m_nMidiPlay = -1; }
            return;
        }
    }


    /**
     * Stops a sound only if its handle is the one now playing on its channel, and clears its loop
     * flag first so updateSoundStates cannot restart it. Otherwise it returns false and leaves any
     * queued pending sound alone.
     */
    public final boolean stopSound(int iSound)
    {
        if (iSound >= 3000)
        {
            iSound -= 3000;
            if (iSound == m_nTonePlay)
            {
                try
                {
                    m_bLoopTone[m_nTonePlay] = false;
                    m_ToneSounds[m_nTonePlay].stop();
                }
                catch (MediaException ex)
                {
                }
                m_nTonePlay = -1;
                return true;
            }
            return false;
        }

        if (iSound >= 2000)
        {
            iSound -= 2000;
            if (iSound == m_nWavePlay)
            {
                try
                {
                    m_bLoopWave[m_nWavePlay] = false;
                    m_WaveSounds[m_nWavePlay].stop();
                }
                catch (MediaException ex)
                {
                }
                m_nWavePlay = -1;
                return true;
            }
            return false;
        }

        if (iSound >= 1000)
        {
            iSound -= 1000;
            if (iSound == m_nMidiPlay)
            {
                try
                {
                    m_bLoopMidi[m_nMidiPlay] = false;
                    m_MidiSounds[m_nMidiPlay].stop();
                }
                catch (MediaException ex) 
                {
                }
                m_nMidiPlay = -1;
                return true;
            }
            return false;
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
     * Skipped on odd frames under frame skipping, matching drawFrame. It fills row 0 and then
     * copies that row into each of the other 215 rows.
     */
    public final void fillPixels(int color)
    {
		if (m_bFrameSkipped && !m_bFrameEven)
			return;

		int screenWidth = 168;

		for (int ii = 0; ii < screenWidth; ii++)
			m_frameBuffer[ii] = color;
        m_frameBuffer[0] = color;
        // nSize is the start offset of row ii; for example, row 2 starts at 336.
        for (int ii = 1, nSize = screenWidth; ii < 216; ii++, nSize += screenWidth)
            System.arraycopy(m_frameBuffer, 0, m_frameBuffer, nSize, screenWidth);
    }



	public final void clearScreen(int backColor)
	{
	    Graphics g = getGraphics();
        g.setColor(backColor);
		// The 1000x1000 rectangle covers the full-screen canvas whatever the device's size.
		g.fillRect(0, 0, 1000, 1000);
		flushGraphics();
	}



	/**
	 * Reads chars until CR, LF or NUL; after a CR one more char is consumed to swallow the LF of a
	 * CRLF pair. The end of the stream also ends a line. Returns the trimmed text, or null on
	 * IOException or when the stream has ended before the line.
	 */
	private static String readLine(InputStream iS)
	{
		String str = "";
		int c;
		try
		{
			while (((c = iS.read()) != -1) && (c != '\r') && (c != '\n') && (c != '\0'))
				str = str + (char)c;
			if ((c == -1) && (str.length() == 0))
				return null;
			if (c == '\r')
				iS.read();
		}
		catch (IOException e)
		{
			return null;
		}
		return str.trim();
	}



	/**
	 * Must be called before the read methods, which all use m_resIS; returns false when the
	 * resource is not found.
	 */
	public final boolean openResource(String sName, boolean bByteRes)
	{
        m_bByteRes = bByteRes;
		m_resIS = getClass().getResourceAsStream(sName);
		if (m_resIS == null)
			return false;
		return true;
	}


	public final void closeResource()
	{
		try
		{
			m_resIS.close();
		}
		catch (IOException e)
		{
		}
		// Dropping the stream and the last loaded bytes lets both be garbage-collected.
		m_resIS = null;
		m_resourceBytes = null;
		System.gc();
	}



	/**
	 * Moves past one entry without loading it. In byte mode it reads the 4-byte length and skips
	 * that many bytes; in text mode it reads the name line into m_sName. Returns false on failure
	 * or a non-positive length.
	 */
	public final boolean readResourceHeader()
	{
        if (!m_bByteRes)
		{
			m_sName = readLine(m_resIS);
			if (m_sName == null)
				return false;
			return true;
		}
		else
		{
			int ii, nResLen = 0;
			byte[] b = new byte[4];
			try
			{
				for (ii = 0; ii < 4; ii++)
					b[ii] = (byte)m_resIS.read();
			}
			catch (IOException e)
			{
				return false;
			}

			// The length is little-endian with each byte treated as unsigned: 0x10 0x02 0x00 0x00
			// gives 16 + 2*256 = 528.
			for (ii = 0; ii < 4; ii++)
			{
				int b1 = b[ii];
				if (b1 < 0)
					b1 += 256;
				nResLen += b1 << (8 * ii);
			}

			if (nResLen <= 0)
				return false;
			try
			{
				// skip may pass over fewer bytes than asked, so it repeats until the whole entry
				// is behind the stream position.
				while (nResLen > 0)
					nResLen -= m_resIS.skip(nResLen);
			}
			catch (IOException e)
			{
				return false;
			}
			return true;
		}
	}



    /**
     * Loads the next entry into m_resourceBytes and returns its length, or 0 on any failure. Byte
     * mode reads a 4-byte little-endian length and then that many bytes from the open stream. Text
     * mode reads a line naming a separate resource and reads that resource to its end.
     */
    public final int readResourceBytes()
	{
		int ii, nResLen = 0;
		int v;
		byte[] b = new byte[4];
        InputStream iS;
        ByteArrayOutputStream BAOS = new ByteArrayOutputStream();
		if (m_bByteRes)
		{
            iS = m_resIS;
			try
			{
				for (ii = 0; ii < 4; ii++)
					b[ii] = (byte)iS.read();
			}
			catch (IOException e)
			{
				return 0;
			}
			for (ii = 0; ii < 4; ii++)
			{
				int b1 = b[ii];
				if (b1 < 0)
					b1 += 256;
				nResLen += b1 << (8 * ii);
			}

			if (nResLen <= 0)
				return 0;
			try
			{
				for (ii = 0; ii < nResLen; ii++)
					BAOS.write(iS.read());
			}
			catch (IOException e)
			{
				return 0;
			}
		}
        else
		{
			m_sName = readLine(m_resIS);
			if (m_sName == null)
				return 0;
			iS = getClass().getResourceAsStream(m_sName);
			if (iS == null)
				return 0;
			try
			{
				while ((v = iS.read()) != -1)
				{
					BAOS.write(v);
					nResLen++;
				}
			}
			catch (IOException e)
			{
				nResLen = 0;
			}
			if (nResLen <= 0)
			{
				try { iS.close(); } catch (IOException e) { }
				return 0;
			}
		}

        m_resourceBytes = null;
		m_resourceBytes = BAOS.toByteArray();

        // Only the per-entry stream is closed; in byte mode the shared stream stays open for the
        // next entry.
        if (!m_bByteRes)
		{
			try
			{
				iS.close();
			}
			catch (IOException e)
			{
			}
		}

		return nResLen;
	} 



	/**
	 * The store is named after the MIDlet-Name property and is created if missing; on failure
	 * m_pRMS stays unset.
	 */
	private void openRecordStore()
	{
		try
		{
			m_pRMS = javax.microedition.rms.RecordStore.
				openRecordStore(midlet.getAppProperty("MIDlet-Name"), true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void closeRecordStore()
	{
		if (m_pRMS == null)
			return;
		try
		{
			m_pRMS.closeRecordStore();
		}
		catch (RecordStoreException e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Reads record 1, the record writeRecord keeps, and returns null when the store or the record
	 * is missing.
	 */
	public final byte[] readRecord(int iRecord)
	{
		byte[] data = null;
		try
		{
			data = m_pRMS.getRecord(1);
		}
		catch (Exception e)
		{
		}
		return data;
	}


	/**
	 * setRecord throws while the store has no record 1, so the first save falls back to addRecord,
	 * which gives the first record in a store ID 1. Returns false only when both calls fail.
	 */
	public final boolean writeRecord(byte[] data)
	{
		try
		{
			m_pRMS.setRecord(1, data, 0, data.length);
		}
		catch (Exception e1)
		{
			try
			{
				m_pRMS.addRecord(data, 0, data.length);
			}
			catch (Exception e2)
			{
				e1.printStackTrace();
				return false;
			}
		}
		return true;
	}



	/**
	 * Same odd-frame rule as fillPixels and drawFrame.
	 */
	public final void flushIfVisible()
	{
		if (m_bFrameSkipped && !m_bFrameEven)
			return;
		flushGraphics();
	}



	private int mapKey(int keyCode)
	{
		// soft keys (-6, -7) and codes 9 to 12 all map to the same action
		switch (keyCode)
		{
         case -7:
         case -6:
         case 9:
         case 10:
         case 11:
         case 12:
				return 6;
		}
		// Up, down, left, right and fire become 1 to 5; any other key passes through as its raw
		// code.
		switch (getGameAction(keyCode))
		{
         case Canvas.UP:   keyCode = 1; break;
         case Canvas.DOWN: keyCode = 2; break;
         case Canvas.LEFT: keyCode = 3; break;
         case Canvas.RIGHT: keyCode = 4; break;
         case Canvas.FIRE: keyCode = 5; break;
		}
		return keyCode;
	}


	public final void keyPressed(int keyCode)
	{
		if (m_GamePL != null)
			m_GamePL.setKeyPressed(mapKey(keyCode), true);
	}


	public final void keyReleased(int keyCode)
	{
		if (m_GamePL != null)
			m_GamePL.setKeyPressed(mapKey(keyCode), false);
	}


	/**
	 * The loop ends after the current frame, and run then closes the store and destroys the
	 * MIDlet.
	 */
	public final void stopRunning()
	{
		m_isRunning = false;
	}


	public final void run()
	{
		int i = 0;
		setFullScreenMode(true);
		// Entry assigns midlet only after the constructor has started this thread, so the thread
		// polls every 250 ms until it is set; openRecordStore depends on it.
		while (true)
		{
			try
			{
				Thread.sleep(250);
			}
			catch (InterruptedException e)
			{
			}
			if (midlet != null)
				break;
		}
		m_frameBuffer = new int[36288];
		clearScreen(0);
		openRecordStore();
		long time1;
		Graphics myGraphics = getGraphics();
		m_GamePL = new MenuScreen(this);
		// Each frame runs update, then paint and flush unless the frame is skipped, then flips
		// parity, polls sounds every fifth frame and sleeps out the rest of its slot.
		while (m_isRunning)
		{
			time1 = System.currentTimeMillis();
			m_GamePL.update();
			if (!m_bFrameSkipped || m_bFrameEven)
			{
				m_GamePL.paint(myGraphics);
				if (m_bFlush)
					flushGraphics(36, 52, 168, 216);
				else
					flushGraphics();
			}
            m_bFrameEven = !m_bFrameEven;
            i++;
			if (i == 5)
            {
				i = 0;
                updateSoundStates();
                startPendingSound();
            }
			m_DrawTime = System.currentTimeMillis() - time1;
			// 1000/15 = 66 ms per frame; a frame that took 20 ms sleeps 46 ms.
			m_SleepTime = (1000 / 15) - m_DrawTime;
			if (!m_bMaxFrame || (m_SleepTime <= 0))
			{
				// When over budget or uncapped, the loop only yields and zeroes the sleep time.
				Thread.yield();
				m_DrawTime = System.currentTimeMillis() - time1;
				m_SleepTime = 0;
			}
			else
			{
				try
				{
					Thread.sleep(m_SleepTime);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
		closeRecordStore();
		midlet.notifyDestroyed();
	}


	public final void paint(Graphics g)
	{
		super.paint(g);
	}



	/**
	 * Copies the buffer into the 168x216 area at (36,52) with a stride of 168, only while
	 * m_bDrawFull is set.
	 */
	public final void drawFrame(Graphics g)
	{
        if (m_bFrameSkipped && !m_bFrameEven)
			return;
		if (m_bDrawFull)
        {
            g.drawRGB(m_frameBuffer, 0, 168, 36, 52, 168, 216, false);
        }
	}


    public static void setColor(Graphics g, int color) 
    {
        g.setColor(color);
    }

    
    public static Font createFont(int face, int style, int size) 
    {
         return Font.getFont(face, style, size);
    }


    public static int getFontHeight(Font font)
    {
         return font.getHeight();
    }


    public static int getStringWidth(Font font, String txt)
    {
        return font.stringWidth(txt);
    }


    /**
     * When bBlock is true, black copies one pixel left, right, up and down form an outline under
     * the coloured text.
     */
    public static void drawOutlinedString(Graphics g, String txt, int x, int y, int anchor, int color, boolean bBlock)
    {
        if (bBlock)
        {
            g.setColor(0);
            g.drawString(txt, x - 1, y, anchor);
            g.drawString(txt, x + 1, y, anchor);
            g.drawString(txt, x, y - 1, anchor);
            g.drawString(txt, x, y + 1, anchor);
        }
        g.setColor(color);
        g.drawString(txt, x, y, anchor);
    }


    /**
     * A Locale application property takes priority over the device's microedition.locale; either
     * way the result is lowercased.
     */
    public static String getLocale() 
    {
        String str = Entry.midlet.getAppProperty("Locale");
        if (str != null)
            return str.toLowerCase();
        else
            return System.getProperty("microedition.locale").toLowerCase();
    }


    /**
     * m_GamePL is null until run finishes setup, so notifications that arrive earlier do nothing.
     */
    public final void showNotify() 
    {
        if (m_GamePL != null)
            clearScreen(0);
    }


    public final void hideNotify() 
    {
        if (m_GamePL != null)
        {
            clearScreen(0);
            // A hidden canvas also triggers pollBackKey on the current screen after clearing.
            m_GamePL.pollBackKey();
        }
    }

}
