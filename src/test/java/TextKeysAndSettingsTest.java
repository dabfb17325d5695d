/*
 * Launches the game only up to the sound question and takes over its frames. It then checks
 * PagedText at the message frame's size, the key codes KeyMapper folds together, and how the
 * volume stored in record 1 turns sound on or off.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * PagedText's line and page breaks, KeyMapper's folding and the sound setting that loadGameData
 * reads back from record 1.
 */
public class TextKeysAndSettingsTest {

    private static GameCanvas canvas;

    @BeforeClass
    public static void launch() throws InterruptedException {
        canvas = HeadlessGame.launch();
        HeadlessGame.waitFor(-14);
        HeadlessGame.takeOverFrames();
    }

    /** The message frame's size: four lines of 14 px to a page, 29 characters to a line. */
    private static PagedText frameText(String text) {
        PagedText paged = new PagedText();
        paged.setSize(210, 60);
        paged.setText(text);
        return paged;
    }

    private static int lines(PagedText paged) {
        // Counts lines from the text height, taking each line as the font height plus 2 px.
        return paged.getTextHeight() / (FontRenderer.lineHeight + 2);
    }

    @Test
    public void markersBreakLinesAndPages() {
        // /n breaks a line and /p breaks a page; five lines need a second page, while four fit on
        // one.
        assertEquals(3, lines(frameText("One/nTwo/nThree")));
        assertEquals("a marker at the end is dropped", 2, lines(frameText("One/nTwo/n")));
        assertEquals(2, frameText("One/pTwo").getPageCount());
        assertEquals("a fifth line starts a page", 2, frameText("A/nB/nC/nD/nEE").getPageCount());
        assertEquals(1, frameText("A/nB/nC/nD").getPageCount());
        assertEquals("a last line of one character", 2, lines(frameText("One/nB")));
        assertEquals("lines before a dropped marker", 2, lines(frameText("One/nTwo/n/n")));
    }

    @Test
    public void aWordPastTheWidthMovesToTheNextLine() {
        // Twenty-eight characters fill one line; a word that does not fit moves down, and a word
        // longer than the line is split.
        String line = "xxxxxxxxxxxxxxxxxxxxxxxxxxxx";
        assertEquals(1, lines(frameText(line)));
        assertEquals(2, lines(frameText(line + " yy")));
        assertEquals("a word wider than the line is split", 2, lines(frameText(line + "xxx")));
        PagedText tenToALine = new PagedText();
        // At width 74 a 12-character word is split over two lines.
        tenToALine.setSize(74, 60);
        tenToALine.setText("xxxxxxxxxxxx");
        assertEquals("a word that fills the line is split", 2, lines(tenToALine));
    }

    @Test
    public void keysFoldIntoOneSet() {
        assertEquals(2, KeyMapper.mapKey(50));
        assertEquals(2, KeyMapper.mapKey(-1));
        assertEquals(8, KeyMapper.mapKey(-2));
        assertEquals(4, KeyMapper.mapKey(-3));
        assertEquals(6, KeyMapper.mapKey(54));
        assertEquals(10, KeyMapper.mapKey(-6));
        assertEquals(3, KeyMapper.mapKey(-7));
        // Codes with no mapping, such as 42 and 55, come back unchanged.
        assertEquals(42, KeyMapper.mapKey(42));
        assertEquals(55, KeyMapper.mapKey(55));
        int state = GameCanvas.currentState;
        // currentState is static and shared, so finally restores it even when an assertion fails.
        try {
            GameCanvas.currentState = -5;
            assertEquals("select attacks in a level", 5, KeyMapper.mapKey(-5));
            GameCanvas.currentState = -4;
            assertEquals("select chooses in the menus", 10, KeyMapper.mapKey(-5));
        } finally {
            GameCanvas.currentState = state;
        }
    }

    @Test
    public void theStoredVolumeDecidesSoundOnTheNextStart() {
        GameCanvas.gameStore.write(1, new byte[] {0});
        canvas.loadGameData();
        assertEquals(false, canvas.soundEnabled);
        // with volume 0 the answer to the sound question is ignored
        canvas.keyPressed(-6);
        HeadlessGame.frames(1);
        assertEquals(false, canvas.soundEnabled);

        GameCanvas.gameStore.write(1, new byte[] {4});
        canvas.loadGameData();
        assertEquals(true, canvas.soundEnabled);
        assertEquals(4, canvas.volume);
    }
}
