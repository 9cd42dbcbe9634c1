/*
 * Plays level 1 and hand-built scenes through Phone's frame stepping. Each test starts a new game,
 * and most replace the map with load, where each character is one 12-pixel tile and vec[x][y]
 * holds the thing codes load writes, such as 1 for '.', 2 for '*', 43 for 'E' and 48 for 'O'. The
 * tests check digging, pushing, falling and rolling stones, bombs, monsters, pick-ups, the time
 * bar, deaths, pausing, sounds and vibration, and the end of the game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class PlayTest extends Phone
{
    public PlayTest() throws Exception
    {
    }

    @Before
    public void startGame() throws Exception
    {
        // Every test begins in stav 4 on level 1, the state load also sets for play.
        newGame();
    }

    @Test
    public void newGameStartsLevelOneWithReadyBannerAndSlidingLevelNumber() throws Exception
    {
        assertEquals(1, hra.level);
        assertEquals(3, hra.chlap.zivot);
        assertEquals(8, hra.jeste_diamantu);
        // The READY banner is up at the start, while the level label at the bottom left shows only
        // about 30 frames later.
        assertEquals(READY, pixel(50, 61));
        assertNotEquals(LABEL, pixel(3, 120));
        walk(RIGHT);
        // One walk moves the miner one tile, from x 0 to 12.
        assertEquals(12, hra.chlap.x);
        frames(30);
        assertEquals(LABEL, pixel(3, 120));
        walk(RIGHT);
        assertEquals(24, hra.chlap.x);
    }

    @Test
    public void minerDigsIsStoppedByWallAndClosedExitAndTheViewFollows() throws Exception
    {
        load("##################",
             "#@.......E*......#",
             "##################");
        // Seven steps from column 1 reach column 8 (8 * 12 = 96), digging the dirt at column 5 to
        // 0 and scrolling the view.
        for (int i = 0; i < 7; i++)
            walk(RIGHT);
        assertEquals(8 * 12, hra.chlap.x);
        assertEquals(0, hra.vec[5][1]);
        assertTrue(hra.scroll_x > 0);
        // The closed exit at column 9 blocks the eighth step, and the wall below blocks DOWN, so y
        // stays 12.
        walk(RIGHT);
        walk(DOWN);
        assertEquals(8 * 12, hra.chlap.x);
        assertEquals(12, hra.chlap.y);
    }

    @Test
    public void lastDiamondOpensExitWhichLeadsToNextLevelAndIsSaved() throws Exception
    {
        load("#####",
             "#@*E#",
             "#####");
        // The only diamond is counted; 4 frames after it is taken, the exit tile no longer holds
        // code 43.
        assertEquals(1, hra.jeste_diamantu);
        walk(RIGHT);
        assertEquals(0, hra.jeste_diamantu);
        frames(4);
        assertNotEquals(43, hra.vec[3][1]);
        walk(RIGHT);
        // Stav 3 follows the exit; record 1 of the store then holds level 2 and 3 lives.
        until(3, 20);
        assertEquals(2, hra.level);
        assertEquals(14, hra.MaxGameX);
        RecordStore store = RecordStore.openRecordStore("01save_array", false);
        byte[] saved = store.getRecord(1);
        store.closeRecordStore();
        assertEquals(2, saved[0]);
        assertEquals(3, saved[1]);
    }

    @Test
    public void pushedStoneFallsOffTheLedge() throws Exception
    {
        load("######",
             "#@O  #",
             "#.#. #",
             "######");
        // The first step pushes the stone from column 2 to 3. The second pushes it to column 4,
        // above an empty tile, so it falls to row 2 while the miner stands at column 3 (x 36).
        walk(RIGHT);
        frames(4);
        assertEquals(48, hra.vec[3][1]);
        walk(RIGHT);
        frames(12);
        assertEquals(0, hra.vec[4][1]);
        assertEquals(48, hra.vec[4][2]);
        assertEquals(36, hra.chlap.x);
    }

    @Test
    public void stoneFollowingTheMinerDownKillsHim() throws Exception
    {
        load("#####",
             "#.O.#",
             "#...#",
             "#.@.#",
             "#...#",
             "#####");
        // Stepping up digs the tile below the stone, and stepping back down lets the stone follow
        // and land on the miner.
        walk(UP);
        walk(DOWN);
        frames(8);
        assertFalse(hra.chlap.zije);
    }

    @Test
    public void stoneRollsOffARoundThing() throws Exception
    {
        load("######",
             "#@ O.#",
             "#. O.#",
             "######");
        // The upper stone rests on another stone, so it rolls left through the empty tile beside
        // it and falls into column 2, row 2.
        frames(12);
        assertEquals(0, hra.vec[3][1]);
        assertEquals(48, hra.vec[2][2]);
    }

    @Test
    public void landingBombExplodesAndSetsOffTheBombBesideIt() throws Exception
    {
        load("######",
             "#B   #",
             "# B@ #",
             "#....#",
             "######");
        // The bomb at (1,1) falls beside the second bomb and lands on dirt; the blast kills the
        // miner next to the second bomb and puts a code of 55 or more under it. The dirt at (4,3)
        // stays 1, and 6 frames later the tile under the second bomb is empty.
        frames(6);
        assertFalse(hra.chlap.zije);
        assertTrue(hra.vec[2][3] >= 55);
        assertEquals(1, hra.vec[4][3]);
        frames(6);
        assertEquals(0, hra.vec[2][3]);
    }

    @Test
    public void blastOfABombHitByARisingStoneIsDrawnAtTheBomb() throws Exception
    {
        load("#######",
             "#@.B..#",
             "#.. ..#",
             "#..O..#",
             "#######");
        // Gravity -1 makes the stone at (3,3) rise through the empty tile into the bomb at (3,1).
        hra.gravity = -1;
        frames(20);
        assertEquals(0, hra.vec[3][1]);
        assertEquals(0, hra.vec[3][2]);
        assertEquals("/vybuch.wav", sound());
        // Pixel (42, 42) of hra.obr, the centre of the stone's starting tile (3 * 12 + 6), must
        // stay plain floor colour.
        assertEquals(FLOOR, rgb(hra.obr, 3 * 12 + 6, 3 * 12 + 6));
    }

    @Test
    public void monsterKillsTheMinerOnTouch() throws Exception
    {
        load("#######",
             "#@   M#",
             "#######");
        // The monster needs many frames to cross four tiles, so the loop allows up to 400 and
        // stops once the miner dies.
        for (int i = 0; i < 400 && hra.chlap.zije; i++)
            frames(1);
        assertFalse(hra.chlap.zije);
    }

    @Test
    public void monsterHitByAFallingStoneLeavesDiamondsAround() throws Exception
    {
        load("#######",
             "#@.O..#",
             "#.. ..#",
             "#..M..#",
             "#######");
        // The scene has no '*', so no diamonds are needed yet.
        assertEquals(0, hra.jeste_diamantu);
        frames(30);
        assertFalse(monsters()[0].je);
        // The stone falls through (3,2) onto the monster; the tiles near it get codes in the range
        // 2 to 10, while the dirt at (1,2) stays 1.
        assertTrue(hra.vec[2][2] >= 2 && hra.vec[2][2] <= 10);
        assertTrue(hra.vec[4][3] >= 2 && hra.vec[4][3] <= 10);
        assertEquals(1, hra.vec[1][2]);
    }

    @Test
    public void pickUpItemsTurnGravityDisarmBombsSpeedUpAndTurnMonstersToDiamonds() throws Exception
    {
        load("########",
             "#@GHSD.#",
             "#......#",
             "#.B.#M##",
             "########");
        // Stepping on G sets gravity to -1, H turns the bomb at (2,3) into code 48 or 49, S raises
        // the speed to 3, and D removes the monster and leaves a code from 2 to 10 where it stood.
        walk(RIGHT);
        assertEquals(-1, hra.gravity);
        assertEquals("/vec.wav", sound());
        walk(RIGHT);
        assertTrue(hra.vec[2][3] == 48 || hra.vec[2][3] == 49);
        walk(RIGHT);
        assertEquals(3, hra.chlap.rychlost);
        walk(RIGHT);
        assertFalse(monsters()[0].je);
        assertTrue(hra.vec[5][3] >= 2 && hra.vec[5][3] <= 10);
        assertEquals(1, hra.jeste_diamantu);
    }

    @Test
    public void timeBarRunsOutAndKillsTheMinerWithTheTimeBanner() throws Exception
    {
        // The full bar colours pixel (120, 4); 1000 frames shorten it, and 2400 frames in all run
        // out the time.
        assertEquals(BAR, pixel(120, 4));
        frames(1000);
        assertNotEquals(BAR, pixel(120, 4));
        assertTrue(hra.chlap.zije);
        frames(1400);
        assertFalse(hra.chlap.zije);
        assertEquals(TIME, pixel(38, 61));
    }

    @Test
    public void deathCostsALifeAndRestartsTheLevel() throws Exception
    {
        load("####",
             "#@M#",
             "####");
        // The monster beside the miner kills him within 5 frames. The first FIRE keeps stav 4, and
        // the second, 5 frames later, restarts the level with one life fewer, the miner back at x
        // 12 and level 1's count of 8 diamonds.
        frames(5);
        assertFalse(hra.chlap.zije);
        press(FIRE);
        assertEquals(4, hra.stav);
        frames(5);
        press(FIRE);
        until(4, 40);
        assertEquals(2, hra.chlap.zivot);
        assertTrue(hra.chlap.zije);
        assertEquals(12, hra.chlap.x);
        assertEquals(8, hra.jeste_diamantu);
    }

    @Test
    public void deathWithNoLifeLeftShowsGameOverAndGoesToTitle() throws Exception
    {
        // With no lives left, death shows the game-over banner, plays "/3.mid", and SOFT1 returns
        // to the title.
        hra.chlap.zivot = 0;
        load("####",
             "#@M#",
             "####");
        frames(10);
        assertEquals(OVER, pixel(38, 61));
        assertEquals("/3.mid", sound());
        press(SOFT1);
        until(0, 40);
        assertEquals(TITLE, pixel(5, 5));
    }

    @Test
    public void starPausesAndResumes() throws Exception
    {
        frames(31);
        press(STAR);
        assertTrue(hra.pauza);
        // Time is frozen while paused, and it grows again within 2 frames of resuming.
        short cas = hra.cas;
        frames(10);
        assertEquals(cas, hra.cas);
        assertEquals(PAUSE, pixel(46, 61));
        press(STAR);
        assertFalse(hra.pauza);
        frames(2);
        assertTrue(hra.cas > cas);
    }

    @Test
    public void soundsAreHandedToThePhoneOnlyWithMusicOnAndDeathVibratesOnlyWithVibrationOn() throws Exception
    {
        String[] scene = {"#####",
                          "#@*M#",
                          "#####"};
        // Console output is captured because the vibration request is only printed there; the
        // finally block puts System.out back.
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(console, true));
        try
        {
            load(scene);
            walk(RIGHT);
            assertEquals("/flaska.wav", sound());
            Object flaska = field(hra, "mp");
            frames(10);
            assertFalse(hra.chlap.zije);
            assertEquals("/death.wav", sound());
            // a sound that the next one replaces is closed, so the phone no longer holds it open
            Field open = MIDletBridge.class.getDeclaredField("players");
            open.setAccessible(true);
            assertFalse(((List<?>) open.get(null)).contains(flaska));
            assertTrue(console.toString().contains("startVibra freq=40 duration=200"));
            console.reset();
            // With both settings cleared, the same death leaves mp as it was and prints no
            // vibration request.
            hra.save_array[2] = 0;
            hra.save_array[3] = 0;
            Object player = field(hra, "mp");
            load(scene);
            walk(RIGHT);
            frames(10);
            assertFalse(hra.chlap.zije);
            assertSame(player, field(hra, "mp"));
            assertFalse(console.toString().contains("startVibra"));
        }
        finally
        {
            System.setOut(out);
        }
    }

    @Test
    public void rightSoftKeyQuitsToTitle() throws Exception
    {
        press(SOFT2);
        until(0, 40);
        assertEquals(0, hra.stav);
    }

    @Test
    public void exitOfTheLastLevelShowsTheEndPictureUntilAKey() throws Exception
    {
        // Level 21 is set so that its exit leads to the end picture (stav 12) and "/2.mid"; a key
        // then returns to the title.
        hra.level = 21;
        load("#####",
             "#@*E#",
             "#####");
        walk(RIGHT);
        walk(RIGHT);
        until(12, 40);
        assertEquals(END, pixel(60, 60));
        assertEquals("/2.mid", sound());
        press(FIRE);
        until(0, 40);
        assertEquals(TITLE, pixel(5, 5));
    }
}
