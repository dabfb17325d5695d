import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// the title stage: six actors in front of the backdrop, and the main menu
public class Stage
{
	// the state each entry of Strings.MAIN_MENU leads to: level start, level choice, help, about,
	// sound, exit
	private static final int[] MENU_STATES = { -12, -15, -11, -8, -10, -7 };

	private GameCanvas canvas;
	public Image menuImage, backdrop;
	public Actor[] actors;
	public int actorIndex;
	private int menuIndex;
	private int chosenState;

	// loads the pictures of the title screens, one step of the loading bar each
	public Stage(GameCanvas canvas)
	{
		this.canvas = canvas;
		menuImage = GameCanvas.imageCache.load("menu");
		canvas.advanceLoading();
		GameCanvas.imageCache.load("title");
		canvas.advanceLoading();
		GameCanvas.imageCache.load(GameConfig.introImageNames[0]);
		canvas.advanceLoading();
		GameCanvas.imageCache.load(GameConfig.introImageNames[1]);
		canvas.advanceLoading();
		for(int index = 0; index < 6; index++)
		{
			GameCanvas.imageCache.load("actor" + index);
			canvas.advanceLoading();
		}
		chosenState = -1;
	}

	// sets the stage up again: the level start drops the actors and the backdrop
	public void enter()
	{
		// an ended game must not keep the next one from starting
		canvas.gameEnded = false;
		backdrop = GameCanvas.imageCache.load(GameConfig.introImageNames[1]);
		actors = new Actor[6];
		for(int index = 0; index < 6; index++)
		{
			actors[index] = new Actor(GameCanvas.imageCache.load("actor" + index), 30 + 36 * index, 292);
		}
	}

	// the screens the stage opens draw it behind them, so it keeps everything here
	public void leave()
	{

	}

	// returns the state the menu chose, or -1 to stay
	public int update()
	{
		// the menu music plays on the stage's own screen; the screens above it handle their own
		if(GameCanvas.currentState == -4 && canvas.soundEnabled && canvas.soundPlaying != 1 && canvas.transitionDelay == 0)
		{
			GameCanvas.soundEffect.play(true);
			canvas.soundPlaying = 1;
		}
		for(int index = 0; index < 6; index++)
		{
			actors[index].update();
		}
		int state = chosenState;
		chosenState = -1;
		return state;
	}

	public void paint(Graphics graphics)
	{
		graphics.setClip(0, 0, 240, 320);
		graphics.drawImage(backdrop, 0, 0, Graphics.TOP | Graphics.LEFT);
		for(int index = 0; index < 6; index++)
		{
			actors[index].paint(graphics, 0, 0);
		}
		graphics.setColor(0xf2ecc3);
		for(int index = 0; index < Strings.MAIN_MENU.length; index++)
		{
			canvas.fontRenderer.drawString(graphics, Strings.MAIN_MENU[index], 120, 70 + 20 * index, Graphics.TOP | Graphics.HCENTER);
		}
		// the cursor stands just left of the chosen entry
		UiRenderer.drawCursor(graphics, 110 - Strings.MAIN_MENU[menuIndex].length() * FontRenderer.charAdvance / 2, 70 + 20 * menuIndex, 1);
		UiRenderer.drawSoftkey(graphics, canvas.buttonImage, Strings.SOFT_KEYS[0], 1);
	}

	public void keyPressed(int keycode)
	{
		switch(keycode)
		{
		case 2:
			if(menuIndex > 0)
			{
				menuIndex--;
			}
			break;

		case 8:
			if(menuIndex < Strings.MAIN_MENU.length - 1)
			{
				menuIndex++;
			}
			break;

		case 10:
			// New Game always starts from the first level
			if(menuIndex == 0)
			{
				canvas.currentLevel = 0;
			}
			chosenState = MENU_STATES[menuIndex];
			break;

		default:
			break;
		}
	}

	public void keyReleased(int keycode)
	{

	}
}
