/**
 * Shared constants that Chlap, Font, MinerCanvas and Obrazek implement so the names can be used
 * unqualified. MILLIS_PER_TICK sets the frame period of the canvas loop, WIDTH and HEIGHT the
 * logical screen that MinerCanvas centres on larger displays, and ROZ the pixel side of every tile
 * and sprite frame. With RYCHLOST 2 and ROZ 12, a figure moving at the default speed crosses one
 * cell in six steps. MAX_LEVEL caps the level counter, and the constants ending in _Z and _K come
 * in pairs whose values ascend from 2 to 59.
 */
public interface Const
{
    public static final short MILLIS_PER_TICK = 80; // rychlost hry
    public static final short WIDTH = 128;
    public static final short HEIGHT = 128;
    
    public static final byte ROZ = 12;     // delka strany ctverce (jedno policko)
    public static final byte MAX_X = 11;   // rozmer hraciho pole v polickach
    public static final byte MAX_Y = 10;   // rozmer hraciho pole v polickach
    public static final byte MAX_FULL_X = 18;   // rozmer celeho levelu v polickach
    public static final byte MAX_FULL_Y = 18;   // rozmer celeho levelu v polickach
    public static final byte RYCHLOST = 2;
    
    public static final byte MAX_KAMENU = 25;
    public static final byte MAX_PRISEREK = 10;
    public static final byte MAX_LEVEL = 21;
    
    public static final byte[] FAZE_VECI = {
        0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 0,
        4, 5, 6, 7, 8, 5, 9, 1, 4, 5, 6, 7, 8, 5, 9, 2, 4, 5, 6, 7, 8, 5, 9,
        3, 4, 5, 6, 7, 8, 5, 9, 9, 10, 11, 12, 0,
        13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 0
    };
    public static final byte FLASKA_Z = 2;
    public static final byte FLASKA_K = 7;
    public static final byte FLASKA_OB_Z = 8;
    public static final byte FLASKA_OB_K = 10;
    public static final byte VEC1_Z = 11;
    public static final byte VEC1_K = 18;
    public static final byte VEC2_Z = 19;
    public static final byte VEC2_K = 26;
    public static final byte VEC3_Z = 27;
    public static final byte VEC3_K = 34;
    public static final byte VEC4_Z = 35;
    public static final byte VEC4_K = 42;
    public static final byte EXIT_Z = 43;
    public static final byte EXIT_K = 47;
    public static final byte KAMEN_Z = 48;
    public static final byte KAMEN_K = 49;
    public static final byte BOMBA_Z = 50;
    public static final byte BOMBA_K = 54;
    public static final byte VYBUCH_Z = 55;
    public static final byte VYBUCH_K = 59;

}
