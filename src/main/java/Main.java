import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It makes the one GameCanvas, shows it and starts its loop. The host reports an
 * interruption only through pauseApp and a second startApp, so those two lead to the canvas's
 * hideNotify and showNotify, where the game pauses and offers to resume.
 */
public class Main extends MIDlet {

    private GameCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas(this, Display.getDisplay(this));
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        } else {
            canvas.showNotify();
        }
    }

    protected void pauseApp() {
        canvas.hideNotify();
    }

    /**
     * The canvas calls this once the closing screen has shown; the MIDlet then ends.
     */
    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
