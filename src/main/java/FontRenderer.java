import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text from a glyph sheet of fixed cells. Every character takes the same advance, so
 * PagedText can lay out lines from the static metrics before any renderer exists.
 */
public class FontRenderer {

    /** Pixels from the start of one character to the start of the next. */
    public static final int charAdvance = 7;
    /** Pixels from one line of text to the next, the glyph cell and its spacing. */
    public static final int lineHeight = 12;

    private Image sheet;
    private int cellWidth;
    private int cellHeight;
    private int firstCell;
    private int cellsPerRow;
    private int glyphCount;
    private String charMap;

    public void setImage(Image sheet, int cellWidth, int cellHeight) {
        this.sheet = sheet;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    /**
     * Glyph i of charMap is cell firstCell + i of the sheet, counted along rows of cellsPerRow
     * cells; only the first glyphCount characters of the map are drawn from the sheet.
     */
    public void setCharRange(int firstCell, int cellsPerRow, int glyphCount, String charMap) {
        this.firstCell = firstCell;
        this.cellsPerRow = cellsPerRow;
        this.glyphCount = glyphCount;
        this.charMap = charMap;
    }

    /**
     * Letters (upper-cased) and digits come from the sheet, a space stays blank and any other
     * character is drawn with the Graphics font. The anchor is read as for Graphics.drawString,
     * 0 meaning TOP | LEFT. The clip is not touched.
     */
    public void drawString(Graphics g, String text, int x, int y, int anchor) {
        int width = text.length() * charAdvance;
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= cellHeight;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = Character.toUpperCase(text.charAt(i));
            int glyph = charMap.indexOf(c);
            if (glyph >= 0 && glyph < glyphCount) {
                int cell = firstCell + glyph;
                g.drawRegion(sheet, cell % cellsPerRow * cellWidth, cell / cellsPerRow * cellHeight,
                        cellWidth, cellHeight, 0, x, y, Graphics.TOP | Graphics.LEFT);
            } else if (c != ' ') {
                g.drawString(text.substring(i, i + 1), x, y, Graphics.TOP | Graphics.LEFT);
            }
            x += charAdvance;
        }
    }
}
