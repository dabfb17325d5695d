import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The title stage's Exit: No comes back, Yes shows the closing screen and ends the MIDlet.
 */
public class ExitTest {

    @Test
    public void exitEndsTheMidletAfterItsClosingScreen() throws InterruptedException {
        GameCanvas canvas = HeadlessGame.atStage();
        // down past the last entry stays on Exit
        for (int i = 0; i < 8; i++) {
            HeadlessGame.tap(-2);
        }
        HeadlessGame.tap(-6);
        HeadlessGame.frames(1);
        assertEquals(-7, GameCanvas.currentState);
        HeadlessGame.tap(-7);
        HeadlessGame.frames(1);
        assertEquals(-4, GameCanvas.currentState);

        HeadlessGame.tap(-6);
        HeadlessGame.frames(1);
        HeadlessGame.tap(-6);
        HeadlessGame.frames(10);
        assertTrue("the closing screen shows for a while", MIDletBridge.getCurrentMIDlet() instanceof Main);
        HeadlessGame.frames(15);
        assertFalse(canvas.running);
        assertFalse("the MIDlet has ended", MIDletBridge.getCurrentMIDlet() instanceof Main);
    }
}
