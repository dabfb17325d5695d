/*
 * Runs the game in the emulator's own real-time loop and waits for each state that the keys bring.
 * It goes from the first logo and a full loading bar, through the sound question and intro, to the
 * stage, then through a pause and resume. A fresh Storage shows how records are read and written.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * From launch to the title stage, as the emulator runs it, and the pause that minimising brings.
 */
public class LaunchTest {

    private static GameCanvas canvas;

    @BeforeClass
    public static void launchUpToTheSoundQuestion() throws InterruptedException {
        canvas = HeadlessGame.launch();
        HeadlessGame.waitFor(-2);
        // Gives the logo time to be drawn before its background is checked.
        Thread.sleep(300);
        assertNotNull("the first logo shows", canvas.background);
        HeadlessGame.waitFor(-14);
        assertEquals("the loading bar is full", 212, canvas.loadingBar);
    }

    @Test
    public void soundAnswerThenIntroLeadToTheStageAndAPauseResumesIt() throws Exception {
        // first run: sound on at volume 2, and that byte is stored
        assertArrayEquals(new byte[] {2}, GameCanvas.gameStore.read(1));
        // With the loop in real time, keys are only pressed, and waitFor allows up to 20 seconds
        // for each state.
        canvas.keyPressed(-2);
        canvas.keyPressed(-6);
        HeadlessGame.waitFor(-9);
        assertEquals("No was chosen", false, canvas.soundEnabled);
        canvas.keyPressed(53);
        HeadlessGame.waitFor(-4);
        assertNotNull(GameCanvas.stage.actors);

        MIDletAccess host = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
        // Pausing and starting the app brings state -16, which -6 leaves for the stage.
        host.pauseApp();
        host.startApp();
        HeadlessGame.waitFor(-16);
        canvas.keyPressed(-6);
        HeadlessGame.waitFor(-4);
    }

    @Test
    public void aNewStoreHasNoRecordsUntilOneIsWritten() {
        Storage store = new Storage("LaunchTest");
        assertNull(store.read(1));
        store.write(3, new byte[] {7, 8});
        assertArrayEquals(new byte[] {7, 8}, store.read(3));
        assertNull("the records before it were added empty", store.read(2));
    }
}
