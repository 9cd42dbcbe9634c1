/*
 * Draws numbers from one font image where digit d's 6x7 glyph starts at pixel 6*d, showing each
 * glyph by clipping to a 6x7 box and shifting the image left. pis writes up to three digits, with
 * leading zeros when nuly is set; pis_level draws a 26-pixel label from offset 60, then two
 * digits.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Font implements Const
{
    private Image large;
    
    public Font()
    {
        large = MinerMIDlet.createImage("/font1.png");
    }
    
    public void pis(int n, int v, int cislo, Graphics g, boolean nuly)
    {
        int pom = 0;
        int posun = 0;
        int z = 6;
        int d = 7;
        if (cislo >= 100 || nuly)
        {
            pom = cislo / 100; // stovky
            g.setClip(n + posun, v, z, d);
            g.drawImage(large, n + posun - z * pom, v, 0);
            posun += z;
        }
        if (cislo >= 10 || nuly)
        {
            // pom still holds the hundreds digit, so 275 gives 27-20=7; without the hundreds
            // branch pom is 0.
            pom = cislo / 10 - pom * 10; // desitky
            g.setClip(n + posun, v, z, d);
            g.drawImage(large, n + posun - z * pom, v, 0);
            posun += z;
        }
        pom = cislo - (cislo / 10) * 10; // jednicky
        g.setClip(n + posun, v, z, d);
        g.drawImage(large, n + posun - z * pom, v, 0);
        
        g.setClip(0, 0, WIDTH, HEIGHT);
    }
    
    public void pis_level(int n, int v, int cislo, Graphics g)
    {
        g.setClip(n, v, 26, 7);
        g.drawImage(large, n - 60, v, 0);
        g.setClip(n + 26, v, 6, 7);
        g.drawImage(large, n - 60, v, 0);
        g.setClip(n + 26, v, 6, 7);
        g.drawImage(large, n + 26 - 6 * (cislo / 10), v, 0);
        g.setClip(n + 32, v, 6, 7);
        g.drawImage(large, n + 32 - 6 * (cislo - (cislo / 10) * 10), v, 0);
        
        g.setClip(0, 0, WIDTH, HEIGHT);
    }
}
