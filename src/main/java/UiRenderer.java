import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The small pieces of interface that several screens share.
 */
public final class UiRenderer {

    private static final Font SMALL_FONT = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
            Font.SIZE_SMALL);

    /**
     * Draws the button with its label in a bottom corner: side 1 is the left softkey, 2 the
     * right. The clip is opened to the whole screen first, since callers may leave it narrowed.
     */
    public static void drawSoftkey(Graphics g, Image buttonImage, String label, int side) {
        g.setClip(0, 0, KeyMapper.WIDTH, KeyMapper.HEIGHT);
        int x = side == 1 ? 0 : KeyMapper.WIDTH - buttonImage.getWidth();
        int y = KeyMapper.HEIGHT - buttonImage.getHeight();
        g.drawImage(buttonImage, x, y, Graphics.TOP | Graphics.LEFT);
        g.setFont(SMALL_FONT);
        g.setColor(0xf2ecc3);
        g.drawString(label, x + (buttonImage.getWidth() >> 1),
                y + ((buttonImage.getHeight() - SMALL_FONT.getHeight()) >> 1), Graphics.TOP | Graphics.HCENTER);
    }

    public static void drawCenteredText(Graphics g, String text, int y, int colour) {
        g.setColor(colour);
        g.drawString(text, KeyMapper.WIDTH >> 1, y, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * A small triangle beside the chosen entry of a line of text whose top is y: direction 1
     * points right, any other value left.
     */
    public static void drawCursor(Graphics g, int x, int y, int direction) {
        g.setColor(0xffcc33);
        if (direction == 1) {
            g.fillTriangle(x, y, x, y + 10, x + 6, y + 5);
        } else {
            g.fillTriangle(x + 6, y, x + 6, y + 10, x, y + 5);
        }
    }

    /**
     * A page arrow centred on x, y: direction 0 points up, 1 down.
     */
    public static void drawArrow(Graphics g, int x, int y, int direction) {
        g.setColor(0xf2ecc3);
        if (direction == 0) {
            g.fillTriangle(x - 4, y + 2, x + 4, y + 2, x, y - 3);
        } else {
            g.fillTriangle(x - 4, y - 2, x + 4, y - 2, x, y + 3);
        }
    }
}
