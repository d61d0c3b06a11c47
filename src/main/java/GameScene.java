/*
 * The game behind Play, drawn into the canvas's 168x216 frame buffer: a paddle at the bottom moves
 * left and right and catches blocks that fall one at a time, each a little faster than the one
 * before. A block that reaches the bottom uncaught ends the game and enters the score in the high
 * score table. The theme colour of the menus and the backdrop also lives here.
 */
public final class GameScene
{
	private static final int AREA_WIDTH = 168;
	private static final int AREA_HEIGHT = 216;
	private static final int BLOCK_SIZE = 12;
	private static final int PADDLE_WIDTH = 32;
	private static final int PADDLE_HEIGHT = 6;
	private static final int PADDLE_Y = AREA_HEIGHT - 12;
	private static final int PADDLE_STEP = 10;
	private static final int START_SPEED = 6;

	/**
	 * Theme colours as 0xRRGGBB; updateColor hands them out shifted into the top 24 bits.
	 */
	private static final int[] palette = { 0xFFC040, 0x40C0FF, 0x80FF80, 0xFF8080 };

	private MainCanvas canvas;
	private MenuScreen menu;
	private int colorIndex = -1;

	/**
	 * True from the first update of a game until it is lost or ended from the pause menu.
	 */
	private boolean playing = false;
	private int score;
	private int speed;
	private int paddleX;
	private int blockX;
	private int blockY;

	public GameScene(MainCanvas canvas, MenuScreen menu)
	{
		this.canvas = canvas;
		this.menu = menu;
	}

	/**
	 * The game has no files of its own, so loading is done in one step.
	 */
	public final int loadStep()
	{
		playing = false;
		return 368;
	}

	public final void initialize()
	{
		playing = false;
	}

	/**
	 * With next set, moves on to the next palette colour and fills the play area with a darker
	 * shade of it. Returns the colour with RGB in the top 24 bits.
	 */
	public final int updateColor(boolean next)
	{
		if (next)
		{
			colorIndex = (colorIndex + 1) % palette.length;
			canvas.fillPixels(backdrop());
		}
		return palette[colorIndex] << 8;
	}

	public final void endGame()
	{
		playing = false;
	}

	public final boolean isBackPressed()
	{
		return playing;
	}

	/**
	 * One frame of play; with no game in progress it starts a new one at score 0.
	 */
	public final void update()
	{
		if (!playing)
		{
			playing = true;
			score = 0;
			speed = START_SPEED;
			paddleX = (AREA_WIDTH - PADDLE_WIDTH) / 2;
			dropBlock();
		}

		if (menu.leftPressed)
			paddleX = Math.max(0, paddleX - PADDLE_STEP);
		if (menu.rightPressed)
			paddleX = Math.min(AREA_WIDTH - PADDLE_WIDTH, paddleX + PADDLE_STEP);

		// A block is caught only in the frame its bottom edge crosses the paddle's top edge.
		int oldBottom = blockY + BLOCK_SIZE;
		blockY += speed;
		if (oldBottom <= PADDLE_Y && blockY + BLOCK_SIZE > PADDLE_Y
			&& blockX + BLOCK_SIZE > paddleX && blockX < paddleX + PADDLE_WIDTH)
		{
			score += 100 * speed;
			speed++;
			dropBlock();
		}
		else if (blockY + BLOCK_SIZE >= AREA_HEIGHT)
		{
			playing = false;
			menu.addHighScore(score);
			menu.setState(MenuScreen.STATE_HIGHSCORES);
			return;
		}

		int color = palette[colorIndex];
		canvas.fillPixels(backdrop());
		if (menu.hintsEnabled)
			fillRect(blockX + BLOCK_SIZE / 2, blockY + BLOCK_SIZE, 1, AREA_HEIGHT, (color >> 1) & 0x7F7F7F);
		fillRect(blockX, blockY, BLOCK_SIZE, BLOCK_SIZE, color);
		fillRect(paddleX, PADDLE_Y, PADDLE_WIDTH, PADDLE_HEIGHT, 0xFFFFFF);
	}

	private int backdrop()
	{
		return (palette[colorIndex] >> 2) & 0x3F3F3F;
	}

	private void dropBlock()
	{
		blockX = menu.randomInt(AREA_WIDTH / BLOCK_SIZE) * BLOCK_SIZE;
		blockY = -BLOCK_SIZE;
	}

	/**
	 * Fills a rectangle of the frame buffer, cut off at the edges of the play area.
	 */
	private void fillRect(int x, int y, int w, int h, int color)
	{
		int x2 = Math.min(x + w, AREA_WIDTH);
		int y2 = Math.min(y + h, AREA_HEIGHT);
		for (int yy = Math.max(y, 0); yy < y2; yy++)
			for (int xx = Math.max(x, 0); xx < x2; xx++)
				canvas.m_frameBuffer[yy * AREA_WIDTH + xx] = color;
	}
}
