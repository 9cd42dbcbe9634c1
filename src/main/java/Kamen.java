/**
 * Plain record of position, direction, ktery and the je and umira flags, zeroed at construction.
 */
public class Kamen
{
    public short x, y;
    public boolean je;
    public byte smer, ktery;
    public boolean umira;
    
    public Kamen()
    {
        x = y = 0;
        smer = 0;
        je = false;
        ktery = 0;
        umira = false;
    }
}
