import static org.junit.Assert.fail;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game as the emulator starts it, headless, and then lets a test run its frames one by
 * one: the canvas's own loop is stopped once the loading is over, so frames and keys come in a
 * fixed order.
 */
final class HeadlessGame {

    static GameCanvas canvas;
    private static Graphics screen;

    /** Launches Main in the headless emulator; the canvas's loop runs in real time. */
    static GameCanvas launch() throws InterruptedException {
        Headless.main(new String[] {"--appclassloader", "system", "Main"});
        // the display takes the canvas on the emulator's event thread
        while (canvas == null) {
            Thread.sleep(20);
            canvas = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        }
        return canvas;
    }

    /** Waits, in real time, until the running loop has brought the canvas to the state. */
    static void waitFor(int state) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (GameCanvas.currentState != state) {
            if (System.currentTimeMillis() > end) {
                fail("state " + GameCanvas.currentState + " never became " + state);
            }
            Thread.sleep(20);
        }
    }

    /** Stops the canvas's loop; from here on the test runs the frames. */
    static void takeOverFrames() throws InterruptedException {
        canvas.stopLoop();
        Thread.sleep(400);
        screen = Image.createImage(240, 320).getGraphics();
    }

    /** Launches, answers the sound question with No and runs the intro up to the title stage. */
    static GameCanvas atStage() throws InterruptedException {
        launch();
        waitFor(-14);
        takeOverFrames();
        tap(-2);
        tap(-6);
        tap(53);
        frames(20);
        return canvas;
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            canvas.paint(screen);
        }
    }

    /** A key pressed and released within one frame. */
    static void tap(int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        frames(1);
    }

    static void hold(int keyCode, int frameCount) {
        canvas.keyPressed(keyCode);
        frames(frameCount);
        canvas.keyReleased(keyCode);
        frames(1);
    }
}
