import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// a playable level: the map of GameConfig.levels, the hero, the bees and the traps
public class GameWorld
{
	// bits of keyState, the keys held down
	private static final int KEY_LEFT = 1, KEY_RIGHT = 2, KEY_UP = 4, KEY_DOWN = 8;
	// the tiles drawn from the tile sheet, one frame each in this order
	private static final String TILE_FRAMES = "#HEMGK+^L";
	private static final int TILE = 16;
	private static final int HERO_WIDTH = 12, HERO_HEIGHT = 24, DUCK_HEIGHT = 14;
	private static final int BEE_WIDTH = 16, BEE_HEIGHT = 12;
	// how far in front of the hero an attack reaches
	private static final int ATTACK_REACH = 20;
	// stop time, hiding and an open gate last 10 seconds at ten frames a second
	private static final int POWER_FRAMES = 100;

	public int keyState;
	public boolean resumed;
	public String messageText;

	private GameCanvas canvas;
	private char[][] map;
	private int columns, rows;
	private Image tileImage, heroImage, beeImage, captiveImage;

	// the hero: (heroX, heroY) is the top left of the standing figure
	private int heroX, heroY, velocityY, facing, health;
	private boolean onGround, ducking, running;
	// 2 was pressed since the last frame: a tap shorter than a frame still jumps
	private boolean jumpPressed;
	private int attackTimer, safeTimer, stopTimer, hideTimer, gateTimer;
	private int clock, lastTapKey, lastTapTime;
	private boolean hasKey, levelHasKey, captiveReached, atExit, ending, menuRequested;
	private int captiveX, captiveY;

	// bees: x, y, the x they turn around, direction, falling speed (0 while flying)
	private int[][] bees;
	// spikes: column, row, frames left up
	private int[][] spikes;
	// lamps: column, row of the anchor
	private int[][] lamps;
	private int lampClock;
	// the top of the rising venom, -1 where the level has none
	private int venomY;

	public GameWorld(GameCanvas canvas)
	{
		this.canvas = canvas;
		tileImage = GameCanvas.imageCache.load("tiles");
		heroImage = GameCanvas.imageCache.load("hero");
		beeImage = GameCanvas.imageCache.load("bee");
		captiveImage = GameCanvas.imageCache.load("captive");
		loadLevel(GameConfig.levels[canvas.currentLevel]);
		health = 3;
		facing = 1;
		// every level opens with its passage of the story
		openMessage(Strings.STORY_TEXTS[canvas.currentLevel]);
	}

	// reads the rows of the level; things that move leave the map for their own lists
	private void loadLevel(String[] level)
	{
		rows = level.length;
		columns = level[0].length();
		map = new char[rows][columns];
		bees = new int[count(level, 'B')][];
		spikes = new int[count(level, '^')][];
		lamps = new int[count(level, 'L')][];
		int beeCount = 0, spikeCount = 0, lampCount = 0;
		captiveX = -1;
		venomY = -1;
		for(int row = 0; row < rows; row++)
		{
			for(int column = 0; column < columns; column++)
			{
				char tile = level[row].charAt(column);
				int x = column * TILE, y = row * TILE;
				switch(tile)
				{
				case 'S':
					heroX = x + 2;
					heroY = y + TILE - HERO_HEIGHT;
					tile = '.';
					break;
				case 'B':
					bees[beeCount++] = new int[] { x, y + 2, x, 1, 0 };
					tile = '.';
					break;
				case '^':
					spikes[spikeCount++] = new int[] { column, row, 0 };
					tile = '.';
					break;
				case 'L':
					lamps[lampCount++] = new int[] { column, row };
					tile = '.';
					break;
				case 'V':
					venomY = y;
					tile = '.';
					break;
				case 'J':
					captiveX = x + 2;
					captiveY = y + TILE - HERO_HEIGHT;
					tile = '.';
					break;
				case 'K':
					levelHasKey = true;
					break;
				default:
					break;
				}
				map[row][column] = tile;
			}
		}
	}

	private static int count(String[] level, char tile)
	{
		int found = 0;
		for(int row = 0; row < level.length; row++)
		{
			for(int column = 0; column < level[row].length(); column++)
			{
				if(level[row].charAt(column) == tile)
				{
					found++;
				}
			}
		}
		return found;
	}

	// starts the level music; called on every frame of the level, so it only acts when the music is off
	public void activate()
	{
		if(canvas.soundEnabled && canvas.soundPlaying != 2)
		{
			GameCanvas.musicPlayer.play(true);
			canvas.soundPlaying = 2;
		}
	}

	public void release()
	{
		map = null;
		bees = null;
		spikes = null;
		lamps = null;
		tileImage = heroImage = beeImage = captiveImage = null;
	}

	// opens the canvas's message frame on a fresh first page
	private void openMessage(String text)
	{
		canvas.pagedText.setText(text);
		messageText = text;
		canvas.pageIndex = 0;
		canvas.fadeActive = true;
		canvas.fadeOut = false;
		canvas.fadeWidth = 0;
		canvas.fadeHeight = 0;
		Panel.state = 1;
	}

	// returns -1 to stay, -13 for the in-game menu, -12 when the level is over
	public int update()
	{
		if(menuRequested)
		{
			menuRequested = false;
			return -13;
		}
		if(resumed)
		{
			resumed = false;
			running = false;
			// a menu opened before the frame had grown leaves nothing to restore: the message opens again
			if(Panel.state != 0 && !canvas.fadeActive)
			{
				openMessage(messageText);
			}
		}
		// an open message holds the world
		if(Panel.state != 0)
		{
			return -1;
		}
		// the poem after the last level has been read
		if(ending)
		{
			return -12;
		}
		clock++;
		if(safeTimer > 0)
		{
			safeTimer--;
		}
		if(attackTimer > 0)
		{
			attackTimer--;
		}
		if(stopTimer > 0)
		{
			stopTimer--;
		}
		if(hideTimer > 0)
		{
			hideTimer--;
		}
		if(gateTimer > 0)
		{
			gateTimer--;
		}
		moveHero();
		jumpPressed = false;
		// stop time holds the bees and the traps
		if(stopTimer == 0)
		{
			moveThings();
		}
		return checkHero();
	}

	private void moveHero()
	{
		boolean onLadder = tileAt(heroX + HERO_WIDTH / 2, heroY + HERO_HEIGHT - 1) == 'H'
				|| tileAt(heroX + HERO_WIDTH / 2, heroY + HERO_HEIGHT) == 'H';
		ducking = (keyState & KEY_DOWN) != 0 && onGround && !onLadder;
		int step = 0;
		if((keyState & KEY_LEFT) != 0)
		{
			facing = -1;
			step = -1;
		}
		else if((keyState & KEY_RIGHT) != 0)
		{
			facing = 1;
			step = 1;
		}
		// a ducking hero only turns
		if(!ducking)
		{
			moveAcross(step * (running ? 12 : 6));
		}
		if(onLadder && velocityY >= 0)
		{
			// on a ladder the hero hangs: 2 climbs up, 8 down
			velocityY = 0;
			onGround = true;
			// a climbing hero keeps to the ladder's column
			if((keyState & (KEY_UP | KEY_DOWN)) != 0)
			{
				heroX = (heroX + HERO_WIDTH / 2) / TILE * TILE + (TILE - HERO_WIDTH) / 2;
			}
			if((keyState & KEY_UP) != 0)
			{
				moveUpDown(-6);
				// past the top the hero stands on the ladder's top
				int feet = heroY + HERO_HEIGHT;
				if(tileAt(heroX + HERO_WIDTH / 2, feet - 1) != 'H' && tileAt(heroX + HERO_WIDTH / 2, feet) != 'H')
				{
					heroY = (feet / TILE + 1) * TILE - HERO_HEIGHT;
				}
			}
			else if((keyState & KEY_DOWN) != 0)
			{
				moveUpDown(6);
			}
		}
		else
		{
			if(((keyState & KEY_UP) != 0 || jumpPressed) && onGround)
			{
				velocityY = -14;
			}
			moveUpDown(velocityY);
			velocityY = Math.min(velocityY + 4, TILE);
		}
	}

	// moves the hero sideways up to the first solid column
	private void moveAcross(int distance)
	{
		int top = heroY / TILE, bottom = (heroY + HERO_HEIGHT - 1) / TILE;
		if(distance > 0)
		{
			for(int column = (heroX + HERO_WIDTH - 1) / TILE + 1; column <= (heroX + HERO_WIDTH - 1 + distance) / TILE; column++)
			{
				if(solid(column, column, top, bottom))
				{
					heroX = column * TILE - HERO_WIDTH;
					return;
				}
			}
		}
		else if(distance < 0)
		{
			for(int column = heroX / TILE - 1; column >= (heroX + distance) / TILE; column--)
			{
				if(solid(column, column, top, bottom))
				{
					heroX = (column + 1) * TILE;
					return;
				}
			}
		}
		heroX += distance;
	}

	// moves the hero up or down up to the first solid row; landing sets onGround
	private void moveUpDown(int distance)
	{
		int left = heroX / TILE, right = (heroX + HERO_WIDTH - 1) / TILE;
		onGround = false;
		if(distance > 0)
		{
			for(int row = (heroY + HERO_HEIGHT - 1) / TILE + 1; row <= (heroY + HERO_HEIGHT - 1 + distance) / TILE; row++)
			{
				if(solid(left, right, row, row))
				{
					heroY = row * TILE - HERO_HEIGHT;
					velocityY = 0;
					onGround = true;
					return;
				}
			}
		}
		else if(distance < 0)
		{
			for(int row = heroY / TILE - 1; row >= (heroY + distance) / TILE; row--)
			{
				if(solid(left, right, row, row))
				{
					heroY = (row + 1) * TILE;
					velocityY = 0;
					return;
				}
			}
		}
		heroY += distance;
	}

	// the tile under a point; beside the map is wall, below it is nothing
	private char tileAt(int x, int y)
	{
		int column = x / TILE, row = y / TILE;
		if(x < 0 || column >= columns || y < 0)
		{
			return '#';
		}
		if(row >= rows)
		{
			return '.';
		}
		return map[row][column];
	}

	private boolean solid(int left, int right, int top, int bottom)
	{
		for(int row = top; row <= bottom; row++)
		{
			for(int column = left; column <= right; column++)
			{
				char tile = tileAt(column * TILE, row * TILE);
				// a gate is solid while it is shut
				if(tile == '#' || (tile == 'G' && gateTimer == 0))
				{
					return true;
				}
			}
		}
		return false;
	}

	// the bees fly and fall, the spikes and the lamps keep their time, the venom rises
	private void moveThings()
	{
		lampClock++;
		for(int index = 0; index < bees.length; index++)
		{
			int[] bee = bees[index];
			if(bee[4] > 0)
			{
				bee[1] += bee[4];
				bee[4] = Math.min(bee[4] + 4, TILE);
			}
			else
			{
				bee[0] += 3 * bee[3];
				// to and fro over three tiles either side of where it started
				if(Math.abs(bee[0] - bee[2]) >= 3 * TILE)
				{
					bee[3] = -bee[3];
				}
			}
		}
		for(int index = 0; index < spikes.length; index++)
		{
			if(spikes[index][2] > 0)
			{
				spikes[index][2]--;
			}
			else if(GameCanvas.random.nextInt(20) == 0)
			{
				spikes[index][2] = 15;
			}
		}
		if(venomY >= 0)
		{
			venomY--;
		}
	}

	// a lamp swings down for 10 frames out of every 30
	private boolean lampDown()
	{
		return lampClock % 30 < 10;
	}

	private static boolean overlaps(int x, int y, int width, int height, int otherX, int otherY, int otherWidth, int otherHeight)
	{
		return x < otherX + otherWidth && otherX < x + width && y < otherY + otherHeight && otherY < y + height;
	}

	// whether the hero, shorter while ducking, touches the rectangle
	private boolean heroMeets(int x, int y, int width, int height)
	{
		int top = heroY + (ducking ? HERO_HEIGHT - DUCK_HEIGHT : 0);
		return overlaps(heroX, top, HERO_WIDTH, heroY + HERO_HEIGHT - top, x, y, width, height);
	}

	private int attackX()
	{
		return facing > 0 ? heroX + HERO_WIDTH : heroX - ATTACK_REACH;
	}

	// what the hero meets this frame
	private int checkHero()
	{
		// falling out of the level or into the venom ends the game at once
		if(heroY >= rows * TILE || (venomY >= 0 && heroY + HERO_HEIGHT > venomY))
		{
			return gameOver();
		}
		if(safeTimer == 0 && heroHurt())
		{
			health--;
			// a moment of safety follows each hit
			safeTimer = 15;
			if(health <= 0)
			{
				return gameOver();
			}
		}
		for(int index = 0; index < bees.length; index++)
		{
			int[] bee = bees[index];
			// a bee that an attack reaches falls
			if(attackTimer > 0 && bee[4] == 0 && overlaps(attackX(), heroY, ATTACK_REACH, HERO_HEIGHT, bee[0], bee[1], BEE_WIDTH, BEE_HEIGHT))
			{
				bee[4] = 2;
			}
		}
		boolean touchingExit = false;
		for(int row = heroY / TILE; row <= (heroY + HERO_HEIGHT - 1) / TILE && row < rows; row++)
		{
			for(int column = heroX / TILE; column <= (heroX + HERO_WIDTH - 1) / TILE; column++)
			{
				char tile = map[row][column];
				if(tile == 'E')
				{
					touchingExit = true;
				}
				else if(tile == 'K')
				{
					hasKey = true;
					map[row][column] = '.';
				}
				// the bottle stays where it is while health is full
				else if(tile == '+' && health < 3)
				{
					health++;
					map[row][column] = '.';
				}
				// a hint marker opens its message the first time the hero reaches it
				else if(tile >= 'a' && tile <= 't')
				{
					map[row][column] = '.';
					openMessage(Strings.LEVEL_HINTS[tile - 'a' + 1]);
					return -1;
				}
			}
		}
		if(captiveX >= 0 && !captiveReached && heroMeets(captiveX, captiveY, HERO_WIDTH, HERO_HEIGHT))
		{
			captiveReached = true;
			openMessage(Strings.LEVEL_HINTS[13]);
		}
		// the exit speaks once each time the hero comes to it and may not pass
		boolean arriving = touchingExit && !atExit;
		atExit = touchingExit;
		if(arriving)
		{
			if(levelHasKey && !hasKey)
			{
				openMessage(Strings.LEVEL_HINTS[7]);
			}
			else if(captiveX >= 0 && !captiveReached)
			{
				openMessage(Strings.LEVEL_HINTS[12]);
			}
			else
			{
				canvas.currentLevel++;
				if(canvas.currentLevel < Strings.STAGE_NAMES.length)
				{
					return -12;
				}
				// after the last level the poem is read first
				ending = true;
				openMessage(Strings.ENDING_POEM);
			}
		}
		return -1;
	}

	// bees (unless the hero hides), raised spikes and a lamp that is down
	private boolean heroHurt()
	{
		for(int index = 0; index < bees.length; index++)
		{
			if(hideTimer == 0 && bees[index][4] == 0 && heroMeets(bees[index][0], bees[index][1], BEE_WIDTH, BEE_HEIGHT))
			{
				return true;
			}
		}
		for(int index = 0; index < spikes.length; index++)
		{
			if(spikes[index][2] > 0 && heroMeets(spikes[index][0] * TILE, spikes[index][1] * TILE + TILE / 2, TILE, TILE / 2))
			{
				return true;
			}
		}
		for(int index = 0; index < lamps.length; index++)
		{
			if(lampDown() && heroMeets(lamps[index][0] * TILE, lamps[index][1] * TILE, TILE, 3 * TILE))
			{
				return true;
			}
		}
		return false;
	}

	private int gameOver()
	{
		canvas.gameEnded = true;
		return -12;
	}

	public void keyPressed(int keycode)
	{
		switch(keycode)
		{
		case 3:
			menuRequested = true;
			return;
		case 4:
		case 6:
			// the same direction twice in quick succession runs
			running = keycode == lastTapKey && clock - lastTapTime <= 3;
			lastTapKey = keycode;
			lastTapTime = clock;
			keyState |= keycode == 4 ? KEY_LEFT : KEY_RIGHT;
			return;
		case 2:
			keyState |= KEY_UP;
			jumpPressed = Panel.state == 0;
			return;
		case 8:
			keyState |= KEY_DOWN;
			return;
		default:
			break;
		}
		if(Panel.state != 0)
		{
			// the message frame turns its pages once it has opened, and closes after the last
			if((keycode == 10 || keycode == 5) && canvas.fadeHeight >= 30 && !canvas.fadeOut)
			{
				if(canvas.pageIndex < canvas.pagedText.getPageCount() - 1)
				{
					canvas.pageIndex++;
				}
				else
				{
					canvas.fadeOut = true;
				}
			}
			return;
		}
		switch(keycode)
		{
		case 5:
		case 10:
			// at the machinery these open the gates; elsewhere 5 attacks
			if(tileAt(heroX + HERO_WIDTH / 2, heroY + HERO_HEIGHT - 1) == 'M')
			{
				gateTimer = POWER_FRAMES;
			}
			else if(keycode == 5)
			{
				attackTimer = 3;
			}
			break;
		case Canvas.KEY_STAR:
			stopTimer = POWER_FRAMES;
			break;
		case Canvas.KEY_POUND:
			hideTimer = POWER_FRAMES;
			break;
		default:
			break;
		}
	}

	public void keyReleased(int keycode)
	{
		switch(keycode)
		{
		case 4:
			keyState &= ~KEY_LEFT;
			running = false;
			break;
		case 6:
			keyState &= ~KEY_RIGHT;
			running = false;
			break;
		case 2:
			keyState &= ~KEY_UP;
			break;
		case 8:
			keyState &= ~KEY_DOWN;
			break;
		default:
			break;
		}
	}

	public void paint(Graphics graphics)
	{
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(0x1c2333);
		graphics.fillRect(0, 0, 240, 320);
		// the view follows the hero within the level
		int viewX = Math.max(0, Math.min(heroX + HERO_WIDTH / 2 - 120, columns * TILE - 240));
		int viewY = Math.max(0, Math.min(heroY + HERO_HEIGHT / 2 - 160, rows * TILE - 320));
		for(int row = viewY / TILE; row <= (viewY + 319) / TILE && row < rows; row++)
		{
			for(int column = viewX / TILE; column <= (viewX + 239) / TILE && column < columns; column++)
			{
				char tile = map[row][column];
				// an open gate is not drawn
				if(!(tile == 'G' && gateTimer > 0))
				{
					drawTile(graphics, tile, column * TILE - viewX, row * TILE - viewY);
				}
			}
		}
		for(int index = 0; index < spikes.length; index++)
		{
			if(spikes[index][2] > 0)
			{
				drawTile(graphics, '^', spikes[index][0] * TILE - viewX, spikes[index][1] * TILE - viewY);
			}
		}
		for(int index = 0; index < lamps.length; index++)
		{
			int x = lamps[index][0] * TILE - viewX, y = lamps[index][1] * TILE - viewY;
			int drop = lampDown() ? 2 * TILE : 0;
			graphics.setColor(0x8a8a8a);
			graphics.drawLine(x + TILE / 2, y, x + TILE / 2, y + drop);
			drawTile(graphics, 'L', x, y + drop);
		}
		for(int index = 0; index < bees.length; index++)
		{
			graphics.drawImage(beeImage, bees[index][0] - viewX, bees[index][1] - viewY, Graphics.TOP | Graphics.LEFT);
		}
		if(captiveX >= 0)
		{
			// once reached, the captive follows the hero
			int x = captiveReached ? heroX - facing * (HERO_WIDTH + 2) : captiveX;
			int y = captiveReached ? heroY : captiveY;
			graphics.drawImage(captiveImage, x - viewX, y - viewY, Graphics.TOP | Graphics.LEFT);
		}
		paintHero(graphics, heroX - viewX, heroY - viewY);
		if(venomY >= 0)
		{
			graphics.setColor(0x3fa02a);
			graphics.fillRect(0, venomY - viewY, 240, 320);
		}
		paintStatus(graphics);
		UiRenderer.drawSoftkey(graphics, canvas.buttonImage, Strings.SOFT_KEYS[2], 2);
		// the frame belongs to the level's own screen, not to the menus drawn over the level
		if(Panel.state != 0 && GameCanvas.currentState == -5)
		{
			canvas.drawFade(graphics, canvas.fadeActive, canvas.pageIndex < canvas.pagedText.getPageCount() - 1 ? 2 : 1);
		}
	}

	private void drawTile(Graphics graphics, char tile, int x, int y)
	{
		int frame = TILE_FRAMES.indexOf(tile);
		if(frame >= 0)
		{
			graphics.drawRegion(tileImage, frame * TILE, 0, TILE, TILE, 0, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	private void paintHero(Graphics graphics, int x, int y)
	{
		// the hero blinks while safe after a hit
		if(safeTimer % 2 == 1)
		{
			return;
		}
		int top = ducking ? HERO_HEIGHT - DUCK_HEIGHT : 0;
		if(hideTimer > 0)
		{
			// a hiding hero is only an outline
			graphics.setColor(0xc0c0c0);
			graphics.drawRect(x, y + top, HERO_WIDTH - 1, HERO_HEIGHT - top - 1);
		}
		else
		{
			graphics.drawRegion(heroImage, 0, top, HERO_WIDTH, HERO_HEIGHT - top, 0, x, y + top, Graphics.TOP | Graphics.LEFT);
		}
		if(attackTimer > 0)
		{
			graphics.setColor(0xffffff);
			graphics.fillRect(attackX() - heroX + x, y + 8, ATTACK_REACH, 3);
		}
	}

	// health, the key when held, and the seconds left of stop time, hiding and an open gate
	private void paintStatus(Graphics graphics)
	{
		StringBuffer status = new StringBuffer("HP ").append(health);
		if(hasKey)
		{
			status.append(" KEY");
		}
		appendSeconds(status, " STOP ", stopTimer);
		appendSeconds(status, " HIDE ", hideTimer);
		appendSeconds(status, " GATE ", gateTimer);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 13);
		graphics.setColor(0xf2ecc3);
		canvas.fontRenderer.drawString(graphics, status.toString(), 3, 2, Graphics.TOP | Graphics.LEFT);
	}

	private static void appendSeconds(StringBuffer status, String label, int frames)
	{
		if(frames > 0)
		{
			status.append(label).append((frames + 9) / 10);
		}
	}
}
