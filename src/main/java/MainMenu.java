/*
 * Drives the menu, loading, settings, high-score and story screens of the game as one integer
 * state machine. The host canvas calls setKey for input, update once per tick and paint once per
 * frame, and both switch on state to pick a handler. Handlers consume the press flags they act on
 * and call setState, which also changes canvas throttling and music when entering or leaving
 * states 0 and 9. Startup runs in state 0, stepping loadStage up to 371 through the loader, music
 * and text loads before moving to startState. High scores, sound flags and the locale are kept in
 * one 24-byte record, read in the constructor and written on quit.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MainMenu
{
	/**
	 * Position in this array is the locale index: it picks the text block read from txt.bin and,
	 * offset by 22, the language's name in strings.
	 */
	public static final String[] localeCodes = { "en", "de", "es", "fr", "it", "nl", "pt" };

	private SoundGameCanvas canvas;
	private Random random;

	/**
	 * Progress of startup, from 0 to 371: values below 368 come from the loader, 368 to 370 are
	 * handled in loadStageStep, and 371 ends loading.
	 */
	private int loadStage = 0;
	private int localeIndex = 0;
	/**
	 * Language chosen on the settings screen; it replaces localeIndex only when the player leaves
	 * settings.
	 */
	private int pendingLocale = 0;
	private int state = 0;
	/**
	 * Menu state (3 main, 4 modes) that the settings and story screens go back to.
	 */
	private int returnState = 0;
	/**
	 * State entered when loading completes; 2 hands straight on to the main menu, and a language
	 * change sets it to returnState.
	 */
	private int startState = 2;
	private int timer = 0;
	private int selection = 0;

	public boolean leftPressed, rightPressed, upPressed, downPressed, firePressed, backPressed;

	private boolean musicEnabled = true;
	private boolean hintsEnabled = false;
	public boolean sfxEnabled = true;

	private Font menuFont, textFont;
	private int musicId = 0;
	/**
	 * Row of highScores drawn with markers, set by addScore; -1 marks none.
	 */
	private int highlightIndex = -1;

	/**
	 * Text of the current locale, one entry per line of its block; the menu arrays hold these same
	 * references, so handlers match a chosen item with == against strings.
	 */
	private static String[] strings;
	private static String[][] paragraphs;
	private static String[] mainItems;
	private static String[] modeItems;
	private static String[] confirmItems;
	private static String[] settingsItems;

	private int[] highScores = new int[5];

	private LoadingScreen loader;
	public Graphics currentGraphics;
	public int titleColor;


	public MainMenu(SoundGameCanvas canvas)
	{
		this.canvas = canvas;
		this.canvas.allocateSlots(1, 7, 0, 0);
		this.random = new Random(System.currentTimeMillis());
		this.menuFont = SoundGameCanvas.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		this.textFont = SoundGameCanvas.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// With no stored record, the locale defaults to the first code the platform locale starts
		// with ("de_DE" gives 1, no match keeps 0), and the table is seeded with 50000 down to
		// 10000.
		if (!loadSettings())
		{
			String locale = SoundGameCanvas.getLocale();
			for (int i = 0; i < localeCodes.length; i++)
			if (locale.startsWith(localeCodes[i]))
			{
				localeIndex = i;
				break;
			}
			for (int i = 0; i < 5; i++)
			highScores[i] = 10000 * (5 - i);
		}
		this.canvas.showBuffer = true;
		this.loader = new LoadingScreen(canvas, this);
		this.canvas.frameLimited = false;
		this.canvas.setThrottled(true);
		this.loader.themeColor(true);
	}


	/**
	 * Maps a negative nextInt result v to -(v + 1), so -1 becomes 0 and Integer.MIN_VALUE becomes
	 * Integer.MAX_VALUE without overflow, then takes it modulo n; an n of zero returns 0 instead
	 * of dividing by zero.
	 */
	public final int randomInt(int n)
	{
		if (n == 0) return 0;
		int value;
		return ((value = this.random.nextInt()) >= 0 ? value : -(value + 1)) % n;
	}


	/**
	 * Finds the first row the score strictly beats, so a tie ranks below the existing entry, then
	 * shifts rows down and drops the last. With the seeded table, 35000 stops at row 2: rows 2 and
	 * 3 move to 3 and 4, 10000 falls off, and row 2 becomes 35000 and is highlighted. A score that
	 * beats nothing leaves the table unchanged.
	 */
	public final boolean addScore(int score)
	{
		int position;
		for (position = 0; position < 5; position++)
		if (score > highScores[position])
		break;
		// shift lower entries down to make room at the insert position
		for (int i = 1, j = position; j < 4; j++, i++)
		highScores[5 - i] = highScores[5 - i - 1];
		if (position < 5)
		{
			highScores[position] = score;
			highlightIndex = position;
			return true;
		}
		highlightIndex = -1;
		return false;
	}


	/**
	 * Leaving state 0 or 9 restarts the music loop and clears the screen before the switch sets up
	 * the new state; every change resets the cursor to the top row, and the method always returns
	 * true.
	 */
	public final boolean setState(int newState)
	{
		int current;
		if ((current = state) == 9 || current == 0)
		{
			if (musicEnabled) canvas.setSoundLoop(musicId, true);
			this.canvas.clipDisplay = false;
			this.canvas.clearScreen(0);
			this.loader.themeColor(true);
		}
		state = newState;
		switch (newState)
		{
			case 0:
				canvas.frameLimited = false;
				canvas.setThrottled(true);
			break;
			case 2:
				canvas.frameLimited = true;
				canvas.setThrottled(false);
			break;
			case 3:
				backPressed = false;
			break;
			case 6:
				pendingLocale = localeIndex;
			break;
			case 8:
				timer = 0;
			break;
			case 9:
				if (musicEnabled) canvas.stopSound(musicId);
				canvas.showBuffer = true;
				canvas.clipDisplay = true;
				// Runs one update at once, so the loader ticks in the same step that play begins.
				update();
			break;
		}
		selection = 0;
		return true;
	}


	private void returnToMain()
	{
		firePressed = false;
		setState(3);
	}


	/**
	 * The high-score screen returns to the main menu on fire or after 100 updates.
	 */
	private void tickTimer()
	{
		timer++;
		if (firePressed || timer == 100)
		{
			firePressed = false;
			setState(3);
		}
	}


	private void updateMain()
	{
		selection = moveCursor(mainItems.length, selection);
		if (firePressed)
		{
			String s = mainItems[selection];
			firePressed = false;
			selection = 0;
			// Identity comparison works because mainItems was built from these exact strings
			// entries.
			if (s == strings[5])
			{
				setState(9);
				return;
			}
			else if (s == strings[6])
			{
				returnState = 3;
				setState(6);
				return;
			}
			else if (s == strings[7])
			{
				returnState = 3;
				setState(10);
				return;
			}
			else if (s == strings[12])
			{
				returnState = 3;
				setState(8);
				return;
			}
			// Any item not matched above, strings[8], quits: music stops and the record is saved
			// before canvas.stopRunning.
			if (musicEnabled) canvas.stopSound(musicId);
			saveSettings();
			canvas.stopRunning();
		}
	}


	private void updateSettings()
	{
		boolean musicWas = musicEnabled;
		selection = moveCursor(settingsItems.length, selection);
		if (firePressed)
		{
			String s = settingsItems[selection];
			firePressed = false;
			if (s == strings[13])
			{
				// Cycles through the seven locales, wrapping from the last back to 0.
				if (pendingLocale < localeCodes.length - 1) pendingLocale++;
				else pendingLocale = 0;
			}
			else if (s == strings[14]) musicEnabled = !musicEnabled;
			else if (s == strings[15]) sfxEnabled = !sfxEnabled;
			else if (pendingLocale != localeIndex)
			{
				// reload the texts for the new language, then come back here
				localeIndex = pendingLocale;
				// Only the text stage runs again: loadStage 370 skips the loader and music stages,
				// reloads strings for the new locale, then returns to the menu that settings was
				// opened from.
				startState = returnState;
				loadStage = 370;
				setState(0);
			}
			else setState(returnState);
			// Music is started or stopped only when the toggle changed during this press.
			if (musicWas && !musicEnabled) canvas.stopSound(musicId);
			else if (!musicWas && musicEnabled) canvas.setSoundLoop(musicId, true);
		}
	}


	private void updateModes()
	{
		selection = moveCursor(modeItems.length, selection);
		if (firePressed)
		{
			String s = modeItems[selection];
			firePressed = false;
			selection = 0;
			if (s == strings[4])
			{
				setState(9);
				return;
			}
			else if (s == strings[6])
			{
				returnState = 4;
				setState(6);
				return;
			}
			else if (s == strings[7])
			{
				returnState = 4;
				setState(10);
				return;
			}
			// The remaining item, strings[2], opens the confirmation menu.
			setState(5);
		}
	}


	private void updateConfirm()
	{
		selection = moveCursor(confirmItems.length, selection);
		if (firePressed)
		{
			firePressed = false;
			// Row 0 (strings[0]) resets the loader and passes through state 2, whose next update
			// lands on the main menu; any other row goes back to the modes menu.
			if (selection == 0)
			{
				loader.reset();
				setState(2);
				return;
			}
			selection = 0;
			setState(4);
		}
	}


	private void updateStory()
	{
		// Fire moves story pages 10 to 12 forward, and after page 12 returns to the menu the story
		// was opened from; states outside 10 to 13 are ignored here.
		if ((state >= 10) && (state <= 13))
		{
			if (firePressed)
			{
				firePressed = false;
				canvas.clearScreen(0);
				if (state < 12)
				{
					setState(state + 1);
					return;
				}
				setState(returnState);
			}
			return;
		}
	}


	private void updatePlay()
	{
		// Back is set by setKey or by refreshBackPressed once the loader reports it has finished,
		// and leaves play for the modes menu.
		if (backPressed)
		{
			backPressed = false;
			setState(4);
			return;
		}
		loader.tick();
	}


	public final void update()
	{
		// States 1, 7 and 10 onward fall to the default branch.
		switch (state)
		{
			case 0: loadStageStep(); return;
			case 2: returnToMain(); return;
			case 3: updateMain(); return;
			case 6: updateSettings(); return;
			case 4: updateModes(); return;
			case 5: updateConfirm(); return;
			case 9: updatePlay(); return;
			case 8: tickTimer(); return;
			default: updateStory(); return;
		}
	}


	private void paintGame(Graphics g)
	{
		currentGraphics = g;
		canvas.draw(g);
	}


	private void paintProgress(Graphics g)
	{
		currentGraphics = g;
		paintFrame(g);
		SoundGameCanvas.setColor(g, titleColor);
		g.drawRect(32, 188, 144, 10);
		// Bar width scales loadStage over 371 stages: stage 185 gives 144 * 185 / 371 = 71 of 144
		// pixels.
		g.fillRect(32, 188, 144 * loadStage / 371, 10);
	}


	private void paintFrame(Graphics g)
	{
		// Shift binds tighter than OR, so the theme value is shifted right by 8 and then given a
		// full alpha byte.
		titleColor = 0xFF000000 | loader.themeColor(false) >> 8;
		canvas.draw(g);
	}


	private void paintHighScores(Graphics g)
	{
		int y = 38, h = SoundGameCanvas.fontHeight(menuFont);
		paintFrame(g);
		SoundGameCanvas.drawOutlinedString(g, strings[12], 104, 18, Graphics.TOP | Graphics.HCENTER, titleColor, true);
		for (int i = 0; i < highScores.length; i++)
		{
			if (i == highlightIndex)
				SoundGameCanvas.drawOutlinedString(g, ">> " + highScores[i] + " <<", 104, y, Graphics.TOP | Graphics.HCENTER, titleColor, true);
			else
				SoundGameCanvas.drawOutlinedString(g, "" + highScores[i], 104, y, Graphics.TOP | Graphics.HCENTER, titleColor, true);
			y += h + 4;
		}
	}


	private void paintOverlay(Graphics g)
	{
		paintFrame(g);
	}


	private int moveCursor(int count, int index)
	{
		// Clamps at both ends instead of wrapping, and clears the direction flags, so one key
		// press moves one row.
		if (upPressed || downPressed)
		{
			index += upPressed ? -1 : 1;
			if (index < 0) index = 0;
			else if (index >= count) index = count - 1;
			downPressed = upPressed = false;
		}
		return index;
	}


	private void paintSettings(Graphics g)
	{
		String s;
		String[] values = new String[3];
		// Each of the first three rows shows its label followed by its value; the fourth row,
		// strings[8], has no value.
		values[0] = strings[22 + pendingLocale];
		values[1] = musicEnabled ? strings[17] : strings[18];
		values[2] = sfxEnabled ? strings[17] : strings[18];
		paintFrame(g);
		int y = 38, h = SoundGameCanvas.fontHeight(menuFont);
		g.setFont(menuFont);
		SoundGameCanvas.drawOutlinedString(g, strings[6], 104, 18, Graphics.TOP | Graphics.HCENTER, -1, true);
		for (int i = 0; i < 4; i++)
		{
			s = settingsItems[i];
			if (i < 3)
			s = s + " " + values[i];
			SoundGameCanvas.drawOutlinedString(g, s, 104, y, Graphics.TOP | Graphics.HCENTER, i == selection ? titleColor : -1, true);
			y += h + 4;
		}
	}


	private void paintMenu(Graphics g, String title, String[] items)
	{
		int y = 38, h = SoundGameCanvas.fontHeight(menuFont);
		paintFrame(g);
		g.setFont(menuFont);
		if (title != null) SoundGameCanvas.drawOutlinedString(g, title, 104, 18, Graphics.TOP | Graphics.HCENTER, -1, true);
		for (int i = 0; i < items.length; i++)
		{
			SoundGameCanvas.drawOutlinedString(g, items[i], 104, y, Graphics.TOP | Graphics.HCENTER, i == selection ? titleColor : -1, true);
			y += h + 4;
		}
	}


	private void paintText(Graphics g)
	{
		// Only pages 10 to 12 have paragraphs, at indexes 0 to 2.
		if ((state < 10) || (state >= 13)) return;
		String[] text = paragraphs[state - 10];
		g.setFont(textFont);
		paintOverlay(g);
		// The line block is centred in 192 pixels below an offset of 8: with h of 14 and 4 lines,
		// (192 - 56) >> 1 is 68, so the first line sits at 76.
		int h = SoundGameCanvas.fontHeight(textFont) + 2;
		// center the paragraph vertically
		int y = (192 - h * text.length >> 1) + 8;
		for (int i = 0; i < text.length; i++)
		{
			SoundGameCanvas.drawOutlinedString(g, text[i], 104, y + h * i, Graphics.TOP | Graphics.HCENTER, titleColor, true);
		}
	}


	public final void paint(Graphics g)
	{
		switch (state)
		{
			case 0:
				// Stages 0 and 1 only clear the screen; from stage 2 the progress bar is shown.
				if (loadStage > 1) paintProgress(g);
				else canvas.clearScreen(0);
			break;
			case 3: paintMenu(g, null, mainItems); break;
			case 4: paintMenu(g, strings[3], modeItems); break;
			case 5: paintMenu(g, strings[2], confirmItems); break;
			case 6: paintSettings(g); break;
			case 7: break;
			case 9: paintGame(g); break;
			case 8: paintHighScores(g); break;
			case 2: break;
			default: paintText(g); break;
		}
	}


	public final void setKey(int key, boolean pressed)
	{
		// Pressing a direction clears its opposite, and fire or back clear all four directions, so
		// a handler never sees opposing directions at once.
		switch (key)
		{
			case 1:
				upPressed = pressed; downPressed = false;
			break;
			case 2:
				downPressed = pressed; upPressed = false;
			break;
			case 3:
				leftPressed = pressed; rightPressed = false;
			break;
			case 4:
				rightPressed = pressed; leftPressed = false;
			break;
			case 5:
				firePressed = pressed; leftPressed = rightPressed = upPressed = downPressed = false;
			break;
			case 6:
				backPressed = pressed; leftPressed = rightPressed = upPressed = downPressed = false;
			break;
		}
	}


	public final void refreshBackPressed()
	{
		if (loader != null) backPressed = loader.isFinished();
	}


	private void loadStageStep()
	{
		try
		{
			// The loader returns the next stage number, and loading advances one stage per update,
			// so paint can show progress between steps.
			if (loadStage < 368) loadStage = loader.loadNext();
			else switch (loadStage)
			{
				case 368:
					canvas.openResource("music.bin", true);
					musicId = canvas.loadSound(0);
					canvas.closeResource();
					System.gc();
					++loadStage;
				break;
				case 369:
					loader.unload();
					++loadStage;
				break;
				case 370:
					System.gc();
					// loadStrings returns null when txt.bin cannot be opened or read; the strings
					// access that follows then throws NullPointerException, caught below, which
					// stops the canvas.
					strings = loadStrings(localeIndex);
					mainItems = new String[] { strings[5], strings[6], strings[7], strings[12], strings[8] };
					modeItems = new String[] { strings[4], strings[6], strings[7], strings[2]    };
					confirmItems = new String[] { strings[0], strings[1]   };
					settingsItems = new String[4];
					settingsItems[0] = strings[13];
					settingsItems[1] = strings[14];
					settingsItems[2] = strings[15];
					settingsItems[3] = strings[8];
					paragraphs = new String[3][];
					for (int i = 0; i < 3; i++)
					paragraphs[i] = wrapText(textFont, strings[19 + i], 156, ' ');
					System.gc();
					++loadStage;
				break;
			}
			// Checked after every step, so the update that finishes stage 370 also switches to
			// startState.
			if (loadStage == 371)
			{
				canvas.flush();
				setState(startState);
			}
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			canvas.stopRunning();
		}
		catch (IllegalArgumentException e)
		{
			canvas.stopRunning();
		}
		catch (NullPointerException e)
		{
			canvas.stopRunning();
		}
	}


	private String[] loadStrings(int index)
	{
		try
		{
			if (!canvas.openResource("txt.bin", true)) return null;
			// skip the text blocks of the preceding languages
			for (int i = 0; i < index; i++) canvas.readResourceHeader();
			// The loop above reads one block header per earlier locale to skip it; a readResource
			// result of 0 means nothing was read for this locale and yields null.
			if (canvas.readResource() == 0) return null;
			DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(canvas.resourceBytes)); Vector vector = new Vector();
			// readLine returns null at the end of the data, which is the only exit from this loop.
			String s; while ((s = readLine(inputStream)) != null)
			{
				vector.addElement(s);
			}
			String[] lines = new String[vector.size()];
			for (int l = 0; l < lines.length; l++)
			lines[l] = (String)vector.elementAt(l);
			inputStream.close(); canvas.closeResource();
			return lines;
		}
		catch (IOException e) {}
		return null;
	}


	private static String readLine(DataInputStream inputStream)
	{
		String s = "";
		try
		{
			// Reads single bytes as characters until CR, LF or a zero byte; after a CR, one more
			// byte is consumed as the LF of a CRLF pair. Reaching the end of the stream throws, so
			// null is returned, unless it ends a last line without a line break.
			char c;
			for (; (c = (char)inputStream.readUnsignedByte()) != '\r' && c != '\n' && c != 0; s = s + c)
			;
			if (c == '\r') inputStream.readUnsignedByte();
			return s.trim();
		}
		catch (IOException e) { if (s.length() > 0) return s.trim(); }
		return null;
	}


	/**
	 * Splits text on wrapChar into words, then fills lines greedily: a word is appended with a
	 * separator while the line stays within width pixels, otherwise the line is emitted and the
	 * word starts the next one; a word wider than width on its own still gets a line of its own.
	 * A word beginning with '@' ends the current line and is itself dropped. Empty text yields one
	 * empty line.
	 */
	private String[] wrapText(Font f, String text, int width, char wrapChar)
	{
		Vector lines = new Vector(10, 10);
		int subStart = 0;
		Vector subStrings = new Vector();
		StringBuffer sb = new StringBuffer(); int i;
		if ((i = text.length()) != 0) for (int j = 0; j < i; j++)
		{
			if (text.charAt(j) != wrapChar) sb.append(text.charAt(j));
			if (text.charAt(j) == wrapChar || j == i - 1)
			{
				subStrings.addElement(sb.toString());
				sb = new StringBuffer();
			}
		}
		else subStrings.addElement("");
		String[] words = new String[subStrings.size()];
		for (int j = 0; j < words.length; j++)
		words[j] = (String)subStrings.elementAt(j);
		while (subStart < words.length)
		{
			String line = "";
			for (i = subStart; i < words.length; i++)
			{
				// a word starting with '@' forces a line break
				if (words[i].startsWith("@"))
				{
					lines.addElement(line);
					subStart = i + 1;
					break;
				}
				String current = line;
				if (line.length() > 0) current = current + wrapChar;
				current += words[i];
				if (SoundGameCanvas.stringWidth(f, current) > width && line.length() > 0)
				{
					lines.addElement(line);
					subStart = i;
					break;
				}
				line = current;
				if (i == words.length - 1)
				{
					lines.addElement(line);
					subStart = words.length;
					break;
				}
			}
		}
		String[] textLines = new String[lines.size()];
		lines.copyInto(textLines);
		return textLines;
	}


	// record layout: high scores as big-endian ints, then sfx, music and hints flags and the locale index
	private boolean loadSettings()
	{
		// Returns false, leaving the defaults, when no record data comes back. Each score is
		// rebuilt from four big-endian bytes, adding 256 to negative bytes, so a stored C3 read as
		// -61 becomes 195. A flag counts as on only when its byte is exactly 1.
		int i = 0;
		int length = highScores.length * 4 + 4; byte[] data;
		if ((data = canvas.readRecord(length)) == null) return false;
		for (int j = 0; j < highScores.length; j++)
		{
			int n = 0;
			for (int k = 0; k < 4; k++)
			{
				int b;
				if ((b = data[i + k]) < 0) b += 256;
				n |= b << (3 - k << 3);
			}
			highScores[j] = n;
			i += 4;
		}
		sfxEnabled = data[i++] == 1;
		musicEnabled = data[i++] == 1;
		hintsEnabled = data[i++] == 1;
		localeIndex = data[i];
		return true;
	}


	private boolean saveSettings()
	{
		int i = 0;
		int length = highScores.length * 4 + 4; byte[] data = new byte[length];
		for (int j = 0; j < highScores.length; j++)
		{
			// Scores are written high byte first, so 50000 (0x0000C350) becomes 00 00 C3 50; the
			// 24-byte length matches loadSettings.
			data[i++] = (byte)((highScores[j] & 0xFF000000) >> 24);
			data[i++] = (byte)((highScores[j] & 0xFF0000) >> 16);
			data[i++] = (byte)((highScores[j] & 0xFF00) >> 8);
			data[i++] = (byte)(highScores[j] & 0xFF);
		}
		data[i++] = (byte)(sfxEnabled ? 1 : 0);
		data[i++] = (byte)(musicEnabled ? 1 : 0);
		data[i++] = (byte)(hintsEnabled ? 1 : 0);
		data[i] = (byte)(localeIndex);
		return canvas.writeRecord(data);
	}
}
