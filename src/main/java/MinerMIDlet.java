/*
 * Phone entry point: startApp shows a single MinerCanvas and starts its loop, pauseApp and
 * destroyApp stop that loop, and exitRequested stops it before reporting the MIDlet finished.
 * createImage loads a resource picture, printing a note and returning null on any failure.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The class the phone starts: it creates the canvas once and runs or stops its loop.
 */
public class MinerMIDlet extends MIDlet
{
    private MinerCanvas canvas;
    
    protected void startApp()
    {
        // Resuming after a pause reuses the existing canvas and the game it holds.
        if (canvas == null)
        {
            canvas = new MinerCanvas(this, Display.getDisplay(this));
        }
        Display.getDisplay(this).setCurrent(canvas);
        canvas.start();
    }
    
    protected void pauseApp()
    {
        canvas.stop();
    }
    
    protected void destroyApp(boolean unconditional)
    {
        canvas.stop();
    }
    
    public void exitRequested()
    {
        destroyApp(true);
        notifyDestroyed();
    }
    
    public static Image createImage(String name)
    {
        try
        {
            return Image.createImage(name);
        }
        catch (Exception e)
        {
            System.out.println("Could not load image " + name);
            return null;
        }
    }
}
