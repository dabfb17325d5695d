/**
 * Holds the game's fixed display text as constants: menu labels, prompts, soft key labels, help,
 * hints, credits and story passages. Several long texts embed the two-character markers /n and /p,
 * which PagedText.setText turns into forced line and page breaks, while a slash followed by any
 * other character is kept and shown.
 */
public final class Strings {

    /**
     * Six main menu labels; the pause menu below keeps Continue, Help, Sound and Exit but has no
     * New Game or About.
     */
    public static final String[] MAIN_MENU = {
        "New Game", "Continue", "Help", "About", "Sound", "Exit"
    };
    public static final String[] PAUSE_MENU = {
        "Continue", "Help", "Sound", "Exit"
    };
    public static final String LOADING = "Loading";
    public static final String EXIT_PROMPT = "Exit game?";
    public static final String YES = "Yes";
    public static final String NO = "No";
    public static final String COMPANY_NAME = "NORTHWIND GAMES";
    public static final String EMPTY = "";
    public static final String PRESS_ANY_KEY = "Press Any Key";
    /**
     * This ends in a space and RESUME_SUFFIX begins with one, so any text joined between the two
     * keeps a space on each side.
     */
    public static final String PRESS_LEFT_SOFTKEY = "Press left softkey ";
    public static final String RESUME_SUFFIX = " to resume!";
    public static final String[] SOFT_KEYS = {
        "Select", "Back", "Menu"
    };
    /**
     * When laid out by PagedText, the /p after the story starts the instructions on a new page and
     * each /n starts a new line. Key names such as Left/4 keep their slash, because a slash before
     * a digit is drawn as an ordinary character. The /n at the very end is dropped rather than
     * leaving an empty last line, and the space after each inner /n is skipped as a leading space.
     */
    public static final String GAME_DESCRIPTION
            = "Game Description :/nRomeo and Juliet, two people from disputing households in fair Verona, fell in love against their parents' will.  "
            + "To prevent his daughter from getting married with his enemy's son, Juliet's father takes her away from Romeo by using demonic power. "
            + "Now, our fair Romeo needs to begin his quest to find and rescue his Juliet./pGame Instruction: "
            + "/n Walk: Left/4 or Right/6. /n Run: double press Left/4 or Right /6 /n Jump or Climb: Up/2 /n Duck: Down/8 (Duck_Toggle: Keep press Down/8 "
            + "then press Left/4 or Right/6) /n Attack (Triple once): 5 /n Stop Time:* (Only player can keep moving.) /n Hide (player be invisilbe,but traps still work):# /n Left SoftKey: OK /n Right Softkey: Return/n";
    /**
     * There are 21 entries and index 0 holds an empty string. Entry 11 uses /n to put each speaker
     * on a separate line, and entry 13 uses /p so that, laid out by PagedText, each speaker gets a
     * separate page.
     */
    public static final String[] LEVEL_HINTS = {
        "",
        "Press Up or 2 to jump over",
        "Press Up or 2 to go up",
        "Press 'OK' or 5 to open the machinery, and open the gate to find the key. Remember, you only have 10 seconds!",
        "This is an important tool to pass this level.",
        "Press # to use 'Hiding'  from enemies and to avoid attacks. It lasts 10 seconds!",
        "Health bottle to add 1 HP when health is lower than 3.",
        "You don't have the key to pass this level.",
        "Watch out for the lamp! It will hit you! Find the right moment to rush out of here!",
        "Watch out for those spikes randomly coming from the ground! It's important to find out when and where they appear!",
        "Look at the gushing venom, there is no escape for Romeo unless he runs up.",
        "Juliet:/n Help me,Romeo!/n  Romeo:/n Oh, my god! Don't be afraid, I am coming! Wait for me, Juliet!/n Juliet:/n The machinery to open the jail gate is above me. Seek carefully and watch the time!",
        "I haven't succeeded in rescuing Juliet",
        "Juliet:/nFinally you are here, Romeo! I was so scared!/pRomeo:/nI am here, don't be scared! Follow me, let's go. I will take you out of here!",
        "Watch out for the bees in front of you, they are very aggressive! Attack and separate them.",
        "Press * to  'Stop time'. All traps and enemies are stopped except for the player.",
        "To rescue Juliet, Romeo pursues the carriage that took her away at full speed.",
        "Facing complicated traps and fierce enemies, Romeo shows great courage in continuing the rescue.",
        "Romeo crossed the outpostand arrived in the jungle. It's the only way that leads to the castle where Juliet is kept in prison.",
        "Finally arriving in the hall of the castle, Romeo continues searching for Juliet.",
        "Romeo has succeeded in rescuing Juliet from the castle, the only thing left to do now is to get out of there immediately."
    };
    /**
     * Seventeen single-line entries, several of them empty strings that leave blank rows if the
     * lines are drawn one per row; one label is split across two entries.
     */
    public static final String[] CREDIT_LINES = {
        "Romeo and Juliet", "Version 1.0.11", "", "Copyright:", "NORTHWIND GAMES", "",
        "Information and ", "Support:", "NORTHWIND GAMES", "Website:", "www.northwind.example",
        "Email:", "info@northwind.example", "", "NORTHWIND GAMES", "", ""
    };
    /**
     * A prompt, two field labels and the On and Off values, five entries in all.
     */
    public static final String[] SOUND_OPTIONS = {
        "Do you want sound?", "Volume:", "Sound:", "On", "Off"
    };
    /**
     * Seven stage titles, as many as STORY_TEXTS has entries.
     */
    public static final String[] STAGE_NAMES = {
        "Chase", "Attack", "Traversing", "Arrive", "Rescue", "Escape", "Get out"
    };
    /**
     * One sentence split over two constants, the second continuing the first.
     */
    public static final String ENDING_LINE_1 = "Romeo and Juliet are living";
    public static final String ENDING_LINE_2 = "happily ever after.";
    public static final String SEPARATOR = "  ";
    /**
     * Every verse line ends in /n, so PagedText puts each on a separate line and wraps only lines
     * wider than the page; the final /n is ignored, leaving no empty line at the end.
     */
    public static final String ENDING_POEM
            = "Now old desire doth in his death bed lie,/nAnd young affection gapes to be his heir;/n"
            + "That fair for which love groan'd for and would die,"
            + "/nWith tender Juliet match'd,/n is now not fair./nNow Romeo is beloved and loves again,"
            + "/nAlike betwitched by the charm of looks,/nBut to his foe supposed he must complain,"
            + "/nAnd she steal love's sweet bait from fearful hooks:/nBeing held a foe,"
            + "/n he may not have access To breathe such vows as lovers use to swear;"
            + "/nAnd she as much in love,"
            + "/n her means much lessTo meet her new_beloved any where:/nBut passion lends them power,"
            + "/n time means,"
            + "/n to meetTempering extremities with extreme sweet./n";
    /**
     * Seven story passages, each using /n to break before and after speaker names. Where a /n is
     * followed by a space, as in "/n Juliet", that space falls at the start of the new line and
     * PagedText skips it, so the line starts flush.
     */
    public static final String[] STORY_TEXTS = {
        "Romeo and Juliet just decided to elope, but they were caught by her father who took her back./n "
        + "Romeo couldn't help but pursue the carriage and swore to rescue her./n"
        + "Juliet: /nRomeo, Oh No, Romeo, I don't want to leave you. Please, don't let me leave you."
        + "/nRomeo: /nI will fly and cross the garden wall by Loved_Wing and try to do whatever can be overcome by the "
        + "power of love to rescue you from the castle. "
        + "Because the garden wall built of brick can’t obstruct our love. So please wait for me.",
        "Having passed the first level, Romeo knows it’s a very hard job to rescue Juliet./n So he goes and finds Priest Laurence to discuss the countermeasures./n"
        + "“Romeo, wait please Romeo.”/nRomeo: /nYes, Father. "
        + "/nI don't fear any traps since I love her. "
        + "Without her love, I'd prefer to die because of a trap than living and suffering.",
        "Arriving outside of the castle, Romeo isn’t attracted by the beautiful scene but runs to the castle without any hesitation./nRomeo: /nJuliet, here I am. "
        + "/nOur love directed me to this place. "
        + "With its idea and my eyes, I was brave enough to face any risk to find where you are.",
        "Romeo is arriving at the castle where Juliet has been held captive and rushes inside, but Priest Laurence stops him at the gate:"
        + "/n“Romeo, wait please Romeo.”/nPriest Laurence: /nRomeo, the castle is more dangerous than before so be careful and use your tools wisely!"
        + "/nRomeo: /nYes, Father. Nothing can stop me and my love now.",
        "Finally, Romeo overcame all difficulties and arrived where Juliet is./nJuliet: /nOh, Romeo, my love, finally you are here./n"
        + " I have missed you like crazy and can’t live without you, not even for a moment./nRomeo: /nJuliet, wait for me. "
        + "I will take you out of here as soon as possible.",
        "After escaping from the castle, it's time to test their love./nRomeo:/n  Dear, let's leave this place then we will find everlasting happiness./nJuliet:/n  I am only happy if I can stay with you.",
        "Thinking they have escaped;"
        + "/n Juliet’s father Capulet opens the last machinery."
        + "/nCapulet: /nMy foe’s son! "
        + "/nI won’t simply let you take my daughter away./n Come on, here is your grave."
        + "/nRomeo: /nJuliet, for our love,"
        + "/nfor our happiness in the time coming,/n let's beat this last challenge together."
        + "/nJuliet: /nOk, Romeo. My life will be hopeful as long as you stay with me."
    };

}
