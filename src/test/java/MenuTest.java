/*
 * Drives the title menu through Phone's frame stepping. Every test starts on the title screen
 * (stav 0) and checks the highlighted entry in vyber_menu, the idle help screen, the settings
 * screen and what it stores, continuing a saved game, and quitting. Screens are told apart by the
 * colour of field pixel (5, 5).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest extends Phone
{
    public MenuTest() throws Exception
    {
    }

    @Before
    public void title() throws Exception
    {
        // This runs at most 20 frames to reach stav 0, then one more frame.
        until(0, 20);
    }

    @Test
    public void titleMenuPlaysItsMusicAndMovesTheHighlightOneStepPerPress() throws Exception
    {
        assertEquals("/1.mid", sound());
        assertEquals(TITLE, pixel(5, 5));
        assertEquals(0, hra.vyber_menu);
        // Holding DOWN for five frames still moves the highlight only one entry, from 0 to 1.
        canvas.keyPressed(DOWN);
        frames(5);
        canvas.keyReleased(DOWN);
        frames(1);
        assertEquals(1, hra.vyber_menu);
        // Key code 56 leaves the highlight where it is: from 1, the two DOWN presses then reach 3.
        press(56);
        press(DOWN);
        press(DOWN);
        assertEquals(3, hra.vyber_menu);
        press(UP);
        assertEquals(2, hra.vyber_menu);
    }

    @Test
    public void helpAppearsAfter200IdleFramesAndTheNextKeyOnlyClosesIt() throws Exception
    {
        // After 150 frames the title still shows; 60 more pass the 200-frame mark and help
        // appears.
        frames(150);
        assertEquals(TITLE, pixel(5, 5));
        frames(60);
        assertEquals(HELP, pixel(5, 5));
        press(DOWN);
        assertEquals(TITLE, pixel(5, 5));
        assertEquals(0, hra.vyber_menu);
        assertEquals(0, hra.stav);
    }

    @Test
    public void settingsToggleMusicAndVibrationAndKeepThemForTheNextStart() throws Exception
    {
        press(DOWN);
        press(FIRE);
        // Settings is the entry one DOWN below the top, and its screen shows in stav -8.
        until(-8, 40);
        assertEquals(SETTINGS, pixel(5, 5));
        press(FIRE);
        press(DOWN);
        press(SOFT1);
        press(SOFT2);
        until(0, 40);
        // After the presses the music player is not running, and a freshly built Hra sees both
        // stored settings at 0.
        assertNotEquals(Player.STARTED, ((Player) field(hra, "mp")).getState());
        Hra next = new Hra();
        assertEquals(0, next.save_array[2]);
        assertEquals(0, next.save_array[3]);
        press(FIRE);
        until(-8, 40);
        press(UP);
        press(SOFT1);
        press(SOFT2);
        until(0, 40);
        assertEquals(Player.STARTED, ((Player) field(hra, "mp")).getState());
        assertEquals(1, new Hra().save_array[2]);
    }

    @Test
    public void continueStartsAtTheSavedLevelWithTheSavedLives() throws Exception
    {
        newGame();
        hra.chlap.zivot = 2;
        load("#####",
             "#@*E#",
             "#####");
        walk(RIGHT);
        walk(RIGHT);
        until(4, 40);
        press(SOFT2);
        newGame();
        assertEquals(1, hra.level);
        press(SOFT2);
        until(0, 40);
        // From the top, two DOWN presses highlight the entry that continues the saved level.
        press(DOWN);
        press(DOWN);
        press(FIRE);
        until(4, 40);
        assertEquals(2, hra.level);
        assertEquals(2, hra.chlap.zivot);
        assertEquals(14, hra.MaxGameX);
    }

    @Test
    public void exitEntryEndsTheMidlet() throws Exception
    {
        for (int i = 0; i < 3; i++)
            press(DOWN);
        // Three DOWN presses reach the fourth entry, which ends the MIDlet.
        press(FIRE);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
