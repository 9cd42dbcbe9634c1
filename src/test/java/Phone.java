import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MinerMIDlet in the headless emulator and steps its canvas one frame at a time, as the
 * canvas's own loop does: tick, then paint.
 */
class Phone
{
    MinerMIDlet midlet;
    MinerCanvas canvas;
    Hra hra;
    Graphics g;
    private Method tick;

    Phone() throws Exception
    {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "MinerMIDlet"});
        for (int i = 0; i < 100 && canvas == null; i++)
        {
            Thread.sleep(50);
            midlet = (MinerMIDlet) MIDletBridge.getCurrentMIDlet();
            canvas = (MinerCanvas) Display.getDisplay(midlet).getCurrent();
        }
        canvas.stop();
        Thread.sleep(300);
        Field f = MinerCanvas.class.getDeclaredField("hra");
        f.setAccessible(true);
        hra = (Hra) f.get(canvas);
        tick = MinerCanvas.class.getDeclaredMethod("tick");
        tick.setAccessible(true);
        g = Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics();
    }

    void frames(int n) throws Exception
    {
        for (int i = 0; i < n; i++)
        {
            tick.invoke(canvas);
            canvas.paint(g);
        }
    }

    void press(int key) throws Exception
    {
        canvas.keyPressed(key);
        frames(1);
        canvas.keyReleased(key);
        frames(1);
    }
}
