/*
 * Folds raw MIDP key codes into small game key values, so a keypad digit and its paired negative
 * code give the same result, and turns numbered menu choices into action constants.
 */
import javax.microedition.lcdui.Canvas;

public final class KeyMapper {

    public static final int WIDTH = 240;
    public static final int HEIGHT = 320;

    public static final int ACTION_FIRST = 0;
    public static final int ACTION_SECOND = 1;

    /**
     * Digits return their face value, not their character code: KEY_NUM4 (52) and -3 both give 4,
     * but an unlisted code such as KEY_NUM1 passes through as 49.
     */
    public static int mapKey(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_NUM2:
            case -1:
                return 2;
            case Canvas.KEY_NUM4:
            case -3:
                return 4;
            case Canvas.KEY_NUM6:
            case -4:
                return 6;
            case Canvas.KEY_NUM8:
            case -2:
                return 8;
            // Gives 5, like keypad 5, while GameCanvas.currentState is -5 or -16, and otherwise
            // 10, like -6.
            case -5:
                if ((GameCanvas.currentState == -5) || (GameCanvas.currentState == -16)) {
                    return 5;
                } else {
                    return 10;
                }
            case Canvas.KEY_NUM5:
                return 5;
            case -6:
                return 10;
            case -7:
                return 3;
            case Canvas.KEY_POUND:
                return Canvas.KEY_POUND;
            case Canvas.KEY_STAR:
                return Canvas.KEY_STAR;
            default:
                return keyCode;
        }
    }

    public static int mapOption(int choice) {
        if (choice == 1) {
            return ACTION_FIRST;
        } else if (choice == 2) {
            return ACTION_SECOND;
        } else {
            return 100;
        }
    }
}
