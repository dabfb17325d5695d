/*
 * Plays levels a frame at a time through HeadlessGame, starting each one as the menus do and
 * reading the hero's and world's private numbers from GameCanvas.gameWorld by reflection. Each
 * test calls startLevel first. It stores the test's map in the static GameConfig.levels, so a
 * later start of that level without a map reuses the last map stored. The helpers walk, climb and
 * closeMessage each cap their loops at a frame count, so a hero who never arrives makes the next
 * assertion fail instead of hanging the test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The playable levels: level 0 played through, then the rules of a level on small maps put in
 * GameConfig.levels, each started through the canvas's level start as the menus start it.
 */
public class GameWorldTest {

    /**
     * Shared by every test; the game's static state carries over between tests, which is why
     * startLevel goes back to the stage first.
     */
    private static GameCanvas canvas;

    @BeforeClass
    public static void launch() throws InterruptedException {
        canvas = HeadlessGame.atStage();
    }

    /** Starts the level (with the given map, where there is one) and reads its story away. */
    private static void startLevel(int level, String... map) {
        // With no map, the level keeps whatever GameConfig.levels already holds for it.
        if (map.length > 0) {
            GameConfig.levels[level] = map;
        }
        // by way of the stage, which clears an ended game
        GameCanvas.nextState = -4;
        HeadlessGame.frames(1);
        canvas.currentLevel = level;
        GameCanvas.nextState = -12;
        // Allows 100 frames for state -12 to hand over to -5, the state a level runs in.
        for (int i = 0; i < 100 && GameCanvas.currentState != -5; i++) {
            HeadlessGame.frames(1);
        }
        assertEquals(-5, GameCanvas.currentState);
        // A level opens with a message; closing it leaves the hero free to move.
        closeMessage();
    }

    private static void closeMessage() {
        // Each tap runs one frame; Panel.state 0 means no message is open.
        for (int i = 0; i < 300 && Panel.state != 0; i++) {
            HeadlessGame.tap(-6);
        }
    }

    private static int world(String field) throws Exception {
        // A renamed field makes this throw NoSuchFieldException and fail the test; the int value
        // comes back boxed as an Integer.
        Field value = GameWorld.class.getDeclaredField(field);
        value.setAccessible(true);
        return ((Integer) value.get(GameCanvas.gameWorld)).intValue();
    }

    /** Holds a key until the hero's x passes x, reading any message that opens on the way. */
    private static void walk(int keyCode, int x) throws Exception {
        canvas.keyPressed(keyCode);
        // Ends when the hero reaches x (heroX at or past it for -4, at or below it for any other
        // key), after 300 frames when something blocks the way, or once the level leaves state -5,
        // as it does at the exit.
        for (int i = 0; i < 300 && GameCanvas.currentState == -5 && (keyCode == -4 ? world("heroX") < x : world("heroX") > x); i++) {
            HeadlessGame.frames(1);
            // An open message holds the world still, so each one is closed as it opens.
            closeMessage();
        }
        canvas.keyReleased(keyCode);
    }

    private static void climb(int y) throws Exception {
        canvas.keyPressed(-1);
        // heroY falls as the hero climbs, so this runs until heroY is at or above y; messages are
        // not read here.
        for (int i = 0; i < 100 && world("heroY") > y; i++) {
            HeadlessGame.frames(1);
        }
        canvas.keyReleased(-1);
    }

    @Test
    public void levelZeroPlaysThroughToTheNextLevelAndIsSaved() throws Exception {
        canvas.highestLevel = 0;
        startLevel(0);
        walk(-4, 160);
        // over the block and the gap: 2 jumps while walking on
        canvas.keyPressed(-1);
        walk(-4, 200);
        canvas.keyReleased(-1);
        walk(-4, 270);
        canvas.keyPressed(-1);
        walk(-4, 320);
        canvas.keyReleased(-1);
        // up the ladder and over the wall to the exit
        walk(-4, 482);
        climb(168);
        walk(-4, 920);
        // One more frame switches the state to -12, the way into the next level.
        HeadlessGame.frames(1);
        assertEquals(-12, GameCanvas.currentState);
        assertEquals(1, canvas.currentLevel);
        assertFalse(canvas.gameEnded);
        // Record 3 of the save store begins with the level reached, as an int read big-endian by
        // DataInputStream.
        assertEquals(1, new DataInputStream(new ByteArrayInputStream(GameCanvas.saveStore.read(3))).readInt());
    }

    @Test
    public void aHitCostsOneHealthThenTheHeroIsSafeForAMomentAndHidingDoesNotHelp() throws Exception {
        // the hero stands under a lamp that swings down 10 frames of every 30
        startLevel(1, "#####", "#...#", "#.L.#", "#...#", "#.S.#", "#####");
        // Tapping 35 makes the hero hide, yet health is already 2 after that frame.
        HeadlessGame.tap(35);
        assertEquals(2, world("health"));
        HeadlessGame.frames(20);
        assertEquals("safe while the lamp is still down", 2, world("health"));
        // Ten frames more, the lamp's next swing hits and health is 1; within the 30 frames after
        // that the game ends, with -12 as the next state.
        HeadlessGame.frames(10);
        assertEquals(1, world("health"));
        HeadlessGame.frames(30);
        assertTrue(canvas.gameEnded);
        assertEquals(-12, GameCanvas.nextState);
    }

    @Test
    public void aBottleHealsOnlyBelowFullHealthAndStaysUntilThen() throws Exception {
        startLevel(1, "########", "#......#", "#....L.#", "#......#", "#S+....#", "########");
        walk(-4, 40);
        assertEquals("past the bottle at full health", 3, world("health"));
        // At x 78 the hero stands under the lamp; 30 frames, one full swing, are allowed for the
        // hit that leaves health at 2.
        walk(-4, 78);
        for (int i = 0; i < 30 && world("health") == 3; i++) {
            HeadlessGame.frames(1);
        }
        assertEquals(2, world("health"));
        // Walking back over the bottle now heals to 3, so the bottle stayed while health was full.
        walk(-3, 18);
        assertEquals(3, world("health"));
    }

    /** Walks right until a message opens. */
    private static void walkUntilMessage() {
        canvas.keyPressed(-4);
        for (int i = 0; i < 20 && Panel.state == 0; i++) {
            HeadlessGame.frames(1);
        }
        canvas.keyReleased(-4);
    }

    /** Walks right until a message opens, and reads it away after checking its text. */
    private static void walkToMessage(String text) throws Exception {
        walkUntilMessage();
        assertEquals(text, GameCanvas.gameWorld.messageText);
        closeMessage();
    }

    @Test
    public void theExitWantsTheKeyOrTheCaptiveWhereTheLevelHasOne() throws Exception {
        // Reaching E without the key K opens hint 7; the walk to x 100 takes the key, and coming
        // back to E ends the level.
        startLevel(1, "#########", "#.......#", "#S..E..K#", "#########");
        walkToMessage(Strings.LEVEL_HINTS[7]);
        walk(-4, 100);
        walk(-3, 60);
        HeadlessGame.frames(1);
        assertEquals(-12, GameCanvas.currentState);
        assertEquals(2, canvas.currentLevel);

        // With a captive J, E first shows hint 12 and the walk on to J shows hint 13; after that,
        // E ends the level.
        startLevel(4, "#########", "#.......#", "#S..E..J#", "#########");
        walkToMessage(Strings.LEVEL_HINTS[12]);
        walkToMessage(Strings.LEVEL_HINTS[13]);
        walk(-3, 60);
        HeadlessGame.frames(1);
        assertEquals(-12, GameCanvas.currentState);
        assertEquals(5, canvas.currentLevel);
    }

    @Test
    public void aDoubleTapRunsATapJumpsAndADuckingHeroOnlyTurns() throws Exception {
        startLevel(1, "##########", "#........#", "#........#", "#S.......#", "##########");
        HeadlessGame.frames(2);
        // The key is released before the frame runs and the hero still jumps, rising 14 px from 40
        // in that frame.
        HeadlessGame.tap(-1);
        assertEquals("a tap shorter than a frame jumps", 40 - 14, world("heroY"));
        HeadlessGame.frames(8);
        // The tap and the held press that follows form the double tap. The tap's own frame and the
        // frame after the release move nothing, so x goes from 18 by 12 px in each held frame: 18
        // + 24 = 42.
        HeadlessGame.tap(-4);
        HeadlessGame.hold(-4, 2);
        assertEquals("two frames at 12 px", 18 + 24, world("heroX"));
        canvas.keyPressed(-2);
        HeadlessGame.hold(-3, 3);
        canvas.keyReleased(-2);
        assertEquals(42, world("heroX"));
        assertEquals(-1, world("facing"));
    }

    @Test
    public void theMachineryOpensTheGatesForTenSeconds() throws Exception {
        startLevel(1, "#########", "#...#...#", "#...G...#", "#SM.G..E#", "#########");
        walk(-4, 100);
        // x 52 is as far as the shut gate in column 4 lets the hero go; the walk runs out its 300
        // frames there.
        assertEquals("a shut gate stops the hero", 52, world("heroX"));
        walk(-3, 34);
        // 53 works the machinery at x 34; the 99 frames and the walks' own frames together outlast
        // the gates' open time.
        HeadlessGame.tap(53);
        HeadlessGame.frames(99);
        walk(-4, 100);
        assertEquals("shut again after 10 seconds", 52, world("heroX"));
        walk(-3, 34);
        // -6 works the machinery too, and the gates then let the hero reach the exit.
        HeadlessGame.tap(-6);
        walk(-4, 120);
        HeadlessGame.frames(1);
        assertEquals(-12, GameCanvas.currentState);
    }

    @Test
    public void stopTimeHoldsTheBeesHidingLetsThemPassAndAnAttackFellsThem() throws Exception {
        // a bee flies to and fro across the hero's head
        startLevel(1, "##########", "#...B....#", "#S.......#", "##########");
        Field beesField = GameWorld.class.getDeclaredField("bees");
        beesField.setAccessible(true);
        // The bee's row array is held, so the checks below see its numbers change from frame to
        // frame.
        int[] bee = ((int[][]) beesField.get(GameCanvas.gameWorld))[0];
        HeadlessGame.tap(42);
        int beeX = bee[0];
        // In stopped time, three held frames still move the hero from 18 to 36.
        HeadlessGame.hold(-4, 3);
        assertEquals("the hero moves in stopped time", 36, world("heroX"));
        HeadlessGame.hold(-3, 3);
        HeadlessGame.frames(90);
        assertEquals(beeX, bee[0]);
        assertEquals(3, world("health"));
        // The bee is still held after 90 frames but has moved 5 frames later, so stopped time ends
        // in between.
        HeadlessGame.frames(5);
        assertTrue(bee[0] != beeX);

        // The hiding hero takes no hit for 95 frames, but the bee hits within the 70 frames after.
        HeadlessGame.tap(35);
        HeadlessGame.frames(95);
        assertEquals("the bee passed the hiding hero by", 3, world("health"));
        HeadlessGame.frames(70);
        assertEquals(2, world("health"));

        // facing right, 5 attacks once the bee is just in front
        HeadlessGame.hold(-4, 1);
        // Waits up to 70 frames for the bee's x to come within 40 to 50.
        for (int i = 0; i < 70 && (bee[0] < 40 || bee[0] > 50); i++) {
            HeadlessGame.frames(1);
        }
        HeadlessGame.tap(53);
        assertTrue("the bee falls", bee[4] > 0);
        int health = world("health");
        HeadlessGame.frames(70);
        assertEquals("a fallen bee hurts no more", health, world("health"));
    }

    @Test
    public void anOpenMessageHoldsTheWorldAndTheMenuBringsItBack() throws Exception {
        startLevel(1, "#########", "#.......#", "#Sa..b.E#", "#########");
        HeadlessGame.hold(-4, 3);
        // Marker a opens hint 1; the 20 held frames after it leave heroX unchanged.
        assertEquals(Strings.LEVEL_HINTS[1], GameCanvas.gameWorld.messageText);
        int heroX = world("heroX");
        HeadlessGame.hold(-4, 20);
        assertEquals(heroX, world("heroX"));

        HeadlessGame.frames(10);
        // -7 opens the in-game menu (-13), and -6 resumes the level with the message open again
        // and fadeHeight at 30.
        HeadlessGame.tap(-7);
        HeadlessGame.frames(1);
        assertEquals(-13, GameCanvas.currentState);
        HeadlessGame.tap(-6);
        HeadlessGame.frames(1);
        assertEquals(-5, GameCanvas.currentState);
        assertTrue("the message is open again", Panel.state != 0 && canvas.fadeHeight == 30);
        closeMessage();

        // the menu opened before the next frame has grown, then Help: the message opens afresh
        walkUntilMessage();
        HeadlessGame.tap(-7);
        HeadlessGame.frames(1);
        HeadlessGame.tap(-2);
        HeadlessGame.tap(-6);
        HeadlessGame.frames(10);
        assertEquals(-11, GameCanvas.currentState);
        HeadlessGame.tap(-7);
        HeadlessGame.frames(10);
        HeadlessGame.tap(-1);
        HeadlessGame.tap(-6);
        HeadlessGame.frames(10);
        assertEquals(-5, GameCanvas.currentState);
        assertEquals(Strings.LEVEL_HINTS[2], GameCanvas.gameWorld.messageText);
        assertTrue("the message is open again", Panel.state != 0 && canvas.fadeHeight == 30);
        closeMessage();
        walk(-4, 100);
        HeadlessGame.frames(1);
        assertEquals(-12, GameCanvas.currentState);
    }

    @Test
    public void fallingOutEndsTheGameOnTheGameOverPictureThenTheNextGameStarts() throws Exception {
        startLevel(1, "#####", "#...#", "#.S.#", "#####", "V####");
        // The venom V rises from under the floor and reaches the hero between frames 10 and 20.
        HeadlessGame.frames(10);
        assertFalse(canvas.gameEnded);
        HeadlessGame.frames(10);
        assertTrue("the rising venom reached the hero", canvas.gameEnded);

        // The gap in the floor at column 2 drops the hero out of the map.
        startLevel(1, "#####", "#...#", "#S..#", "##.##");
        walk(-4, 40);
        HeadlessGame.frames(10);
        assertTrue(canvas.gameEnded);
        assertEquals(-12, GameCanvas.currentState);
        // The ended game stays in -12 with its overlay for 52 frames and then goes to the stage
        // (-4), which clears gameEnded so the next level starts normally.
        assertNotNull(canvas.overlay);
        HeadlessGame.frames(52);
        assertEquals(-4, GameCanvas.currentState);
        assertFalse("the stage clears the ended game", canvas.gameEnded);
        startLevel(1, "#####", "#...#", "#S.E#", "#####");
        assertTrue(GameCanvas.gameStarted);
    }

    @Test
    public void theLastLevelEndsWithThePoemThenTheEnding() throws Exception {
        // Level 6's exit moves currentLevel to 7 and shows the ending poem while the state is
        // still -5.
        startLevel(6, "#####", "#...#", "#S.E#", "#####");
        walk(-4, 40);
        HeadlessGame.frames(1);
        assertEquals(7, canvas.currentLevel);
        assertEquals(Strings.ENDING_POEM, GameCanvas.gameWorld.messageText);
        assertEquals(-5, GameCanvas.currentState);
        closeMessage();
        HeadlessGame.frames(2);
        assertEquals(-12, GameCanvas.currentState);
        assertNotNull(canvas.endingImage);
        HeadlessGame.frames(101);
        assertEquals(-4, GameCanvas.currentState);
    }
}
