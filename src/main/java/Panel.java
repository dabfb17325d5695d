/**
 * The in-game message frame: state is non-zero while a frame is open, and GameCanvas.drawFade
 * sets it back to 0 once that frame has closed.
 */
public final class Panel {

    public static int state;
}
