/*
 * Models the player sprite: pixel position, facing direction, walk phase, lives, alive flag and
 * key flags, all public for the game to set and read. jdi moves by rychlost and advances the
 * eight-step walk cycle, gen_pom turns the position into cell indices and in-cell offsets, and
 * kresli shows one ROZ-square frame of a single sprite sheet by clipping and offsetting it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Chlap implements Const
{
    private Image im;
    
    public byte faze = 0;
    public byte smer = 3;
    // dolu = 3, nahoru = 2, doprava = 1, doleva = 0
    public short x = 36;
    public short y = 36;
    public byte zivot = 3;
    public byte rychlost = RYCHLOST;
    public boolean zije = true;
    
    public boolean left = false;
    public boolean right = false;
    public boolean up = false;
    public boolean down = false;
    public boolean fire = false;
    
    public short px = 0;
    public short py = 0;
    public short nn = 0;
    public short vv = 0;
    public short nnm = 0;
    public short vvm = 0;
    
    public Chlap()
    {
        im = MinerMIDlet.createImage("/chlap.png");
    }
    
    public void gen_pom()
    {
        // px and py round to the nearest cell, nn and vv truncate, and nnm and vvm are the pixel
        // offset inside the cell: x=42 gives px=(42+6)/12=4, nn=3, nnm=6.
        px = (short)((x + ROZ / 2) / ROZ);
        py = (short)((y + ROZ / 2) / ROZ);
        nn = (short)(x / ROZ);
        vv = (short)(y / ROZ);
        nnm = (short)(x % ROZ);
        vvm = (short)(y % ROZ);
    }
    
    public void kresli(Graphics g, int n, int v)
    {
        byte pom = 0;
        // faze/2 maps to rows 0,1,0,2, so row 0 appears between the two stride rows.
        switch (faze / 2)
        {
            case 0:
                pom = 0; break;
            case 1:
                pom = 1; break;
            case 2:
                pom = 0; break;
            case 3:
                pom = 2; break;
        }
        g.setClip(n, v, ROZ, ROZ);
        if (zije)
            g.drawImage(im, n - ROZ * smer, v - ROZ * pom, 0); // sloupec podle smeru, radek podle faze chuze
        else
            g.drawImage(im, n - 4 * ROZ, v - ROZ * (faze / 2), 0); // umiraci faze
        g.setClip(0, 0, WIDTH, HEIGHT);
    }
    
    public void jdi(byte smer)
    {
        this.smer = smer;
        faze++;
        if (faze > 7)
            faze = 0;
        switch (smer)
        {
            case 0:
                x -= rychlost; break;
            case 1:
                x += rychlost; break;
            case 2:
                y -= rychlost; break;
            case 3:
                y += rychlost; break;
        }
    }
}
