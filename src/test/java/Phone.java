import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MinerMIDlet in the headless emulator and steps its canvas one frame at a time, as the
 * canvas's own loop does: tick, then paint into a screen-sized image.
 */
class Phone
{
    static final int FIRE = 53, LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, SOFT1 = -6, SOFT2 = -7, STAR = 42;
    static final String POLE = "#%=", VEC = ". *OQBEMGHSD";
    static final int[] CODES = {1, 0, 2, 48, 49, 50, 43, 100, 11, 19, 27, 35};
    // colours of the placeholder pictures
    static final int TITLE = 0x141e6e, HELP = 0x145a28, SETTINGS = 0x501e64, READY = 0x28c83c, PAUSE = 0xe6dc28;
    static final int OVER = 0xc81e1e, TIME = 0xe67814, END = 0x785a14, LABEL = 0xe6e678, BAR = 0x28dcdc, FLOOR = 0x191919;

    MinerMIDlet midlet;
    MinerCanvas canvas;
    Hra hra;
    Image screen;
    private Method tick;

    Phone() throws Exception
    {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "MinerMIDlet"});
        Thread loop = null;
        for (int i = 0; i < 100 && loop == null; i++)
        {
            Thread.sleep(50);
            midlet = (MinerMIDlet) MIDletBridge.getCurrentMIDlet();
            canvas = (MinerCanvas) Display.getDisplay(midlet).getCurrent();
            loop = canvas == null ? null : (Thread) field(canvas, "animationThread");
        }
        // the test steps the frames itself: the canvas's own loop is stopped and waited for
        canvas.stop();
        loop.join();
        canvas.serviceRepaints();
        hra = (Hra) field(canvas, "hra");
        tick = MinerCanvas.class.getDeclaredMethod("tick");
        tick.setAccessible(true);
        screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
    }

    static Object field(Object o, String name) throws Exception
    {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    Kamen[] monsters() throws Exception
    {
        return (Kamen[]) field(hra, "priserka");
    }

    void frames(int n) throws Exception
    {
        Graphics g = screen.getGraphics();
        for (int i = 0; i < n; i++)
        {
            tick.invoke(canvas);
            canvas.paint(g);
        }
    }

    /** Runs frames until the game reaches the state (at most max frames), and one frame in it. */
    void until(int stav, int max) throws Exception
    {
        for (int i = 0; i < max && hra.stav != stav; i++)
            frames(1);
        frames(1);
    }

    void press(int key) throws Exception
    {
        canvas.keyPressed(key);
        frames(1);
        canvas.keyReleased(key);
        frames(1);
    }

    /** One step of the miner: the key is held for a frame, then he walks on to the next tile. */
    void walk(int key) throws Exception
    {
        canvas.keyPressed(key);
        frames(1);
        canvas.keyReleased(key);
        for (int i = 0; i < 10 && (hra.chlap.x % 12 != 0 || hra.chlap.y % 12 != 0); i++)
            frames(1);
    }

    /** Which file the game last handed to the phone's player, told apart by its length. */
    String sound() throws Exception
    {
        Object player = field(hra, "mp");
        if (player == null)
            return null;
        boolean midi = player.getClass().getSimpleName().startsWith("Midi");
        Object data = field(player, midi ? "sequence" : "audioInputStream");
        long length = midi ? ((Sequence) data).getTickLength() : ((AudioInputStream) data).getFrameLength();
        for (String name : midi ? new String[] {"/1.mid", "/2.mid", "/3.mid"} : new String[] {"/flaska.wav", "/vec.wav", "/death.wav", "/vybuch.wav"})
        {
            InputStream in = new BufferedInputStream(getClass().getResourceAsStream(name));
            if (length == (midi ? MidiSystem.getSequence(in).getTickLength() : AudioSystem.getAudioInputStream(in).getFrameLength()))
                return name;
        }
        return null;
    }

    /** Pixel of the 128x128 field as the player sees it. */
    int pixel(int x, int y)
    {
        return rgb(screen, x + canvas.dx, y + canvas.dy);
    }

    static int rgb(Image image, int x, int y)
    {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /** From the title menu, fire on "new game" until level 1 is in play. */
    void newGame() throws Exception
    {
        until(0, 40);
        press(FIRE);
        until(4, 40);
    }

    /**
     * Lays out a scene after a level is loaded: the rows are written as a level file (the format
     * Hra.nacti reads) and handed to the game's own loader; play then begins at once.
     */
    void load(String... rows) throws Exception
    {
        int w = rows[0].length(), h = rows.length, sx = 0, sy = 0;
        ByteArrayOutputStream pole = new ByteArrayOutputStream(), vec = new ByteArrayOutputStream();
        for (int x = 0; x < w; x++)
        {
            for (int y = 0; y < h; y++)
            {
                char c = rows[y].charAt(x);
                pole.write(POLE.indexOf(c) >= 0 ? POLE.indexOf(c) : 3);
                vec.write(VEC.indexOf(c) >= 0 ? CODES[VEC.indexOf(c)] : 0);
                if (c == '@')
                {
                    sx = x;
                    sy = y;
                }
            }
        }
        for (byte[] column : hra.vec)
            Arrays.fill(column, (byte) 0);
        hra.init();
        Method nacti = Hra.class.getDeclaredMethod("nacti", InputStream.class);
        nacti.setAccessible(true);
        ByteArrayOutputStream level = new ByteArrayOutputStream();
        level.write(w);
        level.write(h);
        level.write(pole.toByteArray());
        level.write(vec.toByteArray());
        level.write(sx);
        level.write(sy);
        nacti.invoke(hra, new ByteArrayInputStream(level.toByteArray()));
        hra.stav = 4;
        hra.cas = 30;
    }
}
