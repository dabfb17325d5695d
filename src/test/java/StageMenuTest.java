/*
 * Starts the game once, up to the stage, with the test running the frames; each test picks one
 * entry of the stage menu and checks the states it leads to and back. Before each test, any game
 * an earlier test left running is ended, so every test begins at state -4. choose reaches an entry
 * by counting moves down from the top.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each entry of the title stage's menu, from the stage as Main sets it up.
 */
public class StageMenuTest {

    private static GameCanvas canvas;

    @BeforeClass
    public static void launch() throws InterruptedException {
        canvas = HeadlessGame.atStage();
    }

    /** Ends any game through the in-game menu's Exit, so that each test starts on the stage. */
    @Before
    public void onTheStage() {
        if (GameCanvas.gameStarted) {
            // -7 opens the in-game menu, one up and three downs reach Exit and -6 picks it; -3 and
            // -6 then answer what follows, and two frames bring the stage.
            HeadlessGame.tap(-7);
            HeadlessGame.tap(-1);
            HeadlessGame.tap(-2);
            HeadlessGame.tap(-2);
            HeadlessGame.tap(-2);
            HeadlessGame.tap(-6);
            HeadlessGame.tap(-3);
            HeadlessGame.tap(-6);
            HeadlessGame.frames(2);
        }
        assertEquals(-4, GameCanvas.currentState);
    }

    /** Moves the menu's choice up to the top, then down to entry, and chooses it. */
    private static void choose(int entry) {
        // Six ups reach the top from any entry, since up at the top stays put; the 10 frames
        // afterwards let the chosen screen come in.
        for (int i = 0; i < 6; i++) {
            HeadlessGame.tap(-1);
        }
        for (int i = 0; i < entry; i++) {
            HeadlessGame.tap(-2);
        }
        HeadlessGame.tap(-6);
        HeadlessGame.frames(10);
    }

    @Test
    public void newGameWalksTheActorsOffOneAfterAnotherThenTheLevelBegins() {
        // Starting from level 3 shows that New Game resets currentLevel to 0.
        canvas.currentLevel = 3;
        // up at the top stays on New Game
        HeadlessGame.tap(-1);
        HeadlessGame.tap(-6);
        HeadlessGame.frames(2);
        assertEquals(-12, GameCanvas.currentState);
        assertEquals(0, canvas.currentLevel);
        assertEquals("the last actor goes first", 41, GameCanvas.stage.actors[5].action);
        assertEquals(42, GameCanvas.stage.actors[4].action);
        int frames = 0;
        // For up to 200 frames in state -12, each of actors 0 to 4 must either still have action
        // 42 or have the actor after it at action 0. The check is skipped while the stage has no
        // actors, and the loop ends at state -5.
        while (GameCanvas.currentState == -12 && frames++ < 200) {
            if (GameCanvas.stage.actors != null) {
                for (int index = 0; index < 5; index++) {
                    assertTrue("an actor leaves after the one behind it has gone",
                            GameCanvas.stage.actors[index].action == 42 || GameCanvas.stage.actors[index + 1].action == 0);
                }
            }
            HeadlessGame.frames(1);
        }
        assertEquals(-5, GameCanvas.currentState);
        assertTrue(GameCanvas.gameStarted);
    }

    @Test
    public void continueOffersOnlyTheLevelsReached() {
        // With the highest level at 2, the choice stops at 2 however often -4 is tapped; -3 then
        // takes it to 1, which starts.
        canvas.highestLevel = 2;
        choose(1);
        assertEquals(-15, GameCanvas.currentState);
        for (int i = 0; i < 5; i++) {
            HeadlessGame.tap(-4);
        }
        assertEquals(2, canvas.levelSelection);
        HeadlessGame.tap(-3);
        HeadlessGame.tap(-6);
        HeadlessGame.frames(1);
        assertEquals(-12, GameCanvas.currentState);
        assertEquals(1, canvas.currentLevel);
        HeadlessGame.frames(60);
        assertEquals(-5, GameCanvas.currentState);
    }

    @Test
    public void helpPagesThroughTheDescriptionAndComesBack() {
        choose(2);
        assertEquals(-11, GameCanvas.currentState);
        HeadlessGame.tap(-2);
        assertEquals(1, canvas.pageIndex);
        HeadlessGame.tap(-1);
        assertEquals(0, canvas.pageIndex);
        HeadlessGame.tap(-1);
        assertEquals("up from the first page goes round to the last", canvas.pagedText.getPageCount() - 1, canvas.pageIndex);
        HeadlessGame.tap(-7);
        HeadlessGame.frames(10);
        assertEquals(-4, GameCanvas.currentState);
    }

    @Test
    public void aboutScrollsTheCreditsAndComesBack() {
        choose(3);
        assertEquals(-8, GameCanvas.currentState);
        int top = canvas.creditYs[0];
        HeadlessGame.frames(5);
        // The credits rise 1 px a frame, so five frames take the first line from top to top - 5.
        assertEquals(top - 5, canvas.creditYs[0]);
        HeadlessGame.tap(-6);
        HeadlessGame.frames(10);
        assertEquals(-4, GameCanvas.currentState);
    }

    @Test
    public void soundKeepsItsSettingWithTheLeftSoftkeyAndDropsItWithTheRight() {
        byte volume = canvas.volume;
        choose(4);
        assertEquals(-10, GameCanvas.currentState);
        // The change made with -4 is dropped by -7, the right softkey, so the volume stays as it
        // was.
        HeadlessGame.tap(-4);
        HeadlessGame.tap(-7);
        HeadlessGame.frames(10);
        assertEquals(-4, GameCanvas.currentState);
        assertEquals(volume, canvas.volume);

        choose(4);
        // This time the moves end with -6, the left softkey, which keeps them: sound is on and
        // record 1 holds one less than the starting volume.
        HeadlessGame.tap(-3);
        HeadlessGame.tap(-2);
        HeadlessGame.tap(-3);
        HeadlessGame.tap(-6);
        HeadlessGame.frames(10);
        assertEquals(-4, GameCanvas.currentState);
        assertEquals(true, canvas.soundEnabled);
        assertArrayEquals(new byte[] {(byte) (volume - 1)}, GameCanvas.gameStore.read(1));
    }
}
