/*
 * Loads one image strip and draws its k-th ROZ-wide tile clipped into the cell at n, v.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Obrazek implements Const
{
    private Image im;
    
    public Obrazek(String ss)
    {
        im = MinerMIDlet.createImage(ss);
    }
    
    public void kresli(Graphics g, int n, int v, int k)
    {
        g.setClip(n, v, ROZ, ROZ);
        g.drawImage(im, n - k * ROZ, v, 0);
        g.setClip(0, 0, WIDTH, HEIGHT);
    }
}
