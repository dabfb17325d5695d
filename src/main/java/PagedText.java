/*
 * Wraps a string into lines and pages for a bitmap font in which every character advances by the
 * same FontRenderer.charAdvance, then draws one page at a time through a FontRenderer. setSize and
 * setFont rerun layout, which derives the wrap width and lines per page and re-wraps any current
 * text. setText scans the text once, recording lines in lineBounds and page starts in pageStarts,
 * with breakLine shared by wrapping and forced breaks. The draw methods and getTextHeight read
 * only those results, so setText must have run since the last clear.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class PagedText {

    private String text;
    private int textLength;
    private int width;
    private int height;
    private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private int linesPerPage;
    private int wrapWidth;
    private int pageCount;
    /**
     * First line index of each page: page p holds lines pageStarts[p] up to but not including
     * pageStarts[p + 1], so drawing page p reads entry p + 1.
     */
    private int[] pageStarts;
    /**
     * For line k, the start index sits at 2k and the inclusive end index at 2k + 1; during the
     * scan the last entry is an open start that a break or the final step completes.
     */
    private int[] lineBounds;
    private int lineWidth;
    private int charsInWord;
    private int pos;
    private int linesInPage;
    private int lineCount;
    private int boundCount;
    private int pageIndex;
    private FontRenderer fontRenderer;

    public PagedText() {
        setSize(240, 320);
        fontRenderer = new FontRenderer();
        fontRenderer.setImage(GameCanvas.imageCache.load("word2"), 7, 10);
        fontRenderer.setCharRange(0, 26, 36, GameConfig.fontCharMap);
    }

    public void clear() {
        text = null;
        pageStarts = null;
        lineBounds = null;
    }

    private void layout() {
        // Two pixels of margin on each side: a width of 240 wraps at 236, and a height of 320 fits
        // 318 / lineHeight lines.
        wrapWidth = width - 4;
        int availableHeight = height - 2;
        linesPerPage = availableHeight / FontRenderer.lineHeight;
        if (text != null) {
            setText(text);
        }
    }

    /**
     * Ends the current line at pos minus twice gap and opens the next at pos + 1; gap 1 drops both
     * characters of a /n marker, so in "ab/ncd" a break at the n (index 3) ends the line at b
     * (index 1) and starts the next at c (index 4).
     */
    private void breakLine(int gap) {
        linesInPage++;
        pos -= charsInWord;
        charsInWord = 0;
        lineWidth = 0;
        lineBounds[++boundCount] = (pos - (gap << 1));
        lineBounds[++boundCount] = pos + 1;
        if (linesInPage == linesPerPage) {
            pageCount++;
            lineCount += linesInPage;
            pageStarts[++pageIndex] = lineCount;
            linesInPage = 0;
        }
    }

    // Splits the text into lines and pages; "/n" forces a new line, "/p" a new page.
    public void setText(String text) {
        this.text = text;
        textLength = text.length();
        pageStarts = new int[textLength + 1];
        lineBounds = new int[textLength << 1];
        pos = 0;
        charsInWord = 0;
        lineWidth = 0;
        linesInPage = 0;
        lineCount = 0;
        pageIndex = 0;
        boundCount = 0;
        pageStarts[pageIndex] = 0;
        lineBounds[boundCount] = 0;
        pageCount = 0;

        while (pos < textLength) {
            String s = text.substring(pos, pos + 1);
            if (s.equals(" ") || s.equals("/")) {
                // A space at the start of a line moves that line's start bound past itself, so no
                // line begins with a space.
                if (lineWidth == 0 && s.equals(" ")) {
                    charsInWord = 0;
                    pos++;
                    lineBounds[boundCount] = pos;
                } else if (s.equals("/")) {
                    pos++;
                    charsInWord = 0;
                    if (pos < textLength) {
                        s = text.substring(pos, pos + 1);
                        if (s.equals("n")) {
                            // A /n at the very end is ignored: pos steps back onto the slash and
                            // the scan stops, so the final step ends the last line just before it.
                            if (pos == textLength - 1) {
                                pos--;
                                break;
                            }
                            breakLine(1);
                        } else if (s.equals("p")) {
                            if (pos == textLength - 1) {
                                pos--;
                                break;
                            }
                            linesInPage++;
                            pos -= charsInWord;
                            charsInWord = 0;
                            lineWidth = 0;
                            lineBounds[++boundCount] = pos - 2;
                            lineBounds[++boundCount] = pos + 1;
                            pageCount++;
                            lineCount += linesInPage;
                            pageStarts[++pageIndex] = lineCount;
                            linesInPage = 0;
                        } else {
                            // Any other character after a slash: the slash is measured as one
                            // ordinary character and ends the current word, and pos lands on the
                            // following character, so "Left/4" keeps its slash.
                            lineWidth += FontRenderer.charAdvance;
                            if (lineWidth >= wrapWidth) {
                                if (lineWidth > wrapWidth) {
                                    pos--;
                                }
                                breakLine(0);
                            }
                            pos--;
                        }
                        pos++;
                    }
                } else {
                    // A space within a line ends the word; if it overflows, pos steps back so the
                    // space is read again and skipped as the next line's leading space.
                    charsInWord = 0;
                    lineWidth += FontRenderer.charAdvance;
                    if (lineWidth >= wrapWidth) {
                        if (lineWidth > wrapWidth) {
                            pos--;
                        }
                        breakLine(0);
                    }
                    pos++;
                }
            } else {
                lineWidth += FontRenderer.charAdvance;
                charsInWord++;
                // A word that ends exactly at the limit stays on the line only if a space follows
                // it. Otherwise the whole word moves to the next line. A word that began the line
                // has nowhere better to go: it is split where the line is full.
                if (lineWidth == wrapWidth) {
                    if (pos - charsInWord < lineBounds[boundCount]) {
                        charsInWord = 0;
                    } else if (pos == textLength - 1
                            || !text.substring(pos + 1, pos + 2).equals(" ")) {
                        pos -= charsInWord;
                        charsInWord = 0;
                    }
                    breakLine(0);
                } else if (lineWidth > wrapWidth) {
                    // Past the limit, a word that began the line is split before the overflowing
                    // character; any other word moves whole, with pos rewound to the character
                    // before it, which ends the current line.
                    pos -= pos - charsInWord < lineBounds[boundCount] ? 1 : charsInWord;
                    charsInWord = 0;
                    breakLine(0);
                }
                pos++;
            }
        }
        // Closes the last partial line and page if any text remains after the last recorded bound,
        // else the last page if it holds lines that no full page has closed.
        if (lineBounds[boundCount] < pos) {
            pageCount++;
            // The + 1 counts the unfinished line, whose end pos - 1 is the last character, or the
            // one before an ignored trailing /n.
            lineCount += linesInPage + 1;
            lineBounds[++boundCount] = pos - 1;
            pageStarts[++pageIndex] = lineCount;
        } else if (linesInPage > 0) {
            pageCount++;
            lineCount += linesInPage;
            pageStarts[++pageIndex] = lineCount;
        }
    }

    public void setFont(Font font) {
        this.font = font;
        layout();
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        layout();
    }

    public int getPageCount() {
        return Math.max(1, pageCount);
    }

    /**
     * Centres the page's lines as a block, horizontally on x plus half the width and vertically in
     * the unused height: with lineHeight 10, height 320 and five lines, each line takes 12 pixels
     * and the 60-pixel block starts 130 below y.
     */
    public void drawCentered(Graphics g, int x, int y, int alignFlags, int page) {
        g.setColor(0x197a3);
        g.setFont(font);

        for (int i = 0; i < pageStarts[page + 1] - pageStarts[page]; i++) {
            fontRenderer.drawString(g, text.substring(
                    lineBounds[(i + pageStarts[page]) << 1],
                    lineBounds[((i + pageStarts[page]) << 1) + 1] + 1),
                    (x + (width >> 1)),
                    (y + ((height - (pageStarts[page + 1] - pageStarts[page])
                    * (FontRenderer.lineHeight + 2)) >> 1))
                    + i * (FontRenderer.lineHeight + 2),
                    Graphics.TOP | Graphics.HCENTER);
        }
        g.setClip(0, 0, 240, 320);
    }

    public void drawPage(Graphics g, int x, int y, int alignFlags, int page) {
        g.setColor(0x197a3);
        g.setFont(font);

        for (int i = 0; i < pageStarts[page + 1] - pageStarts[page]; i++) {
            // Lines stack downward from y without centring and are drawn only when their top lies
            // strictly between 0 and 310, so a caller can scroll a tall page by passing a negative
            // y.
            if ((y + i * (FontRenderer.lineHeight + 2)) > 0
                    && (y + i * (FontRenderer.lineHeight + 2)) < 310) {
                fontRenderer.drawString(g, text.substring(
                        lineBounds[(i + pageStarts[page]) << 1],
                        lineBounds[((i + pageStarts[page]) << 1) + 1] + 1),
                        (x + (width >> 1)),
                        y + i * (FontRenderer.lineHeight + 2),
                        Graphics.TOP | Graphics.HCENTER);
            }
        }
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Height of all wrapped lines across every page, using the same line step as drawPage.
     */
    public int getTextHeight() {
        return this.lineCount * (FontRenderer.lineHeight + 2);
    }
}
