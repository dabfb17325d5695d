/*
 * Runs the whole game as one canvas state machine whose states are negative integer codes. A loop
 * thread paints about ten times a second, and each paint leaves the old state, feeds it the queued
 * keys, starts the new state, updates it once and then draws it. Platform key events are only
 * recorded in a small queue and handled later inside paint, so every state change happens on the
 * painting thread. Handlers ask for a move either by setting nextState or by returning a state
 * from their update method, where -1 means stay. The menus share one animated frame (drawFade) and
 * its fade fields. The volume persists as one byte in record 1 of the "Game" store, and level
 * progress as an int in record 3 of the "SaveGame" store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable; run() loops until stopLoop clears running. The constructor sets running but
 * starts no thread itself.
 */
public class GameCanvas extends Canvas implements Runnable
{
	private Main midlet;
	Display display;
	/**
	 * Set by hideNotify and showNotify and read by the loop in run(), which may run on another
	 * thread.
	 */
	public volatile boolean paused;
	public static Random random;
	public boolean running;
	/**
	 * frameCounter is zeroed on every state switch and wraps to 0 after 2520. stateTimer is a
	 * per-screen counter whose meaning each state's init method sets: logo frames, prompt blink,
	 * exit countdown or ending timer.
	 */
	public static int frameCounter, stateTimer;
	/**
	 * Counts down by one per frame outside the pause screen. initPause sets it to 100, and the
	 * credits, description and level-select screens restart music only once it reaches 0.
	 */
	public int transitionDelay;
	public Image background, foreground, overlay;
	public int slideOffset;
	public byte introPhase;

	/**
	 * nextState is the requested state and currentState the one running; the switches below
	 * dispatch on these codes.
	 */
	public static int nextState, currentState;
	/**
	 * State to return to when key 10 is pressed on the pause screen (-16); hideNotify captures it.
	 */
	public int pausedState;
	public static ImageCache imageCache;
	public static Stage stage;
	public FontRenderer fontRenderer;
	public static GameWorld gameWorld;
	public Image buttonImage;
	public static SoundPlayer soundEffect;
	public static SoundPlayer musicPlayer, voicePlayer;
	public static Storage gameStore, saveStore;
	public int[] creditYs;
	/**
	 * loadingBar is the filled width in pixels out of 212, derived from loadingProgress and
	 * loadingTotal. highestLevel is the furthest unlocked level and bounds level select.
	 */
	public int loadingTotal, loadingProgress, loadingBar, pageIndex, savedPageIndex, currentLevel, highestLevel;
	private int keyIndex, keyCount;
	/**
	 * Pending key events, at most five per frame. Entry [i][0] is 1 for a press and 2 for a
	 * release, and [i][1] is the code from KeyMapper.mapKey.
	 */
	private int[][] keyQueue;
	public boolean exitYesSelected, soundEnabled;
	/**
	 * soundPlaying is 1 once the looping effect has been started and 0 after it stops, so screens
	 * do not restart it every frame. volume runs from 0 to 5.
	 */
	public byte soundPlaying, volume;
	private boolean exitConfirmed;
	public byte toggleIndex;
	public int levelSelection;
	public int[] actorOffsets;
	public boolean soundOption;
	public Image chaseImage, endingImage;
	public int chaseX, chaseY, creditsOffset;
	public PagedText pagedText;
	/**
	 * Shared by every screen that uses drawFade: fadeWidth grows to 110 and fadeHeight to 30 while
	 * opening, and fadeOut reverses this. Screen keys are ignored until fadeHeight reaches 30.
	 */
	public boolean fadeOut, fadeActive, savedFadeActive, gameEnded;
	/**
	 * Copy of the fade frame and page, taken when the main menu opens over an in-game text panel
	 * and restored on resume.
	 */
	public int fadeWidth, fadeHeight, savedFadeWidth, savedFadeHeight;
	/**
	 * Set by startGame and cleared when the world is released by initLevelStart or the exit
	 * prompt. While it is true, leaving the game state keeps the world alive.
	 */
	public static boolean gameStarted;
	public byte volumeChoice;
	public Image tileImage;
	/**
	 * tileRows is the number of whole tiles that fit the 320-pixel height. mainMenuIndex is the
	 * highlighted menu entry, 0 to 3.
	 */
	public int tileCols, tileRows, mainMenuIndex;
	public boolean yesSelected, savedFadeOut, resumeFlag, trueEnding, extraFlag;
	private static long lastFrameTime, lastTimestamp;

	// constructor initializes the game canvas
	public GameCanvas(Main midlet, Display display)
	{
		creditYs = new int[Strings.CREDIT_LINES.length];
		actorOffsets = new int[6];
		this.display = display;
		this.midlet = midlet;
		currentLevel = 0;
		currentState = -1;
		// currentState -1 matches no state, so the first switchState sees a change and enters the
		// logo state (-2).
		nextState = -2;
		keyCount = 0;
		keyQueue = new int[5][2];
		imageCache = new ImageCache();
		pagedText = new PagedText();
		pagedText.setSize(210, 60);
		soundEffect = new SoundPlayer();
		musicPlayer = new SoundPlayer();
		// hideNotify reloads the players with these same arguments when it rebuilds them.
		soundEffect.load(0, 0);
		musicPlayer.load(1, 0);
		gameStarted = false;
		setFullScreenMode(true);
		soundPlaying = 0;
		fontRenderer = new FontRenderer();
		fontRenderer.setImage(imageCache.load("word2"), 7, 10);
		fontRenderer.setCharRange(0, 0x1a, 0x24, GameConfig.fontCharMap);
		// Only marks the loop as runnable and unpaused.
		resumeLoop();
	}

	// releases the game world instance when not gameStarted
	public void releaseGameWorld()
	{
		// The world survives while a game is marked started; a null world is ignored.
		if(gameStarted || gameWorld == null)
		{
			return;
		}
		gameWorld.release();
		gameWorld = null;
	}

	// resumes the game loop
	public void resumeLoop()
	{
		running = true;
		paused = false;
	}

	// stops the game loop
	public void stopLoop()
	{
		running = false;
	}

	// called when the app is hidden: pauses game and recreates the sound players
	protected void hideNotify()
	{
		// run() keeps looping but paints no frames until showNotify clears this.
		paused = true;
		// The players are closed and rebuilt with the same sounds and the current volume. Setting
		// soundPlaying to 0 lets the screens start music again.
		if(soundEnabled) 
		{
			if(soundEffect != null)
			{
				soundEffect.stop();
				soundEffect.close();
				soundEffect = new SoundPlayer();
				soundEffect.load(0, 0);
				soundEffect.setVolume(volume);
			}
			if(musicPlayer != null)
			{
				musicPlayer.stop();
				musicPlayer.close();
				musicPlayer = new SoundPlayer();
				musicPlayer.load(1, 0);
				musicPlayer.setVolume(volume);
			}
			soundPlaying = 0;
		}
		if(gameStarted && gameWorld != null)
		{
			// Clears the world's key state so no key counts as held across the hide.
			gameWorld.keyState = 0;
		}
		// A second hide while already on the pause screen must not overwrite the saved state with
		// -16, or resuming would lead back to pause.
		if(nextState != -16)
		{
			 pausedState = nextState;
		}
	}

	// called when the app is shown again: switches to the pause screen and unpauses the loop
	protected void showNotify()
	{
		// While nextState is still -2 (the initial logo), showing does not divert to the pause
		// screen; otherwise every reshow goes through pause.
		if(nextState != -2)
		{
			nextState = -16;
		}
		paused = false;
	}

	// main game loop run method
	public void run()
	{
		// While paused, the loop spins without painting or yielding.
		while(running) 
		{
			if(!paused)
			{
				// The frame timer starts before painting, so the 100 ms wait below includes paint
				// time and caps play at ten frames a second.
				lastFrameTime = System.currentTimeMillis();
				repaint();
				// In state -7 the paint is only requested, not waited for.
				if(currentState != -7)
				{
					serviceRepaints();
				}
				while(System.currentTimeMillis() - lastFrameTime < 100L) 
				{
					Thread.yield();
				}
			}
		}
	
	}

	// switches state if nextState is new
	public void switchState()
	{
		// This runs before the change check, so activate is called on every frame while nextState
		// stays -5, not only on entry.
		if(nextState == -5 && gameWorld != null)
		{
			 gameWorld.activate();
		}
		if(nextState == currentState)
		{
			return;
		}
		frameCounter = 0;
		switch(nextState)
		{
		
		case -16:
			initPause();
			break;
		case -15:
			initLevelSelect();
			break;
		case -14:
			initConfirm();
			break;
		case -13:
			initMainMenu();
			break;
		case -12:
			initLevelStart();
			break;
		case -11:
			initDescription();
			break;
		case -10:
			initOptions();
			break;
		case -9:
			initIntro();
			break;
		case -8:
			initCredits();
			break;
		case -7:
			initSocoLogo();
			break;
		case -6:
			initExitPrompt();
			break;
		case -5:
			startGame();
			break;
		case -4:
			stage.enter();
			break;
		case -3:
			initLoading();
			break;
		case -2:
			initLogo();
			break;
		
		default:
			break;
		} 
		// Recorded after the init method ran, so a later leaveState calls this state's leave
		// handler.
		currentState = nextState;
	}

	// updates game state based on frame counter and delay
	public void updateState()
	{
		// An update handler returns -1 to stay; any other value becomes the next request. Some
		// handlers set nextState directly and still return -1.
		int newState = -1;
		if(frameCounter < 2520)
		{
			frameCounter++;
		}
		else
		{
			frameCounter = 0;
		}
		// The pause screen freezes the delay, so the count started by initPause runs only after
		// leaving pause.
		if(currentState != -16 && transitionDelay > 0)
		{
			transitionDelay--;
		}
		switch(currentState)
		{
		
		case -16:
			newState = updatePause();
			break;
		case -15:
			newState = updateLevelSelect();
			break;
		case -14:
			newState = updateConfirm();
			break;
		case -13:
			newState = updateMainMenu();
			break;
		case -12:
			newState = updateLevelStart();
			break;
		case -11:
			newState = updateDescription();
			break;
		case -10:
			newState = updateOptions();
			break;
		case -9:
			newState = updateIntro();
			break;
		case -8:
			newState = updateCredits();
			break;
		case -7:
			newState = updateSocoLogo();
			break;
		case -6:
			newState = updateExitPrompt();
			break;
		case -5:
			newState = updateGameWorld();
			break;
		case -4:
			newState = stage.update();
			break;
		case -3:
			newState = updateLoading();
			break;
		case -2:
			newState = updateLogo();
			break;

		default:
			break;
		} 
		if(newState != -1)
		{
			nextState = newState;
		}
	}

	// main paint method for rendering everything
	protected void paint(Graphics graphics)
	{
		// Order matters: keys go to the state that is current before this frame's switch, then the
		// new state is initialised, updated once and drawn in the same paint.
		leaveState();
		processKeys();
		switchState();
		updateState();
		// Every screen assumes a 240 by 320 area, and several handlers narrow the clip, so it is
		// reset before drawing.
		graphics.setClip(0, 0, 240, 320);
		switch(currentState)
		{
		
		case -16:
			paintPause(graphics);
			break;
		case -15:
			paintLevelSelect(graphics);
			break;
		case -14:
			paintConfirm(graphics);
			break;
		case -13:
			paintMainMenu(graphics);
			break;
		case -12:
			paintLevelStart(graphics);
			break;
		case -11:
			paintDescription(graphics);
			break;
		case -10:
			paintOptions(graphics);
			break;
		case -9:
			paintIntro(graphics);
			break;
		case -8:
			paintCredits(graphics);
			break;
		case -7:
			paintSocoLogo(graphics);
			break;
		case -6:
			paintExitPrompt(graphics);
			break;
		case -5:
			paintGame(graphics);
			break;
		case -4:
			stage.paint(graphics);
			break;
		case -3:
			paintLoading(graphics);
			break;
		case -2:
			paintLogo(graphics);
			break;

		default:
			break;
		} 
	}

	// cleans up the previous state if being exited
	public void leaveState()
	{
		// do nothing if the state hasn't changed
		if(nextState == currentState)
		{
			return;
		}
		
			// call the 'leave' function based on the current state
		switch(currentState)
		{
		case -12:
			leaveLevelStart();
			break;
		case -7:
			leaveSocoLogo();
			break;
		case -6:
			leaveExitPrompt();
			break;
		// Leaving the game keeps the world while gameStarted is true; see destroyGame.
		case -5:
			destroyGame();
			break;
		case -4:
			stage.leave();
			break;
		case -3:
			leaveLoading();
			break;
		case -2:
			leaveLogo();
			break;

		default:
			break;

		} 
	}

	// handles key press events by adding them to the key queue
	public void keyPressed(int keycode)
	{
		// When five events are already waiting, the new one is discarded.
		if(keyCount < 5)
		{
			keyQueue[keyCount][0] = 1;
			keyQueue[keyCount++][1] = KeyMapper.mapKey(keycode); 
		}
	}

	// handles key release events by adding them to the key queue
	public void keyReleased(int keycode)
	{
		if(keyCount < 5)
		{
			keyQueue[keyCount][0] = 2;
			keyQueue[keyCount++][1] = KeyMapper.mapKey(keycode);
		}
	}

	// processes all keys in the queue and routes to the correct state handler
	public void processKeys()
	{
		// Events are replayed in arrival order, and each press or release goes to the matching
		// handler of the current state.
		keyIndex = 0;
		switch(currentState)
		{
		
			case -16:
				while(keyIndex < keyCount)
				{
					if(keyQueue[keyIndex][0] == 1)
					{
						onPauseKeyPress(keyQueue[keyIndex++][1]);
					}
					else
					{
						onPauseKeyRelease(keyQueue[keyIndex++][1]);
					}
				}
				break;
			case -15:
				while(keyIndex < keyCount)
				{
					if(keyQueue[keyIndex][0] == 1)
					{
						onLevelSelectKeyPress(keyQueue[keyIndex++][1]);
					}
					else
					{
						onLevelSelectKeyRelease(keyQueue[keyIndex++][1]);
					}
				}
				break;
			case -14:
				while(keyIndex < keyCount)
				{
					if(keyQueue[keyIndex][0] == 1)
					{
						onConfirmKeyPress(keyQueue[keyIndex++][1]);
					}
					else
					{
						onConfirmKeyRelease(keyQueue[keyIndex++][1]);
					}
				}
				break;
			case -13:
				while(keyIndex < keyCount)
				{
					if(keyQueue[keyIndex][0] == 1)
					{
						onMainMenuKeyPress(keyQueue[keyIndex++][1]);
					}
					else
					{
						onMainMenuKeyRelease(keyQueue[keyIndex++][1]);
					}
				}
				break;
			case -12:
				while(keyIndex < keyCount)
				{
					if(keyQueue[keyIndex][0] == 1)
					{
						onLevelStartKeyPress(keyQueue[keyIndex++][1]);
					}
					else
					{
						onLevelStartKeyRelease(keyQueue[keyIndex++][1]);
					}
				}
				break;
			case -11:
				while(keyIndex < keyCount)
				{
					if(keyQueue[keyIndex][0] == 1)
					{
						onDescriptionKeyPress(keyQueue[keyIndex++][1]);
					}
					else
					{
						onDescriptionKeyRelease(keyQueue[keyIndex++][1]);
					}
				}
				break;
			case -10:
				while(keyIndex < keyCount)
				{
					if(keyQueue[keyIndex][0] == 1)
					{
						onOptionsKeyPress(keyQueue[keyIndex++][1]);
					}
					else
					{
						onOptionsKeyRelease(keyQueue[keyIndex++][1]);
					}
				}
				break;
			case -9:
				while(keyIndex < keyCount)
				{
					if(keyQueue[keyIndex][0] == 1)
					{
						onIntroKeyPress(keyQueue[keyIndex++][1]);
					}
					else
					{
						onIntroKeyRelease(keyQueue[keyIndex++][1]);
					}
				}
				break;
			case -8:
				while(keyIndex < keyCount)
				{
					if(keyQueue[keyIndex][0] == 1)
					{
						onCreditsKeyPress(keyQueue[keyIndex++][1]);
					}
					else
					{
						onCreditsKeyRelease(keyQueue[keyIndex++][1]);
					}
				}
				break;
			case -7:
				while(keyIndex < keyCount)
				{
					if(keyQueue[keyIndex][0] == 1)
					{
						onSocoLogoKeyPress(keyQueue[keyIndex++][1]);
					}
					else
					{
						onSocoLogoKeyRelease(keyQueue[keyIndex++][1]);
					}
				}
				break;
			case -6:
				while(keyIndex < keyCount)
				{
					if(keyQueue[keyIndex][0] == 1)
					{
						onExitKeyPress(keyQueue[keyIndex++][1]);
					}
					else
					{
						onExitKeyRelease(keyQueue[keyIndex++][1]);
					}
				}
				break;
			case -5:
				while(keyIndex < keyCount)
				{
					if(keyQueue[keyIndex][0] == 1)
					{
						onGameKeyPress(keyQueue[keyIndex++][1]);
					}
					else
					{
						onGameKeyRelease(keyQueue[keyIndex++][1]);
					}
				}
				break;
			case -4:
				while(keyIndex < keyCount)
				{
					if(keyQueue[keyIndex][0] == 1)
					{
						stage.keyPressed(keyQueue[keyIndex++][1]);
					}
					else
					{
						stage.keyReleased(keyQueue[keyIndex++][1]);
					}
				}
				break;
			case -2:
				while(keyIndex < keyCount)
				{
					if(keyQueue[keyIndex][0] == 1)
					{
						onLogoKeyPress(keyQueue[keyIndex++][1]);
					}
					else
					{
						onLogoKeyRelease(keyQueue[keyIndex++][1]);
					}
				}
				break;

			default:
				break;
		} 
		// The queue is emptied even in states with no key handler, such as loading (-3), so keys
		// pressed there are lost.
		keyCount = 0;
	}

	// initializes logo screen
	private void initLogo()
	{
		stateTimer = 0;
	}

	// updates logo screen and cycles through images
	private int updateLogo()
	{
		// Frames 0, 10 and 20 swap in the three logo images. stateTimer counts up to 31, so the
		// logo lasts about 31 frames before loading (-3). If an image fails to load, loading
		// starts at once.
		if(stateTimer == 0)
		{
			background = imageCache.load("Logo1");
		}
		else if(stateTimer == 10)
		{
			background = imageCache.load("Logo2");
		}
		else if(stateTimer == 20)
		{
			background = imageCache.load("Logo3");
		} 
		if(background != null && stateTimer <= 30)
		{
			stateTimer++;
			return -1;
		}
		else
		{
			return -3;
		}
	}

	// draws logo screen image centered
	private void paintLogo(Graphics graphics)
	{
		// Nothing is drawn until the first logo image has loaded.
		if(background == null)
		{
			return;
		}
		graphics.setColor(0xffffff);
		graphics.fillRect(0, 0, 240, 320);
		// Because >> binds after subtraction, this is (240 - w) / 2; for example, a 100 px wide
		// image lands at x 70.
		graphics.drawImage(background, 240 - background.getWidth() >> 1, 320 - background.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
	}

	// placeholder for cleanup on exiting logo state
	private void leaveLogo()
	{
		
	}

	// placeholder for handling key press on logo screen
	private void onLogoKeyPress(int keycode)
	{
		
	}

	// placeholder for handling key release on logo screen
	private void onLogoKeyRelease(int keycode)
	{

	}

	// initializes the loading screen counters
	private void initLoading()
	{
		// There are 14 steps in total, and loadGameData advances four of them.
		loadingTotal = 14;
		loadingProgress = 0;
		loadingBar = 0;
	}

	// updates loading state; transitions to next state after loading
	private int updateLoading()
	{
		// Everything loads synchronously inside this paint, and the next frame goes to the sound
		// prompt (-14). The loading screen is therefore drawn once, after loading, with the bar at
		// 4 * 212 / 14 = 60 pixels.
		loadGameData();
		return -14;
	}

	// draws loading screen and loading bar
	private void paintLoading(Graphics graphics)
	{
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL));
		graphics.setColor(0xbbbbbb);
		fontRenderer.drawString(graphics, Strings.LOADING, 120, 158, Graphics.BOTTOM | Graphics.HCENTER);
		graphics.setColor(0xffffff);
		graphics.drawRect(12, 162, 216, 12);
		for(int index = 0; index < loadingBar; index++)
		{
			// Brightness follows a 64-pixel triangle wave. index & 0x3f gives 0..63, its distance
			// from 32 is 0..32, and times 4 plus 64 gives 64..192. For example, index 0 is 192 and
			// index 32 is 64.
			int shade = 64 + (Math.abs((index & 0x3f) - 32) << 2);
			graphics.setColor(shade, shade, shade);
			graphics.fillRect(14 + index, 164, 1, 9);
		} 
	}

	// placeholder for cleanup on exiting loading screen
	private void leaveLoading()
	{
		
	}

	// updates loading progress and triggers repaint
	public void advanceLoading()
	{
		loadingProgress++;
		loadingBar = loadingProgress * 212 / loadingTotal;
		// repaint only requests another paint; it does not draw at once.
		repaint();
	}

	// loads all game data and initializes assets
	public void loadGameData()
	{
		advanceLoading();
		// The stage must exist before any screen that updates or paints it.
		stage = new Stage(this);
		advanceLoading(); 
		advanceLoading();
		gameStore = new Storage("Game");
		saveStore = new Storage("SaveGame");
		buttonImage = imageCache.load("aj");
		// Reads the saved level into currentLevel, which also becomes the highest unlocked level.
		loadProgress();
		highestLevel = currentLevel;
		advanceLoading(); 
		byte[] soundData = gameStore.read(1);
		// On first run record 1 is missing, so sound is turned on at volume 2 and that byte is
		// written back.
		if(soundData == null)
		{
			soundData = new byte[1];
			soundEnabled = true;
			volume = 2;
			soundData[0] = volume;
			gameStore.write(1, soundData);
		} 
		else 
		{
			
			volume = soundData[0];
			// A stored volume of 0 means sound stays off and the players' volume is left unchanged.
			if(volume > 0)
			{
				soundEnabled = true;
				soundEffect.setVolume(volume);
				musicPlayer.setVolume(volume);
			}
			else
			{
				soundEnabled = false;
			} 
		} 
		
	}

	
	private void startGame()
	{
		// Returning to the game from a menu keeps the running world. A new world is built only
		// after gameStarted has been cleared.
		if(gameStarted)
		{
			return;
		}
		random = new Random();
		// Any world left over from an earlier run is released before the new one is created.
		if(gameWorld != null)
		{
			gameWorld.release();
			gameWorld = null;
		}
		gameWorld = new GameWorld(this);
		gameWorld.activate();
		gameStarted = true;
	}
	
	
	private int updateGameWorld()
	{
		// The world's update result drives the next state, as the other screens' update results
		// do.
		return gameWorld.update();
	}
	
	
	private void paintGame(Graphics graphics)
	{
		gameWorld.paint(graphics);
	}
	
	
	private void destroyGame()
	{
		// While a game is marked started, leaving keeps the world for resuming. Otherwise it is
		// released, which needs gameWorld to be non-null.
		if(gameStarted)
		{
			return;
		}
		gameWorld.release();
		gameWorld = null;
	}
	
	
	private void onGameKeyPress(int keycode)
	{
		gameWorld.keyPressed(keycode);
	}
	
	
	private void onGameKeyRelease(int keycode)
	{
		gameWorld.keyReleased(keycode);
	}

	
	public void initExitPrompt()
	{
		// The prompt starts with No selected.
		exitYesSelected = false;
	}

	
	public int updateExitPrompt()
	{
		// Stops the looping effect on every frame while the prompt is shown.
		if(soundEnabled)
		{
			soundEffect.stop();
			soundPlaying = 0;
		}
		return -1;
	}
	
	
	public void leaveExitPrompt()
	{
		
	}
	
	
	public void paintExitPrompt(Graphics graphics)
	{
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		graphics.setColor(0xb08d56);
		// When exitYesSelected is true, "Yes" is the outlined entry, and the confirm key (10) ends
		// the game and returns to the stage. Otherwise confirm goes back to the main menu.
		if(exitYesSelected)
		{
			fontRenderer.drawString(graphics, Strings.NO, 160, 205, Graphics.TOP | Graphics.HCENTER);
			drawOutlinedText(graphics, Strings.YES, 80, 203, 0xff00, 0x7854, Graphics.TOP | Graphics.HCENTER);
		}
		else
		{
			fontRenderer.drawString(graphics, Strings.YES, 80, 205, Graphics.TOP | Graphics.HCENTER);
			drawOutlinedText(graphics, Strings.NO, 160, 203, 0xff00, 0x7854, Graphics.TOP | Graphics.HCENTER);
		} 
		graphics.setColor(0xf2ecc3);
		fontRenderer.drawString(graphics, Strings.EXIT_PROMPT, 120, 98, Graphics.TOP | Graphics.HCENTER);
		UiRenderer.drawSoftkey(graphics, buttonImage, Strings.SOFT_KEYS[0], 1);
		UiRenderer.drawSoftkey(graphics, buttonImage, Strings.SOFT_KEYS[1], 2);
	}
	
	
	/**
	 * Key 3 cancels to the main menu. Keys 4 and 6 both flip the choice, so either direction
	 * toggles between the two entries.
	 */
	public void onExitKeyPress(int keycode)
	{
		switch(keycode)
		{
		case 3:
			nextState = -13;
			break;

		case 4:
		case 6:
			if(exitYesSelected)
			{
				exitYesSelected = false;
			}
			else
			{
				exitYesSelected = true;
			} 
			break;

		case 10:
			if(exitYesSelected)
			{
				// gameStarted is cleared together with the release, so the next entry to the game
				// state creates a new world.
				gameWorld.release();
				gameWorld = null;
				gameStarted = false;
				nextState = -4;
			}
			else
			{
				nextState = -13;
			} 
			break;

		default:
			break;
		} 
	}
	
	
	public void onExitKeyRelease(int keycode)
	{

	}
	
	
	private void initSocoLogo()
	{
		// Twenty frames of countdown, used once the exit is confirmed.
		stateTimer = 20;
	}	
	
	
	// after the exit is confirmed, counts down and then shuts the midlet down
	private int updateSocoLogo()
	{
		if(exitConfirmed)
		{
			if(soundEnabled)
			{
				soundEffect.stop();
				soundPlaying = 0;
			}
			// After the timer reaches 0 it stays there, so shutdown runs only once.
			// releaseGameWorld frees the world only if no game is marked started.
			if(stateTimer > 0)
			{
				stateTimer--;
				if(stateTimer == 0)
				{
					releaseGameWorld();
					stopLoop();
					midlet.destroyApp(true);
				}
			}
		}
		return -1;
	}
	
	
	private void paintSocoLogo(Graphics graphics)
	{
		// Before confirmation, the prompt shows Yes and No in the bottom corners beside the
		// softkeys. Afterwards a closing text screen stays up during the countdown.
		if(!exitConfirmed)
		{
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, 320);
			fontRenderer.drawString(graphics, Strings.EXIT_PROMPT, 120, 144, Graphics.BOTTOM | Graphics.HCENTER);
			fontRenderer.drawString(graphics, Strings.YES, 3, 300, Graphics.TOP | Graphics.LEFT);
			fontRenderer.drawString(graphics, Strings.NO, 237, 300, Graphics.TOP | Graphics.RIGHT);
		}
		else
		{
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, 320);
			graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			graphics.setColor(0xf2ecc3);
			fontRenderer.drawString(graphics, "SOCO SOFT", 120, 152, Graphics.BOTTOM | Graphics.HCENTER);
			fontRenderer.drawString(graphics, Strings.EMPTY, 120, 168, Graphics.TOP | Graphics.HCENTER); 
		}
	}
	
	
	private void leaveSocoLogo()
	{

	}
	
	
	private void onSocoLogoKeyPress(int keycode)
	{
		// Key 3 declines and goes to the stage (-4). Key 10 confirms and starts the countdown in
		// the update handler.
		switch(keycode)
		{
		case 3:
			nextState = -4;
			break;

		case 10:
			exitConfirmed = true;
			break;

		default:
			break;
		} 
	}
	
	
	private void onSocoLogoKeyRelease(int keycode)
	{

	}
	
	
	private void initCredits()
	{
		fadeOut = false;
		fadeActive = true;
		fadeWidth = 0;
		fadeHeight = 0;
		// The credit lines are placed 20 pixels apart starting at y 190, just below the band that
		// paintCredits clips to. The loop stops one short of the array length, here and when
		// drawing.
		for(int index = 0; index < creditYs.length - 1; index++)
		{
			creditYs[index] = 190 + 20 * index;
		} 
	}
	
	
	private int updateCredits()
	{
		// Music starts only outside a game, and only after any post-pause delay has run out.
		if(soundEnabled && soundPlaying != 1 && !gameStarted && transitionDelay == 0)
		{
			soundEffect.play(true);
			soundPlaying = 1;
		} 
		
		// The stage keeps animating behind the credits.
		stage.update();
		// Each line moves up one pixel per frame. Once it is above -16 it jumps back to 390, below
		// the visible band, and scrolls in again.
		for(int index = 0; index < creditYs.length - 1; index++)
		{
			if(creditYs[index] > -16)
			{
				creditYs[index]--;
				continue;
			}
			creditYs[index] = 390;
		} 
		return -1;
	}
	
	
	private void paintCredits(Graphics graphics)
	{
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		stage.paint(graphics);
		drawFade(graphics, fadeActive, 0);
		graphics.setColor(0x728b98);
		// Text is clipped to the band y 135..190, inside the open frame.
		graphics.setClip(0, 135, 240, 55);
		// Lines show only while the frame is open and not closing.
		if(!fadeOut && fadeWidth > 0)
		{
			
			for(int index = 0; index < creditYs.length - 1; index++)
			{
				fontRenderer.drawString(graphics, Strings.CREDIT_LINES[index], 120, 10 + creditYs[index], Graphics.TOP | Graphics.HCENTER);
			} 
		} 
		UiRenderer.drawSoftkey(graphics, buttonImage, Strings.SOFT_KEYS[0], 1);
		UiRenderer.drawSoftkey(graphics, buttonImage, Strings.SOFT_KEYS[1], 2);
	}
	
	
	private void onCreditsKeyPress(int keycode)
	{
		switch(keycode)
		{
		case 3:
		case 10:
			// Keys 3 and 10 start closing the frame once it is fully open, and drawFade then
			// leaves the screen.
			if(fadeHeight >= 30)
			{
				fadeOut = true;
			}
			break;

		default:
			break;
		} 
	}
	
	
	private void onCreditsKeyRelease(int keycode)
	{

	}
	
	
	private void initIntro()
	{
		stateTimer = 0;
		slideOffset = 0;
		introPhase = 0;
		background = imageCache.load("title");
		foreground = imageCache.load(GameConfig.introImageNames[0]);
		overlay = imageCache.load(GameConfig.introImageNames[1]);
	}
	
	
	private int updateIntro()
	{
		// Unlike the menus, this starts music without checking transitionDelay or gameStarted.
		if(soundEnabled && soundPlaying != 1)
		{
			soundEffect.play(true);
			soundPlaying = 1;
		} 
		
		// paintIntro sets phase 2 when the slide finishes, and the stage (-4) follows.
		if(introPhase == 2)
		{
			return -4;
		}
		if(introPhase == 0)
		{
			// stateTimer cycles 0..10 and the prompt shows while it is below 5, so the text blinks
			// about 5 frames on and 6 off.
			if(stateTimer < 10)
			{
				stateTimer++;
			}
			else
			{
				stateTimer = 0;
			} 
		} 
		return -1;
	}
	
	
	private void paintIntro(Graphics graphics)
	{
		graphics.setClip(0, 0, 240, 320);
		if(introPhase == 0)
		{
			graphics.drawImage(background, 240 - background.getWidth() >> 1, 320 - background.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
			if(stateTimer < 5)
			{
				UiRenderer.drawCenteredText(graphics, Strings.PRESS_ANY_KEY, 100, 0xff64d7);
			} 
		}
		else if(introPhase == 1)
		{
			// The foreground rises from the bottom edge. The background is clipped to the rows
			// above 320 - slideOffset, and the foreground is drawn from that row down.
			graphics.drawImage(overlay, 0, 0, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(0, 0, 240, 320 - slideOffset);
			graphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(0, 320 - slideOffset, 240, 320);
			graphics.drawImage(foreground, 240 - foreground.getWidth() >> 1, 320 - slideOffset, Graphics.TOP | Graphics.LEFT);
			// The slide advances inside paint by 40 pixels a frame up to 640, which takes 16
			// frames. The next frame sets phase 2.
			if(slideOffset < 640)
			{
				if(640 - slideOffset >= 40)
				{
					slideOffset += 40;
				}
				else
				{
					slideOffset = 640;
				} 
			}
			else
			{
				introPhase++;
			} 
		} 
	}
	
	
	private void onIntroKeyPress(int keycode)
	{
		// Any key code other than -1 starts the slide.
		if(keycode != -1)
		{
			introPhase = 1;
		}		
	}
	
	
	private void onIntroKeyRelease(int keycode)
	{
		
	}

	
	public void initDescription()
	{
		fadeOut = false;
		fadeActive = true;
		fadeWidth = 0;
		fadeHeight = 0;
		pageIndex = 0;
		// The page count comes from this text and bounds the page keys below.
		pagedText.setText(Strings.GAME_DESCRIPTION);
	}

	
	public int updateDescription()
	{
		if(soundEnabled && soundPlaying != 1 && !gameStarted && transitionDelay == 0)
		{
			soundEffect.play(true);
			soundPlaying = 1;
		}
		// Inside a game the stage is not updated; paintDescription draws the main menu underneath
		// instead.
		if(!gameStarted)
		{
			stage.update();
		}
		return -1;
	}

	
	public void paintDescription(Graphics graphics)
	{
		if(!gameStarted)
		{
			stage.paint(graphics);
		}
		else
		{ 
			paintMainMenu(graphics);
		} 
		graphics.setClip(0, 0, 240, 320);
		drawFade(graphics, fadeActive, 0);
		UiRenderer.drawSoftkey(graphics, buttonImage, Strings.SOFT_KEYS[0], 1);
		UiRenderer.drawSoftkey(graphics, buttonImage, Strings.SOFT_KEYS[1], 2);
	}

	
	public void onDescriptionKeyPress(int keycode)
	{
		switch(keycode)
		{
		case 2:
			if(!fadeOut && pagedText != null && fadeHeight >= 30)
			{
				// Steps back one page with wrap-around; adding count - 1 keeps the modulo
				// non-negative. With 3 pages, page 0 goes to 2.
				pageIndex = (pageIndex + (pagedText.getPageCount() - 1)) % pagedText.getPageCount();
			}
			break;

		case 3:
		case 10:
			if(fadeHeight >= 30)
			{
				fadeOut = true;
			} 
			break;

		case 8:
			if(!fadeOut && pagedText != null && fadeHeight >= 30)
			{
				// Steps forward with wrap-around: with 3 pages, page 2 goes to 0.
				pageIndex = (pageIndex + 1) % pagedText.getPageCount();
			} 
			break;

		default:
			break;
		} 
	}

	
	public void onDescriptionKeyRelease(int keycode)
	{

	}

	
	public void initOptions()
	{
		fadeOut = false;
		fadeActive = true;
		fadeWidth = 0;
		fadeHeight = 0;
		toggleIndex = 0;
		// Edits work on copies. volume and soundEnabled change only when key 10 confirms, so key 3
		// discards the edits.
		soundOption = soundEnabled;
		volumeChoice = volume;
	}

	
	public int updateOptions()
	{
		// Sound stays stopped while the options are shown.
		if(soundEnabled)
		{
			soundEffect.stop();
			soundPlaying = 0;
		}
		if(!gameStarted)
		{
			stage.update();
		}
		return -1;
	}

	
	public void paintOptions(Graphics graphics)
	{
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		if(!gameStarted)
		{
			stage.paint(graphics);
		}
		else
		{
			paintMainMenu(graphics);
		} 
		graphics.setClip(0, 0, 240, 320);
		drawFade(graphics, fadeActive, 0);
		// Controls appear only once the frame is fully open. fadeHeight >> 1 is then 15, so the
		// volume row sits at y 137 and the sound row at y 167.
		if(fadeHeight >= 30)
		{
			graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			if(toggleIndex == 0)
			{
				UiRenderer.drawCursor(graphics, 30, 162 - (fadeHeight >> 1) - 10, 1);
			}
			else
			{ 
				UiRenderer.drawCursor(graphics, 30, 162 - (fadeHeight >> 1) + 20, 1);
			} 
			graphics.setColor(0x7854);
			fontRenderer.drawString(graphics, Strings.SOUND_OPTIONS[1], 45, 162 - (fadeHeight >> 1) - 10, 0);	
			fontRenderer.drawString(graphics, Strings.SOUND_OPTIONS[2], 45, 162 - (fadeHeight >> 1) + 20, 0);
			// The selected word is outlined: SOUND_OPTIONS[3] at x 110 when sound is on, or
			// SOUND_OPTIONS[4] at x 155 when it is off.
			if(soundOption)
			{
				drawOutlinedText(graphics, Strings.SOUND_OPTIONS[3], 110, 162 - (fadeHeight >> 1) + 20, 0xff00, 0x7854, 0);
				graphics.setColor(0x7854);
				fontRenderer.drawString(graphics, Strings.SOUND_OPTIONS[4], 155, 162 - (fadeHeight >> 1) + 20, 0);
			}
			else
			{
				graphics.setColor(0x7854);
				fontRenderer.drawString(graphics, Strings.SOUND_OPTIONS[3], 110, 162 - (fadeHeight >> 1) + 20, 0);
				drawOutlinedText(graphics, Strings.SOUND_OPTIONS[4], 155, 162 - (fadeHeight >> 1) + 20, 0xff00, 0x7854, 0);
			} 
			// Five volume boxes start at x 115, 15 apart, and the first volumeChoice of them are
			// filled. Volume 2 fills the boxes at x 117 and 132.
			for(int index = 0; index < 5; index++)
			{
				graphics.setColor(0x5c1652);
				graphics.drawRect(85 + 15 * index + 30, 162 - (fadeHeight >> 1) - 10, 10, 15);
				if(index < volumeChoice)
				{
					graphics.setColor(0x5c1652);
					graphics.fillRect(87 + 15 * index + 30, 164 - (fadeHeight >> 1) - 10, 7, 12);
				} 
			} 
		} 
		UiRenderer.drawSoftkey(graphics, buttonImage, Strings.SOFT_KEYS[0], 1);
		UiRenderer.drawSoftkey(graphics, buttonImage, Strings.SOFT_KEYS[1], 2);
	}

	
	/**
	 * Draws the text in outlineColor at the eight surrounding one-pixel offsets, then in textColor on top.
	 */
	public void drawOutlinedText(Graphics graphics, String text, int x, int y, int outlineColor, int textColor, int anchor)
	{
		graphics.setColor(outlineColor);
		graphics.drawString(text, x - 1, y - 1, anchor);
		graphics.drawString(text, x, y - 1, anchor);
		graphics.drawString(text, x + 1, y - 1, anchor);
		graphics.drawString(text, x - 1, y, anchor);
		graphics.drawString(text, x + 1, y, anchor);
		graphics.drawString(text, x - 1, y + 1, anchor);
		graphics.drawString(text, x, y + 1, anchor);
		graphics.drawString(text, x + 1, y + 1, anchor);
		graphics.setColor(textColor);
		graphics.drawString(text, x, y, anchor);
	}
	
	
	public void onOptionsKeyPress(int keycode)
	{
		switch(keycode)
		{
		case 2:
			// Key 2 moves to the volume row (0) and key 8 to the sound row (1).
			if(fadeHeight >= 30 && toggleIndex == 1)
			{
				toggleIndex = 0;
			} 
			break;

		case 3:
			if(fadeHeight >= 30)
			{
				fadeOut = true;
			} 
			break;

		// On the volume row, left lowers the volume, but not below 0. On the sound row it selects
		// the left word, sound on.
		case 4:
			if(fadeHeight >= 30)
			{
				if(toggleIndex == 1)
				{
					if(!soundOption)
					{
						soundOption = true;
					}
				}
				else if(volumeChoice > 0)
				{
					volumeChoice--;
				} 
			} 
			break;

		// On the volume row, right raises the volume up to 5. On the sound row it selects sound
		// off.
		case 6:
			if(fadeHeight >= 30)
			{
				if(toggleIndex == 1)
				{
					if(soundOption)
					{
						soundOption = false;
					}
				}
				else if(volumeChoice < 5)
				{
					volumeChoice++;
				} 
			} 
			break;

		case 8:
			if(fadeHeight >= 30 && toggleIndex == 0)
			{
				toggleIndex = 1;
			} 
			break;

		case 10: 
			if(fadeHeight >= 30)
			{
				volume = volumeChoice;
				// A volume of 0 forces sound off whatever was chosen, and the players' volume is
				// left as it was.
				if(volume > 0)
				{
					soundEnabled = soundOption;
					soundEffect.setVolume(volume);
					musicPlayer.setVolume(volume);
				}
				else
				{
					soundEnabled = false;
					soundPlaying = 0;
				} 
				// Record 1 holds a single byte, the volume 0..5.
				byte[] volumeData = new byte[1];
				volumeData[0] = volume;
				gameStore.write(1, volumeData);
				fadeOut = true;
			} 
			break;

		default:
			break;
		} 
	}

	
	public void onOptionsKeyRelease(int keycode)
	{

	}

	
	private void initLevelStart()
	{
		// When coming from a game, the world is dropped. Progress is saved only when the level
		// reached is new and below 7.
		if(gameStarted)
		{
			gameWorld.release();
			gameWorld = null;
			gameStarted = false;
			if(highestLevel < currentLevel && currentLevel < 7)
			{
				saveProgress();
				highestLevel = currentLevel;
			} 
		} 
		// Requests a collection after the world release, before the next images load.
		System.gc();
		// There are three cases. Levels 0..6 that are not ended play the chase animation into the
		// level. Level 7 and above shows the ending image and text (stateTimer from -50) and then
		// the game-over image. An ended game below level 7 shows only a game-over image, chosen by
		// trueEnding.
		if(currentLevel <= 6 && !gameEnded)
		{
			if(overlay == null)
			{
				overlay = imageCache.load(GameConfig.introImageNames[1]);
			}
			 // updateLevelStart works through the actors from index 5 down to 0.
			 stage.actorIndex = 5;
			chaseImage = imageCache.load("mache");
			// The chase image starts just off the left edge.
			chaseX = -chaseImage.getWidth();
			chaseY = 300;
		}
		else if(currentLevel > 6)
		{

			endingImage = imageCache.load("jieju");
			overlay = imageCache.load("gameover");
			pageIndex = 0;
			stateTimer = -50;
			pagedText.setText(Strings.ENDING_LINE_1);
		}
		else
		{
			stateTimer = 0;
			if(trueEnding)
			{
				overlay = imageCache.load("gameover1");
			}
			else
			{
				overlay = imageCache.load("gameover");
			}
		}
	}

	public void saveProgress()
	{
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream dataStream = new DataOutputStream(byteStream);
		try
		{
			// Writes a 4-byte big-endian int, the format loadProgress reads back.
			dataStream.writeInt(currentLevel);
			dataStream.close();
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
		byte[] saveData = byteStream.toByteArray();
		saveStore.write(3, saveData);
	}
	
	
	public void loadProgress()
	{
		byte[] saveData = saveStore.read(3);
		if(saveData != null)
		{
			DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(saveData));
			try
			{
				// If reading fails, currentLevel keeps its previous value.
				currentLevel = dataStream.readInt();
			}
			catch(Exception exception)
			{
				exception.printStackTrace();
			}
		}
		else
		{
			currentLevel = 0;
		} 
	}

	
	public void leaveLevelStart()
	{
		 // Frees the chase scene's images and actors when the screen is left.
		 stage.backdrop = null;
		 stage.actors = null;
		chaseImage = null;
	}

	
	private int updateLevelStart()
	{
		// All sound is stopped on every frame of this screen.
		if(soundEnabled)
		{
			musicPlayer.stop();
			soundEffect.stop();
			soundPlaying = 0;
		}
		if(currentLevel <= 6 && !gameEnded)
		{
			if(stage.actors != null)
			{
				if(stage.actorIndex > -1)
				{
					// The current actor is switched from action 42 to 41, and once its action is 0
					// the next lower index becomes current. -1 means all actors are done.
					if(stage.actors[stage.actorIndex].action == 42)
					{
						stage.actors[stage.actorIndex].setAction(41);
						stage.actors[stage.actorIndex].action = 41;
					}
					if(stage.actors[stage.actorIndex].action == 0)
					{
						stage.actorIndex--;
					} 
				}
				for(int index = 0; index < 6; index++)
				{
					stage.actors[index].update();
				} 
			} 
			// The image moves 20 pixels a frame and is clamped at 240 + width, fully past the
			// right edge. A 60-pixel image starts at -60 and reaches 300 in 18 frames.
			if(chaseX < 240 + chaseImage.getWidth())
			{
				chaseX += 20;
			}
			if(chaseX > 240 + chaseImage.getWidth())
			{
				chaseX = 240 + chaseImage.getWidth();
			}
			// The game (-5) starts once the image is off screen and, if there are actors, once
			// they have all finished.
			if(stage.actors != null)
			{
				if(chaseX == 240 + chaseImage.getWidth() && stage.actorIndex <= -1)
				{
					transitionDelay = 0;
					nextState = -5;
				} 
			}
			else if(chaseX == 240 + chaseImage.getWidth())
			{
				transitionDelay = 0;
				nextState = -5;
			} 
		}
		else if(stateTimer < 50)
		{
			stateTimer++;
		}
		else
		{
			overlay = null;
			nextState = -4;
		} 
		return -1;
	}

	
	private void paintLevelStart(Graphics graphics)
	{
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		// A negative stateTimer marks the text phase of the final ending.
		if(stateTimer >= 0)
		{		
			if(overlay != null)
			{
				graphics.drawImage(overlay, 240 - overlay.getWidth() >> 1, 320 - overlay.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
			}
		}
		else
		{
			if(endingImage != null)
			{
				graphics.drawImage(endingImage, 240 - endingImage.getWidth() >> 1, 320 - endingImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
			} 
			graphics.setColor(0x197a3);
			graphics.drawString(Strings.ENDING_LINE_1, 120, 135, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString(Strings.ENDING_LINE_2, 120, 160, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString(Strings.SEPARATOR, 120, 185, Graphics.TOP | Graphics.HCENTER);
		} 
		if(currentLevel <= 6 && !gameEnded)
		{
			if(stage.actors != null)
			{
				for(int index = 0; index < 6; index++)
				{
					stage.actors[index].paint(graphics, 0, 0);
				} 
			} 
			graphics.setClip(0, 0, 240, 320);
			// chaseY 300 is the image's bottom edge.
			graphics.drawImage(chaseImage, chaseX, chaseY, Graphics.BOTTOM | Graphics.LEFT);
		}
	}
	
	
	private void onLevelStartKeyPress(int keycode)
	{
		// On ending screens, any key skips ahead: from the text phase to the image phase, or from
		// the image phase to the end of the countdown.
		if(keycode != -1 && (currentLevel > 6 || gameEnded)) 
		{
			if(stateTimer < 0)
			{
				stateTimer = 0;
			}
			else
			{
				stateTimer = 50;
			} 
		}
	}
	
	
	private void onLevelStartKeyRelease(int keycode)
	{

	}


	// animates the opening/closing menu frame and, once closed, leaves the menu
	public void drawFade(Graphics graphics, boolean active, int option)
	{
		// Opening grows the width by 20 up to 110 (20, 40 ... 100, 110, six frames), then the
		// height by 10 up to 30 (three frames). Closing shrinks the height first and then the
		// width.
		graphics.setClip(0, 0, 240, 320);
		if(active)
		{
			if(!fadeOut)
			{
				if(fadeWidth < 110)
				{
					fadeWidth += 20;
					if(fadeWidth > 110)
					{
						fadeWidth = 110;
					} 
				}
				else if(fadeHeight < 30)
				{  
					fadeHeight += 10;
				} 
			}
			else if(fadeHeight > 0)
			{
				fadeHeight -= 10;
			}
			else if(fadeWidth > 0) 
			{
				fadeWidth -= 20;
				if(fadeWidth < 0)
				{
					fadeWidth = 0;
				} 
			}
			else
			{
				// Fully closed: with option 0 the screen goes to the stage when no game runs and
				// back to the main menu otherwise. Any other option only resets Panel.state.
				fadeActive = false;
				fadeOut = false;
				if(option == 0)
				{
					if(!gameStarted)
					{
						nextState = -4;
					}
					else
					{
						nextState = -13;
					} 
				}
				else
				{
					Panel.state = 0;
				} 
			} 
			// The four 2-pixel bars are the frame's top and bottom edges on each side of x 120.
			graphics.setColor(0x7854);
			graphics.fillRect(116 - fadeWidth, 160 - fadeHeight, 5 + fadeWidth, 2);
			graphics.fillRect(116 - fadeWidth, 162 + fadeHeight, 5 + fadeWidth, 2);
			graphics.fillRect(120, 160 - fadeHeight, 5 + fadeWidth, 2);
			graphics.fillRect(120, 162 + fadeHeight, 5 + fadeWidth, 2);
			if(fadeWidth >= 30)
			{
				graphics.setColor(0);
				// Black panel behind the text. At full size (110, 30) it covers x 6..234 and y
				// 132..192, which is 228 by 60, the same height given to pagedText.setSize.
				graphics.fillRect(116 - fadeWidth, 162 - fadeHeight, (fadeWidth << 1) + 8, fadeHeight << 1);
			}
			// Page text is drawn only when the game (-5) or description (-11) state is requested.
			if(fadeHeight >= 30 && (nextState == -5 || nextState == -11))
			{
				pagedText.drawPage(graphics, 120 - fadeWidth, 162 - fadeHeight, 6123626, pageIndex);
				if(option == 0)
				{
					// Option 0 shows both page arrows; option 2 shows only the lower one.
					UiRenderer.drawArrow(graphics, 220, 135, 0);
					UiRenderer.drawArrow(graphics, 220, 185, 1);
				}
				else if(option == 2)
				{
					UiRenderer.drawArrow(graphics, 220, 185, 1);
				} 
			} 
		} 
	}	
	
	
	private void initMainMenu()
	{
		// Opening the menu while a game text panel is open saves the panel so that resuming can
		// restore it.
		if(fadeHeight > 0)
		{
			savedFadeOut = fadeOut;
			savedFadeActive = fadeActive;
			savedFadeWidth = fadeWidth;
			savedFadeHeight = fadeHeight;
			savedPageIndex = pageIndex;
		} 
		// The tile image is loaded on first use and kept afterwards.
		if(tileImage == null)
		{
			tileImage = imageCache.load("caidan2");
		} 
		tileCols = 240 / tileImage.getWidth();
		tileRows = 320 / tileImage.getHeight();
	}
	
	
	private int updateMainMenu()
	{
		if(soundEnabled)
		{
			musicPlayer.stop();
			soundPlaying = 0;
		}
		return -1;
	}
	
	
	public void paintMainMenu(Graphics graphics)
	{
		if(gameWorld != null)
		{
			gameWorld.paint(graphics);
		} 
		graphics.setClip(0, 0, 240, 320);
		// Four tile columns start at x 56. tileRows + 1 rows are drawn so a partial row at the
		// bottom is covered.
		for(int col = 0; col < 4; col++)
		{
			for(int row = 0; row < tileRows + 1; row++)
			{
				graphics.drawImage(tileImage, 56 + col * tileImage.getWidth(), row * tileImage.getHeight(), 0);
			} 
		} 
		graphics.setColor(0xffffff);
		// The highlight bar sits behind the selected entry, 40 pixels per slot from y 80.
		int selectY = 80 + 40 * mainMenuIndex;
		graphics.fillRect(56, selectY, 128, stage.menuImage.getHeight() / 7);
		// menuImage is a strip of seven equal rows. Each slot clips to one row height and shifts
		// the strip up so row menuItemRows[slot] shows. With a 140-pixel strip, slot 1 showing row
		// 3 draws at y 60 with the clip at 120..140.
		for(int slot = 0; slot < GameConfig.menuItemRows.length; slot++)
		{
			graphics.setClip(240 - stage.menuImage.getWidth() >> 1, 80 + 40 * slot, stage.menuImage.getWidth(), stage.menuImage.getHeight() / 7);
			graphics.drawImage(stage.menuImage, 240 - stage.menuImage.getWidth() >> 1, 80 + 40 * slot - GameConfig.menuItemRows[slot] * stage.menuImage.getHeight() / 7, 0);
		} 
		UiRenderer.drawSoftkey(graphics, buttonImage, Strings.SOFT_KEYS[0], 1);
		UiRenderer.drawSoftkey(graphics, buttonImage, Strings.SOFT_KEYS[1], 2);
	}
	
	
	private void onMainMenuKeyPress(int keycode)
	{
		switch(keycode)
		{
		case 2:
			if(mainMenuIndex > 0)
			{
				mainMenuIndex--;
			}
			break;

		// Key 3 resumes the game, the same as entry 0.
		case 3:
			gameWorld.resumed = true;
			 gameWorld.keyState = 0;
			// savedFadeWidth > 0 marks a panel saved by initMainMenu. It is zeroed after use, so
			// the panel is restored only once.
			if(savedFadeWidth > 0)
			{
				fadeOut = savedFadeOut;
				fadeActive = savedFadeActive;
				fadeWidth = savedFadeWidth;
				fadeHeight = savedFadeHeight;
				pageIndex = savedPageIndex;
				pagedText.setText(gameWorld.messageText);
				savedFadeWidth = 0;
			}
			nextState = -5;
			break;

		case 8:
			// There are four entries, 0 to 3.
			if(mainMenuIndex < 3)
			{
				mainMenuIndex++;
			}
			break;

		case 10:
			// Entry 0 resumes, 1 opens the description, 2 the options and 3 the exit prompt.
			switch(mainMenuIndex)
			{
			case 0:
				gameWorld.resumed = true;
				 gameWorld.keyState = 0;
				if(savedFadeWidth > 0)
				{
					fadeOut = savedFadeOut;
					fadeActive = savedFadeActive;
					fadeWidth = savedFadeWidth;
					fadeHeight = savedFadeHeight;
					pageIndex = savedPageIndex;
					pagedText.setText(gameWorld.messageText);
					savedFadeWidth = 0;
				}
				nextState = -5;
				break;
			case 1:
				nextState = -11;
				break;
			case 2:
				nextState = -10;
				break;
			case 3:
				nextState = -6;
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}	
	}
	
	
	private void onMainMenuKeyRelease(int keycode)
	{
		
	}
	
	
	private void initConfirm()
	{
		// The prompt starts on Yes.
		yesSelected = true;
	}
	
	
	private int updateConfirm()
	{
		return -1;
	}
	
	
	public void paintConfirm(Graphics graphics)
	{
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		graphics.setColor(0xffffff);
		fontRenderer.drawString(graphics, Strings.SOUND_OPTIONS[0], 120, 140, Graphics.TOP | Graphics.HCENTER);
		fontRenderer.drawString(graphics, Strings.YES, 120, 160, Graphics.TOP | Graphics.HCENTER);
		fontRenderer.drawString(graphics, Strings.NO, 120, 180, Graphics.TOP | Graphics.HCENTER);
		if(!yesSelected)
		{
			UiRenderer.drawCursor(graphics, 90, 180, 1);
		}
		else
		{
			UiRenderer.drawCursor(graphics, 90, 160, 1);
		} 
		UiRenderer.drawSoftkey(graphics, buttonImage, Strings.SOFT_KEYS[0], 1);
	}
	
	
	private void onConfirmKeyPress(int keycode)
	{
		switch(keycode)
		{
		case 2:
			if(!yesSelected)
			{
				yesSelected = true;
			}
			break;

		case 8:
			if(yesSelected)
			{
				yesSelected = false;
			}
			break;

		case 10:
			// With a stored volume of 0 the answer is ignored and sound stays off. Either way the
			// intro (-9) follows.
			if(volume > 0)
			{
				 soundEnabled = yesSelected;
			} 
			nextState = -9;
			break;

		default:
			break;
		} 
	}
	
	
	private void onConfirmKeyRelease(int keycode)
	{
		
	}
	
	
	private void initLevelSelect()
	{
		fadeOut = false;
		fadeActive = true;
		fadeWidth = 0;
		fadeHeight = 0;
		// The selection starts at level 0 each time.
		levelSelection = 0;
	}
	
	
	private int updateLevelSelect()
	{
		if(soundEnabled && soundPlaying != 1 && !gameStarted && transitionDelay == 0)
		{
			soundEffect.play(true);
			soundPlaying = 1;
		}
		if(!gameStarted)
		{
			stage.update();
		}
		return -1;
	}
	
	
	public void paintLevelSelect(Graphics graphics)
	{
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		if(!gameStarted)
		{
			stage.paint(graphics);
		}
		else
		{
			paintMainMenu(graphics);
		} 
		graphics.setClip(0, 0, 240, 320);
		drawFade(graphics, fadeActive, 0);
		if(fadeHeight >= 30)
		{
			// Seven boxes for levels 0..6 start at x 70. Unlocked levels up to highestLevel are
			// filled dark, and the selected one is filled in a brighter colour.
			for(int index = 0; index < 7; index++)
			{
				graphics.setColor(0x5c1652);
				graphics.drawRect(70 + 15 * index, 162 - (fadeHeight >> 1) - 10 + 5, 8, 8);
				if(index <= highestLevel && index != levelSelection)
				{
					graphics.fillRect(72 + 15 * index, 164 - (fadeHeight >> 1) - 10 + 5, 5, 5);
				}
				if(index == levelSelection)
				{
					graphics.setColor(0xa32792);
					graphics.fillRect(72 + 15 * index, 164 - (fadeHeight >> 1) - 10 + 5, 5, 5);
				}
			} 
			graphics.setColor(0x7854);
			fontRenderer.drawString(graphics, Strings.STAGE_NAMES[levelSelection], 120, 165, Graphics.TOP | Graphics.HCENTER);
		} 
		UiRenderer.drawSoftkey(graphics, buttonImage, Strings.SOFT_KEYS[0], 1);
		UiRenderer.drawSoftkey(graphics, buttonImage, Strings.SOFT_KEYS[1], 2);
	}
	
	
	private void onLevelSelectKeyPress(int keycode)
	{
		switch(keycode)
		{
		case 3:
			if(fadeHeight >= 30)
			{
				fadeOut = true;
			}
			break;

		case 4:
			if(fadeHeight >= 30 && levelSelection > 0)
			{
				levelSelection--;
			}
			break;

		case 6:
			// Moves stay within 0..highestLevel, so only unlocked levels can be chosen.
			if(fadeHeight >= 30 && levelSelection < highestLevel)
			{
				levelSelection++;
			}
			break;

		case 10: 
			if(fadeHeight >= 30 && levelSelection <= highestLevel)
			{
				resumeFlag = false;
				// The chosen level starts through the level-start screen (-12).
				currentLevel = levelSelection;
				nextState = -12;
			} 
			break;

		default:
			break;
		} 
	}
	
	
	private void onLevelSelectKeyRelease(int keycode)
	{
		
	}
	
	
	private void initPause()
	{
		// Holds music back for 100 counted frames after leaving pause; see transitionDelay.
		transitionDelay = 100;
	}
	
	
	private int updatePause()
	{
		return -1;
	}
	
	
	public void paintPause(Graphics graphics)
	{
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		fontRenderer.drawString(graphics, Strings.PRESS_LEFT_SOFTKEY, 120, 145, Graphics.TOP | Graphics.HCENTER);
		fontRenderer.drawString(graphics, Strings.RESUME_SUFFIX, 120, 170, Graphics.TOP | Graphics.HCENTER);
	}
	
	
	private void onPauseKeyPress(int keycode)
	{
		switch(keycode)
		{
		case 10:
			// Returns to the state captured by hideNotify.
			nextState = pausedState;
			break;

		default:
			break;
		}	
	}
	
	
	private void onPauseKeyRelease(int keycode)
	{
		
	}
	
	
	
}
