/*
 * Runs a tile-based mining game for a MIDP phone: it keeps the ground grid pole, the item grid vec
 * and the reservation grid bude, moves falling objects and monsters, handles input for the menus
 * and the game, and paints everything. The menu and game methods read the public key flags and
 * report screen changes by writing stav. init() must run before nacti_level(), because init
 * creates zem, obr and buffer, and nacti_level reads a level file and paints the still parts of
 * the board into obr through buffer. During play, klavesy3, pohyb_kamenu and pohyb_priserek change
 * cells and repaint only those cells into buffer, and kresli3 copies obr at the scroll offset and
 * draws moving objects over it.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * ROZ, MAX_X, MAX_Y, WIDTH, HEIGHT, FAZE_VECI and the item-code ranges such as KAMEN_Z or EXIT_K
 * are not declared here, and Hra has no superclass, so they come through Const.
 */
public class Hra implements Const {


    /////////////////////////////////////////////////////////////////////
    //herni promenne
    private Random random = new Random();
    
    /**
     * splash is reused for whichever full-screen or overlay picture is current; the code swaps in
     * ready, help, pause, over and time images at different moments, so its content depends on
     * where the game is.
     */
    public Image splash, vyber1, vyber2, vyber3, vyber4;
    
    private Image panel, bar; //panel nahore, bar casu
    /**
     * Ground tiles for the current level, reloaded by init; frame 3 is what every cell is
     * repainted with when it becomes empty.
     */
    private Obrazek zem;
    private Obrazek veci, veci2;
    private Obrazek prisera; //protivnicke priserky
    public Chlap chlap;
    public Font font;
    /**
     * Marks cells already claimed as the destination of a moving kamen slot; every fall and roll
     * check counts a true cell as occupied, so two objects never head for the same cell, and
     * pohyb_kamenu clears the mark when the object lands or moves on.
     */
    public boolean [][] bude;
    /**
     * Ground code per cell, indexed [x][y] in tiles; falling objects enter only cells whose value
     * is exactly 3, and the player needs a value of at least nev.
     */
    public byte [][] pole;
    /**
     * Item code per cell, same indexing as pole; 0 means empty, the Const ranges select stones,
     * bombs, bottles, the four special items, the exit and explosions, and the value is also the
     * animation frame.
     */
    public byte [][] vec;
    public byte level = 0;
    public short scroll_x = 0;
    public short scroll_y = 0;
    /**
     * Screen state read by the caller; this class writes 1, -11, -5 and 99 from the main menu, -7
     * from settings, 13 from the end screen, and -3, 5, 7 and 9 from the game.
     */
    public byte stav = 0;
    /**
     * Bottles still to collect; when it reaches 0, nevec is raised to EXIT_K so the exit cells
     * become enterable, and the exit animation at value 43 starts.
     */
    public short jeste_diamantu = 0;
    /**
     * Tick counter compared against 30, 31, 120 and 200; this class only resets it, so the code
     * that advances it is outside Hra.
     */
    public short cas = 0;
    public short cas_level = 0;
    /**
     * Elapsed level time: above 57 the player dies, and kresli3 shortens the time bar by this many
     * pixels.
     */
    public int ubehly_cas = 0;
    /**
     * Square size for the fades: fadeOut grows it up to 9 and fadeIn shrinks it down to -1, so its
     * starting value of 9 makes fadeOut finish at once.
     */
    public byte fejd = 9;

    public boolean faze_exit = false;

    /**
     * Real board size read from the level file; the loops over the board use these and not the
     * full array size MAX_FULL_X by MAX_FULL_Y.
     */
    public byte MaxGameX = MAX_FULL_X; //velikost herniho pole v dilcich
    public byte MaxGameY = MAX_FULL_Y;
    /**
     * Row step an object falls by: +1 normally, -1 after a VEC1 item is picked up; init sets it
     * back to 1.
     */
    public byte gravity = 1;
    /**
     * Highlighted menu row: 0..3 in the main menu and 0..1 in settings.
     */
    public byte vyber_menu = 0; //v hlavnim menu muzes vybirat...
    /**
     * Key latch: once a menu action fires, no other action fires until up, down, fire, menu1 and
     * menu2 are all released, so holding a key acts only once.
     */
    public boolean vyber_je = false; //zda jsi uz udelal vyber, musis pockat az uvolnis tlacitka

    public boolean je_help = false; //z hlavniho menu postupne prechazim na help

    /**
     * 216 by 216 pixel picture of the whole board with ground and resting items, drawn once per
     * level and then patched cell by cell.
     */
    public Image obr; //image do ktereho kreslim (kombinace podlaha/prazdne a veci)
    public Graphics buffer; //buffer v podstate... do neho kreslim co nejvic
    /**
     * The only player object; each new sound stops and closes the one before.
     */
    private Player mp; //prehravac zvuku

    /////////////////////////////////////////////////////////////////////
    //co zmackl uzivatel nebo jine udalosti
    public boolean left = false;
    public boolean right = false;
    public boolean up = false;
    public boolean down = false;
    public boolean fire = false;
    /**
     * The key flags below are written from outside and read each tick; init clears them at the
     * start of a level.
     */
    public boolean menu1 = false;
    public boolean menu2 = false;
    public boolean krizek = false;
    public boolean hvezdicka = false;
    public boolean pauza = false;
    /**
     * Latch for the star key, so holding it toggles pause only once.
     */
    public boolean je_pauza = false;

    /////////////////////////////////////////////////////////////////////
    //prvky co padaji a priserky
    private Kamen [] kamen;
    private Kamen [] priserka;
    /**
     * The player may enter a cell only if its ground code is at least nev and its item code is
     * below nevec; nevec starts at EXIT_Z, which keeps the exit closed until it is raised to
     * EXIT_K.
     */
    byte nev=3, nevec=EXIT_Z; //co neni pruchozi atd

    /////////////////////////////////////////////////////////////////////
    //ulozene nastaveni
    byte [] save_array = { 1,3,1,1 }; //[2]=muzika, [3]=vibrace
    RecordStore store = null;
    /////////////////////////////////////////////////////////////////////

    public Hra() {
        // Opens the store and creates it if needed: the first run writes the defaults as record 1,
        // and later runs replace save_array with that record. Any exception is ignored, so the
        // defaults stay in use.
        try { //pokud existuje, nacte, jinak zalozi
            store = RecordStore.openRecordStore("01save_array",true);
            if ( store.getNumRecords() == 0 ) store.addRecord(save_array, 0, save_array.length);
            else {
                save_array = store.getRecord(1);
            }
            store.closeRecordStore();
        }
        catch(Exception e) {}
        ////////////////////////////////////////////////////////////////////////
        pole = new byte[MAX_FULL_X][MAX_FULL_Y]; //dlazdicky plochy
        vec = new byte[MAX_FULL_X][MAX_FULL_Y]; //veci na plose
        bude = new boolean[MAX_FULL_X][MAX_FULL_Y];
        //////////////////////////////////////////////////////////////////////////
        kamen = new Kamen [MAX_KAMENU];
        // Every slot is allocated up front, and slots are then reused through their je flag, so
        // nothing is allocated during play.
        for ( byte i=0; i<MAX_KAMENU; i++ ) kamen[i] = new Kamen();
        //////////////////////////////////////////////////////////////////////////
        priserka = new Kamen [MAX_PRISEREK];
        for ( byte i=0; i<MAX_PRISEREK; i++ ) priserka[i] = new Kamen();
        //////////////////////////////////////////////////////////////////////////
        splash = MinerMIDlet.createImage("/splash.png");
        vyber1 = MinerMIDlet.createImage("/vyber1.png");
        vyber2 = MinerMIDlet.createImage("/vyber2.png");
        vyber3 = MinerMIDlet.createImage("/vyber3.png");
        vyber4 = MinerMIDlet.createImage("/vyber4.png");
        panel = MinerMIDlet.createImage("/panel.png");
        bar = MinerMIDlet.createImage("/bar.png");
        veci2 = new Obrazek("/veci2.png");
        veci = new Obrazek("/veci.png");
        prisera = new Obrazek("/priserka.png");
        chlap = new Chlap();
        font = new Font();
        //////////////////////////////////////////////////////////////////////////
        obr = null;
        buffer = null;
    }
    
    /**
     * Overwrites record 1, which the constructor creates on first run; any failure is ignored and
     * leaves the settings unsaved.
     */
    public void uloz_nastaveni() {
        try {
            store = RecordStore.openRecordStore("01save_array",true);
            store.setRecord(1, save_array, 0, save_array.length);
            store.closeRecordStore();
        }
        catch(Exception e) {}
    }
    
    /**
     * Any failure while loading or starting is ignored; mp is assigned before prefetch, so it can
     * hold a player that never started.
     */
    private void playSound(String file,String type,int loop)  {
        try {
            InputStream in = getClass().getResourceAsStream(file);
            mp = Manager.createPlayer(in,type);
            mp.setLoopCount(loop);
            mp.prefetch();
            mp.start();
        } catch (Exception e) {}
    }
    
    /**
     * Each call stops and closes the previous sound, so only one plays at a time. k=-1 loops without end.
     * Sound effects also follow the music flag in save_array[2].
     */
    public void playMusic(String nn,int k) { //nn je soubor, k = pocet opakovani
        // With save_array[2] at 0 nothing plays, and a sound already playing is left as it is.
        if (save_array[2] == 1) { //kdyz je muzika vypnuta, nehraje
            /////////////////////////////////////////////////////////
            if (mp != null) stopMusic();
            playSound(nn, "audio/midi",k);
        }
    }
    
    public void playWav(String nn,int k) { //nn je soubor, k = pocet opakovani
        if (save_array[2] == 1) { //kdyz je muzika vypnuta, nehraje
            /////////////////////////////////////////////////////////
            if (mp != null) stopMusic();
            playSound(nn, "audio/x-wav",k);
        }
    }
    
    /**
     * stop and close have their own try blocks, so close still runs if stop fails. mp is not set
     * to null, so mp != null checks stay true afterwards.
     */
    public void stopMusic() {
        try { mp.stop(); } catch (Exception e) {}
        try { mp.close(); } catch (Exception e) {} //uvolni prehravac
    }



    /**
     * Resets everything for a new level except the board itself, which nacti_level reads
     * afterwards into the obr image created here.
     */
    public void init() { //pokazde kdyz zacinam level
        /////////////////////////////////////////////////////////////////////
        //init promenne
        scroll_x = 0;
        scroll_y = 0;
        cas = 0;
        cas_level  = 0;
        //////////////////////////////////////////////////////////////////////////
        left = false;
        right = false;
        up = false;
        down = false;
        fire = false;
        menu1 = false;
        menu2 = false;
        krizek = false;
        hvezdicka = false;
        pauza = false;
        faze_exit = false;
        //////////////////////////////////////////////////////////////////////////
        nev=3;
        nevec=EXIT_Z;
        gravity = 1;
        chlap.rychlost = RYCHLOST;
        //////////////////////////////////////////////////////////////////////////
        //nacist podle levelu ruzne podlahy
        zem = null;
        // Each group of four levels gets its own ground set: levels 0..4 use zem1, 5..8 zem2 and
        // so on, and anything above 20 uses zem6; for example level 10 falls in 9..12 and gets
        // zem3.
        if ( level <= 4 ) {
             zem = new Obrazek("/zem1.png");
        } else if ( level > 4 && level <= 8 ) {
             zem = new Obrazek("/zem2.png");
        } else if ( level > 8 && level <= 12 ) {
             zem = new Obrazek("/zem3.png");
        } else if ( level > 12 && level <= 16 ) {
             zem = new Obrazek("/zem4.png");
        } else if ( level > 16 && level <= 20 ) {
             zem = new Obrazek("/zem5.png");
        } else {
             zem = new Obrazek("/zem6.png");
        }
        //////////////////////////////////////////////////////////////////////////
        for ( byte i=0; i<MAX_KAMENU; i++ ) kamen[i].je = false;
        for ( byte i=0; i<MAX_PRISEREK; i++ ) priserka[i].je = false;
        //////////////////////////////////////////////////////////////////////////
        for ( int i=0; i<MAX_FULL_X; i++ ) { //vyplnim obsazeni padajicich false
            for ( int ii=0; ii<MAX_FULL_Y; ii++ ) {
                bude[i][ii] = false;
            }
        }
        splash = null;
        // ready.png is the picture kresli3 shows while cas is below 30; klavesy3 swaps it for
        // over.png at cas 31.
        splash = MinerMIDlet.createImage("/ready.png"); //obrazek na zacatek levelu
        //////////////////////////////////////////////////////////////////////////
        buffer = null;
        obr = null;
        // A new 216 by 216 picture per level; nacti_level paints the full board into it through
        // buffer.
        obr = Image.createImage(216, 216);
        buffer = obr.getGraphics();
    }

    /**
     * Clearing the sign bit makes the value non-negative before the modulo, so the result is
     * 0..mem-1; mem must be positive.
     */
    private int random(int mem) { //mem je cislo do ktereho chces random hodnotu
        return (random.nextInt() & 0x7fffffff) % mem;
    }

    /**
     * Takes the first slot whose je is false, scanning no further than index 24, and starts it at
     * pixel (n, v) with direction sm and item code k.
     */
    private void gen_kamen(short n, short v, byte sm, byte k) { //kamen
        byte i = 0;
        while ( kamen[i].je == true && i < 24 ) i++;
        //////////////////////////////////////////////////////////////////////////
        kamen[i].je = true;
        kamen[i].x = n;
        kamen[i].y = v;
        kamen[i].smer = sm;
        kamen[i].ktery = k;

    }
    
    /**
     * Same slot search as gen_kamen, stopping at index 9; the random start frame 0..7 keeps the
     * monsters from animating in step.
     */
    private void gen_priserka(short n, short v, byte sm) { //priserka
        byte i = 0;
        while ( priserka[i].je == true && i < 9 ) i++;
        //////////////////////////////////////////////////////////////////////////
        priserka[i].je = true;
        priserka[i].x = n;
        priserka[i].y = v;
        priserka[i].smer = sm;
        priserka[i].ktery = (byte) random(8);
        priserka[i].umira = false;
    }
    
    /**
     * Counts every code from FLASKA_Z to FLASKA_OB_K, so bottles left by monsters count too,
     * unlike the exact FLASKA_Z count in nacti.
     */
    private void zjisti_pocet_diamantu() {
        jeste_diamantu = 0;
        for ( int i=0; i<MaxGameX; i++ ) {
            for ( int ii=0; ii<MaxGameY; ii++ ) {
                if ( vec[i][ii] >= FLASKA_Z && vec[i][ii] <= FLASKA_OB_K ) jeste_diamantu++;
            }
        }
    }

    public void klavesy0() { //hlavni menu
        // Clears the latch only when every key that can act here is up, so each press acts only
        // once.
        if ( up == false && down == false && fire == false && menu1 == false && menu2 == false ) vyber_je = false;
        if ( left == true || right == true || up == true || down == true || menu1 == true || menu2 == true || fire == true || hvezdicka == true || krizek == true ) {
            // Any key resets the idle count, and if help is showing it brings back the menu
            // picture; setting the latch keeps that same press from also choosing a menu row.
            cas = 0; //kazda klavesa vynuluje cas a zavre help
            if ( je_help == true ) {
                         vyber_je = true;
                         splash = null;
                         splash = MinerMIDlet.createImage("/splash.png");
                         je_help = false;
            }
        }
        //////////////////////////////////////////////////////////////////////////
        if ( vyber_je == false && up == true && vyber_menu > 0 ) { vyber_menu--; vyber_je=true; }  //v menu se pohyb nevztahuje k postavce
        if ( vyber_je == false && down == true && vyber_menu < 3 ) { vyber_menu++; vyber_je=true; }
        //////////////////////////////////////////////////////////////////////////
        if ( vyber_je == false && vyber_menu == 0 && (fire == true || menu1 == true || menu2 == true) ) { vyber_je=true; stav = 1; }
        else if ( vyber_je == false && vyber_menu == 1 && (fire == true || menu1 == true || menu2 == true) ) { stav = -11; vyber_je=true; }
        else if ( vyber_je == false && vyber_menu == 2 && (fire == true || menu1 == true || menu2 == true) ) { vyber_je=true; stav = -5; }
        else if ( vyber_je == false && vyber_menu == 3 && (fire == true || menu1 == true || menu2 == true) ) { stav = 99; }
        //////////////////////////////////////////////////////////////////////////
        if ( cas == 200 && je_help == false ) {
            splash = null;
            splash = MinerMIDlet.createImage("/help.png");
            je_help = true;
        }
    }


    /**
     * Settings screen with two rows: fire or menu1 toggles the flag of the highlighted row (music
     * in save_array[2], vibration in save_array[3]), and menu2 saves and leaves.
     */
    public void klavesy_set() {
        if ( up == false && down == false && fire == false && menu1 == false && menu2 == false ) vyber_je = false;
        //////////////////////////////////////////////////////////////////////////
        if ( vyber_je == false && up == true && vyber_menu > 0 ) { vyber_menu--; vyber_je=true; }  //v menu se pohyb nevztahuje k postavce
        if ( vyber_je == false && down == true && vyber_menu < 1 ) { vyber_menu++; vyber_je=true; }
        //////////////////////////////////////////////////////////////////////////
        if ( menu2 == true )  {
            stav = -7;
            vyber_je = true;
            uloz_nastaveni(); //a musim vsecko ulozit!!!
            cas = 0;
            ////////////////////////////////////////////////////////
            //vypnuti/zapnuti muziky
            if ( save_array[2] == 0 && mp != null ) stopMusic();
            else if ( save_array[2] == 1 ) {
                if ( mp == null || mp.getState() != Player.STARTED ) {
                    playMusic("/1.mid", -1);
                }
            }
        }
        ////////////////////////////////////////////////////////////////////////////////////
        if ( vyber_je == false && vyber_menu == 0 && (fire == true || menu1 == true) ) { vyber_je=true; if ( save_array[2] == 0 ) save_array[2] = 1; else save_array[2]=0; }
        else if ( vyber_je == false && vyber_menu == 1 && (fire == true || menu1 == true) ) { vyber_je = true; if ( save_array[3] == 0 ) save_array[3] = 1; else save_array[3]=0; }

    }

    //////////////////////////////////////////////////////////////////////////
    //jakakoliv klavesa prepne na stav 13
    //////////////////////////////////////////////////////////////////////////
    public void klavesy_end() {
        if ( fire == true || menu1 == true || menu2 == true || left == true || right == true || up == true || down == true ) {
            stav = 13;
        }
    }

    /**
     * One game tick, in this order: pause and exit keys, swap of the overlay picture, falling and
     * animation across the board, animation of visible items, then, when not paused and after the
     * first 30 ticks, player movement, scrolling, pickups, exit, death and the periodic recount.
     */
    public void klavesy3() { //hra
    
        //////////////////////////////////////////////////////////////////////////
        //tady je pauza
        //////////////////////////////////////////////////////////////////////////
        if ( hvezdicka == false ) je_pauza = false;
        ////////////////////////////////////////////////////////////////////////////////////
        if ( je_pauza == false && hvezdicka == true && cas > 30 ) {
            pauza = !pauza;
            je_pauza = true;
            ////////////////////////////////////////////////////////////////////////////////////
            if ( pauza == true ) {
                splash = null;
                splash = MinerMIDlet.createImage("/pause.png");
            } else {
                splash = null;
                splash = MinerMIDlet.createImage("/over.png"); //vypinam pauzu tak vratim puvodni obrazek
            }
        }
        //////////////////////////////////////////////////////////////////////////
        if ( menu2 == true ) stav = -3;
        //////////////////////////////////////////////////////////////////////////
        if ( cas == 31 ) {
            splash = null;
            splash = MinerMIDlet.createImage("/over.png");
        }
        //////////////////////////////////////////////////////////////////////////
        for ( byte i=0; i<MaxGameX; i++ ) {
            for ( byte ii=0; ii<MaxGameY; ii++ ) {
                //padajici veci
                if ( ( vec[i][ii] >= KAMEN_Z && vec[i][ii] <= BOMBA_K) || (vec[i][ii] >= FLASKA_Z && vec[i][ii] <= FLASKA_K) || ( vec[i][ii] >= VEC1_Z && vec[i][ii] <= VEC4_K) ) {
                    // Objects never start moving from the cell at chlap.px, chlap.py, and none
                    // start while chlap.nnm or chlap.vvm is non-zero.
                    if ( ( !( i == chlap.px && ii == chlap.py ) ) && chlap.nnm == 0 && chlap.vvm == 0 ) {
                        // Blocked below means an item below VYBUCH_Z, ground other than 3, a
                        // reserved cell or the player; if none of these holds, the else branch at
                        // the bottom makes the object fall straight.
                        if ( (vec[i][ii+gravity] != 0 && vec[i][ii+gravity] < VYBUCH_Z) || pole[i][ii+gravity] != 3 || bude[i][ii+gravity] || (i == chlap.px && ii+gravity == chlap.py) ) {
                            // Rolling left is skipped when the left cell is blocked, or when the
                            // lower-left is blocked, the object below is a kind things do not roll
                            // off, or the player is next to it, unless a stone is being pushed
                            // with left held and the player's left edge inside this cell.
                            if ( ((vec[i-1][ii] != 0 && vec[i-1][ii] < VYBUCH_Z) || pole[i-1][ii] != 3 || bude[i-1][ii]) || ( ((vec[i-1][ii+gravity] != 0 && vec[i-1][ii+gravity] < VYBUCH_Z) || pole[i-1][ii+gravity] != 3 || bude[i-1][ii+gravity] || (vec[i][ii+gravity] < KAMEN_Z && (vec[i][ii+gravity] < FLASKA_Z || vec[i][ii+gravity] > VEC4_K) && pole[i][ii+gravity] >= 3) || (i-1 == chlap.px && ii+gravity == chlap.py) || (i-1 == chlap.px && ii == chlap.py)) && ( vec[i][ii] < KAMEN_Z || (chlap.y / ROZ) != ii || ((chlap.x - 1) / ROZ) != i || left == false ) ) ) {
                                //doprava pokud je prazdne vpravo i pod nebo to chlap tlaci
                                if ( ((vec[i+1][ii] == 0 || vec[i+1][ii] >= VYBUCH_Z) && pole[i+1][ii] == 3 && bude[i+1][ii]==false) && ( ((vec[i+1][ii+gravity] == 0 || vec[i+1][ii+gravity] >= VYBUCH_Z) && pole[i+1][ii+gravity] == 3 && bude[i+1][ii+gravity]==false && (vec[i][ii+gravity] >= KAMEN_Z || (vec[i][ii+gravity] >= FLASKA_Z && vec[i][ii+gravity] <= VEC4_K) || pole[i][ii+gravity] < 3) && !(i+1 == chlap.px && ii+gravity == chlap.py) && !(i+1 == chlap.px && ii == chlap.py)) || (vec[i][ii] >= KAMEN_Z && (chlap.y / ROZ) == ii && ((chlap.x + ROZ) / ROZ) == i && right == true) ) ) {
                                    // Each move repaints the cell as empty ground, hands the item
                                    // to a moving slot with direction 1, clears the cell and
                                    // reserves the target, so the cell is not handled twice and no
                                    // other object picks that target.
                                    zem.kresli(buffer,i * ROZ, ii * ROZ, 3);
                                    gen_kamen((short)(i * ROZ),(short)(ii * ROZ),(byte)1,vec[i][ii]);
                                    vec[i][ii] = 0;
                                    bude[i+1][ii]=true;
                                }
                            } else {
                                //doleva pokud je prazdne vlevo i pod nebo to chlap tlaci
                                zem.kresli(buffer,i * ROZ, ii * ROZ, 3);
                                gen_kamen((short)(i * ROZ),(short)(ii * ROZ),(byte)0,vec[i][ii]);
                                vec[i][ii] = 0;
                                bude[i-1][ii]=true;
                            }
                        } else {
                            //pada ve smeru gravitace
                            zem.kresli(buffer,i * ROZ, ii * ROZ, 3);
                            gen_kamen((short)(i * ROZ),(short)(ii * ROZ),(byte)3,vec[i][ii]);
                            vec[i][ii] = 0;
                            bude[i][ii+gravity]=true;
                        }
                    }
                }
                //////////////////////////////////////////////////////////////////////////
                //animace vybuchu
                //////////////////////////////////////////////////////////////////////////
                if ( vec[i][ii] >= 55 && vec[i][ii] <= 59 ) {
                    vec[i][ii]++; //udela to postupne 55,56,57,58,59 a pak zem
                    zem.kresli(buffer,i * ROZ, ii * ROZ, 3);
                    kresli_vec(buffer,i * ROZ, ii * ROZ, vec[i][ii]);
                    if ( vec[i][ii] > 59 ) { vec[i][ii] = 0; zem.kresli(buffer,i * ROZ, ii * ROZ, 3); }
                }
                //animace diamantu
                if ( vec[i][ii] >= 8 && vec[i][ii] <= 10 ) {
                    vec[i][ii]++; //udela to postupne 8,9,10 a vrati se na 2
                    if ( vec[i][ii] > 10 ) vec[i][ii] = 2;
                    kresli_vec(buffer,i * ROZ, ii * ROZ, vec[i][ii]);
                }
            }
        }
        //////////////////////////////////////////////////////////////////////////
        for ( int i=scroll_x / ROZ; i<=scroll_x / ROZ+MAX_X-1; i++ ) {
            for ( int ii=scroll_y / ROZ; ii<=scroll_y / ROZ+MAX_Y-1; ii++ ) {
                //animace diamantu
                if ( vec[i][ii] > 2 && vec[i][ii] <= 7 ) {
                    vec[i][ii]++; //udela to postupne 3,4,5,6,7 a zpet na 2
                       if ( vec[i][ii] > 7 ) vec[i][ii]=2;  //diamant
                    kresli_vec(buffer,i * ROZ, ii * ROZ, vec[i][ii]);
                }
                // A resting bottle at 2 starts a sparkle with a 1 in 100 chance each tick, then
                // runs 3..7 and settles at 2 again.
                if ( vec[i][ii] == 2 && random(100) == 0 ) { vec[i][ii] = 3; kresli_vec(buffer,i * ROZ, ii * ROZ, vec[i][ii]); }
                //////////////////////////////////////////////////////////////////////////
                //animace predmetu
                //////////////////////////////////////////////////////////////////////////
                if ( vec[i][ii] > 11 && vec[i][ii] <= 18 ) {
                    vec[i][ii]++;
                    if ( vec[i][ii] > 18 ) vec[i][ii]=11;
                    zem.kresli(buffer,i * ROZ, ii * ROZ, 3);
                    kresli_vec(buffer,i * ROZ, ii * ROZ, vec[i][ii]);
                }
                if ( vec[i][ii] == 11 && random(80) == 0 ) { vec[i][ii] = 12; zem.kresli(buffer,i * ROZ, ii * ROZ, 3); kresli_vec(buffer,i * ROZ, ii * ROZ, vec[i][ii]); }

                if ( vec[i][ii] > 19 && vec[i][ii] <= 26 ) {
                    vec[i][ii]++;
                    if ( vec[i][ii] > 26 ) vec[i][ii]=19;
                    zem.kresli(buffer,i * ROZ, ii * ROZ, 3);
                    kresli_vec(buffer,i * ROZ, ii * ROZ, vec[i][ii]);
                }
                if ( vec[i][ii] == 19 && random(80) == 0 ) { vec[i][ii] = 20; zem.kresli(buffer,i * ROZ, ii * ROZ, 3); kresli_vec(buffer,i * ROZ, ii * ROZ, vec[i][ii]); }

                if ( vec[i][ii] > 27 && vec[i][ii] <= 34 ) {
                    vec[i][ii]++;
                    if ( vec[i][ii] > 34 ) vec[i][ii]=27;
                    zem.kresli(buffer,i * ROZ, ii * ROZ, 3);
                    kresli_vec(buffer,i * ROZ, ii * ROZ, vec[i][ii]);
                }
                if ( vec[i][ii] == 27 && random(80) == 0 ) { vec[i][ii] = 28; zem.kresli(buffer,i * ROZ, ii * ROZ, 3); kresli_vec(buffer,i * ROZ, ii * ROZ, vec[i][ii]); }

                if ( vec[i][ii] > 35 && vec[i][ii] <= 42 ) {
                    vec[i][ii]++;
                    if ( vec[i][ii] > 42 ) vec[i][ii]=35;
                    zem.kresli(buffer,i * ROZ, ii * ROZ, 3);
                    kresli_vec(buffer,i * ROZ, ii * ROZ, vec[i][ii]);
                }
                if ( vec[i][ii] == 35 && random(80) == 0 ) { vec[i][ii] = 36; zem.kresli(buffer,i * ROZ, ii * ROZ, 3); kresli_vec(buffer,i * ROZ, ii * ROZ, vec[i][ii]); }
                //////////////////////////////////////////////////////////////////////////
                //animace exitu
                //////////////////////////////////////////////////////////////////////////
                if (  (jeste_diamantu == 0 && vec[i][ii] == 43) || (vec[i][ii] >  43 && vec[i][ii] <  47) ) {
                    vec[i][ii]++;
                    if ( vec[i][ii] == 47 ) vec[i][ii] = 43;
                    kresli_vec(buffer,i * ROZ, ii * ROZ, vec[i][ii]);
                }
                if ( vec[i][ii] == 43 && random(80) == 0 ) { vec[i][ii] = 44; kresli_vec(buffer,i * ROZ, ii * ROZ, vec[i][ii]); }
                //////////////////////////////////////////////////////////////////////////
                //animace vybusnych veci
                //////////////////////////////////////////////////////////////////////////
                if ( vec[i][ii] >= 50 && vec[i][ii] <= 54 ) {
                    vec[i][ii]++;
                    if ( vec[i][ii] > 54 ) vec[i][ii]=50;
                    zem.kresli(buffer,i * ROZ, ii * ROZ, 3);
                    kresli_vec(buffer,i * ROZ, ii * ROZ, vec[i][ii]);
                }
            }
        }
        //////////////////////////////////////////////////////////////////////////
        if ( pauza == false ) { //behem pauzy nic
            if ( cas > 30 ) { //na zacatku levelu nic
                // After death, faze climbs to 5; only then does fire or a menu key go on, to stav
                // 7 for another try or to -3 when no lives remain.
                if ( chlap.zije == false && (fire == true || menu1 == true || menu2 == true) ) {
                   if ( chlap.faze == 5 ) {
                       stav=7;
                       if ( chlap.zivot < 1 ) stav=-3;
                   }
                }
                /////////////////////////////////////////////////////////////
                if ( chlap.nnm == 0 && chlap.left == true ) chlap.left = false;
                if ( chlap.nnm == 0 && chlap.right == true ) chlap.right = false;
                if ( chlap.vvm == 0 && chlap.up == true ) chlap.up = false;
                if ( chlap.vvm == 0 && chlap.down == true ) chlap.down = false;
                /////////////////////////////////////////////////////////////
                //ovladani postavy
                //////////////////////////////////////////////////////////////
                if ( left == true && chlap.up == false && chlap.down == false )  chlap.left = true;
                if ( right == true && chlap.up == false && chlap.down == false )  chlap.right = true;
                if ( up == true && chlap.left == false && chlap.right == false )  chlap.up = true;
                if ( down == true && chlap.left == false && chlap.right == false )  chlap.down = true;
                /////////////////////////////////////////////////////////////
                chlap.fire = fire;
                /////////////////////////////////////////////////////////////
                if ( chlap.zije ) {
                    // Each move checks the two cells the player's leading edge would enter, one
                    // for each tile row or column the player overlaps. (chlap.x+ROZ-1)/ROZ-1 is the
                    // column to the left. For example chlap.x=24 gives column 1. Ground must be at
                    // least nev and the item code below nevec.
                    if ( chlap.left && pole[(chlap.x+(ROZ-1)) / ROZ - 1][chlap.vv] >= nev && pole[(chlap.x+(ROZ-1)) / ROZ - 1][(chlap.y+(ROZ-1)) / ROZ] >= nev && vec[(chlap.x+(ROZ-1)) / ROZ - 1][chlap.vv] < nevec && vec[(chlap.x+(ROZ-1)) / ROZ - 1][(chlap.y+(ROZ-1)) / ROZ] < nevec ) chlap.jdi((byte)0); //left
                    else if ( chlap.right && pole[chlap.nn+1][chlap.vv] >= nev && pole[chlap.nn+1][(chlap.y+(ROZ-1)) / ROZ] >= nev && vec[chlap.nn+1][chlap.vv] < nevec && vec[chlap.nn+1][(chlap.y+(ROZ-1)) / ROZ] < nevec ) chlap.jdi((byte)1); //right
                    else if ( chlap.up && pole[chlap.nn][(chlap.y+(ROZ-1)) / ROZ - 1] >= nev && pole[(chlap.x+(ROZ-1)) / ROZ][(chlap.y+(ROZ-1)) / ROZ - 1] >= nev && vec[chlap.nn][(chlap.y+(ROZ-1)) / ROZ - 1] < nevec && vec[(chlap.x+(ROZ-1)) / ROZ][(chlap.y+(ROZ-1)) / ROZ - 1] < nevec ) chlap.jdi((byte)2); //up
                    else if ( chlap.down && pole[chlap.nn][chlap.vv+1] >= nev && pole[(chlap.x+(ROZ-1)) / ROZ][chlap.vv+1] >= nev && vec[chlap.nn][chlap.vv+1] < nevec && vec[(chlap.x+(ROZ-1)) / ROZ][chlap.vv+1] < nevec ) chlap.jdi((byte)3); //down
                    else chlap.faze=0;
                } else {
                    // While dead, faze counts up to 5 and stops there; the restart check above
                    // waits for that 5.
                    chlap.faze++;
                    if ( chlap.faze > 5 ) chlap.faze=5;
                }
                /////////////////////////////////////////////////////////////
                //////////////////////////////////////////////////////////////////////////
                //scroll mapy za chlapem
                //////////////////////////////////////////////////////////////////////////
                if ( MaxGameX > MAX_X ) { //jen kdyz je mapa vetsi nez obrazovka
                    if ( chlap.x - scroll_x > 70 && scroll_x < ((MaxGameX*ROZ)-(ROZ*MAX_X)+4) ) { //vpravo
                        scroll_x+=2;
                    }
                    if ( chlap.x - scroll_x < 46 && scroll_x > 0 ) { //vlevo
                        scroll_x-=2;
                    }
                }
                // Same rule on the vertical axis, with a margin of 2 instead of 4 at the far end.
                if ( MaxGameY > MAX_Y ) { //jen kdyz je mapa vetsi nez obrazovka
                    if ( chlap.y - scroll_y > 70 && scroll_y < ((MaxGameY*ROZ)-(ROZ*MAX_Y)+2) ) { //dolu
                        scroll_y+=2;
                    }
                    if ( chlap.y - scroll_y < 46 && scroll_y > 0 ) { //nahoru
                        scroll_y-=2;
                    }
                }

                //////////////////////////////////////////////////////////////////////////
                //sebiram diamant nebo obdobne
                //////////////////////////////////////////////////////////////////////////
                if ( chlap.zije && vec[chlap.px][chlap.py] > 0 && vec[chlap.px][chlap.py] < EXIT_Z ) {
                    // Picking up a bottle lowers the count, clamped at 0; at 0, nevec is raised to
                    // EXIT_K, which opens the exit.
                    if ( ( vec[chlap.px][chlap.py] >= FLASKA_Z && vec[chlap.px][chlap.py] <= FLASKA_OB_K ) ) { jeste_diamantu--; if ( jeste_diamantu < 0 ) jeste_diamantu = 0; if ( jeste_diamantu == 0 )  nevec = EXIT_K; playWav("/flaska.wav", 1); }
                    /////////////////////////////////////////////////////////////////////////////////
                    if ( ( vec[chlap.px][chlap.py] >= VEC1_Z && vec[chlap.px][chlap.py] <= VEC1_K ) ) {
                        // Gravity flips, and every reservation is cleared, because reservations
                        // point one row in the old direction.
                        gravity=-1; //obrati gravitaci
                        for ( int i=0; i<MaxGameX; i++ ) {
                            for ( int ii=0; ii<MaxGameY; ii++ ) {
                                bude[i][ii]=false;
                            }
                        }
                        playWav("/vec.wav", 1);
                    }
                    /////////////////////////////////////////////////////////////////////////////////
                    if ( ( vec[chlap.px][chlap.py] >= VEC2_Z && vec[chlap.px][chlap.py] <= VEC2_K) ) {
                        for ( int i=0; i<MaxGameX; i++ ) {
                            for ( int ii=0; ii<MaxGameY; ii++ ) {
                                // Every bomb becomes KAMEN_Z or KAMEN_Z+1 at random and its cell
                                // is repainted.
                                if ( vec[i][ii] >= BOMBA_Z && vec[i][ii] <= BOMBA_K ) { vec[i][ii]=(byte) (KAMEN_Z+random(2));zem.kresli(buffer,i * ROZ, ii * ROZ, 3); kresli_vec(buffer,i * ROZ, ii * ROZ, vec[i][ii]); }
                            }
                        }
                        playWav("/vec.wav", 1);
                    }
                    /////////////////////////////////////////////////////////////////////////////////
                    if ( ( vec[chlap.px][chlap.py] >= VEC3_Z && vec[chlap.px][chlap.py] <= VEC3_K ) ) {
                        // Speed becomes 3, and the position is rounded down to a multiple of 3 so
                        // later 3-pixel steps stay on that grid; for example x=25 becomes 24.
                        chlap.rychlost=3; //pozici jeste zarovnat na nasobek 3
                        if ( chlap.x % 3 != 0 ) chlap.x -= chlap.x % 3;
                        if ( chlap.y % 3 != 0 ) chlap.y -= chlap.y % 3;
                        playWav("/vec.wav", 1);
                    }
                    /////////////////////////////////////////////////////////////////////////////////
                    if ( ( vec[chlap.px][chlap.py] >= VEC4_Z && vec[chlap.px][chlap.py] <= VEC4_K ) ) {
                        // Every live monster is removed and leaves a bottle at its centre cell,
                        // found with the same +6 offset pohyb_priserek uses; the count is then
                        // redone, since bottles were added.
                        for ( byte i=0; i<MAX_PRISEREK; i++ ) {
                            if ( priserka[i].je ) {
                                priserka[i].je = false;
                                ///////////////////////////////////////////////////////////////////////////////////////////////////
                                //misto priserky se objevi diamant
                                vec[(priserka[i].x+6) / ROZ][(priserka[i].y+6) / ROZ] = FLASKA_OB_Z;
                                kresli_vec(buffer,(priserka[i].x+6) / ROZ * ROZ,(priserka[i].y+6) / ROZ * ROZ,FLASKA_OB_Z);
                            }
                        }
                        nevec = EXIT_Z;
                        zjisti_pocet_diamantu();
                        if ( jeste_diamantu == 0 ) nevec = EXIT_K;
                        playWav("/vec.wav", 1);
                    }
                    /////////////////////////////////////////////////////////////////////////////////
                    vec[chlap.px][chlap.py] = 0; //cokoliv to bylo, smazat
                    zem.kresli(buffer,chlap.px * ROZ, chlap.py * ROZ, 3);
                }
                //////////////////////////////////////////////////////////////////////////
                //dosel jsi do exitu
                //////////////////////////////////////////////////////////////////////////
                if ( vec[chlap.px][chlap.py] >= EXIT_Z && vec[chlap.px][chlap.py] <= EXIT_K ) {
                    stav = 5;
                    if ( level==MAX_LEVEL ) stav = 9;
                }
                //////////////////////////////////////////////////////////////////////////
                //byl jsi zasazen
                //////////////////////////////////////////////////////////////////////////
                if ( chlap.zije && vec[chlap.px][chlap.py] >= KAMEN_Z && vec[chlap.px][chlap.py] <= VYBUCH_K ) {
                    chlap.zije = false;
                    chlap.faze = 0;
                    // Vibration depends on the save_array[3] setting.
                    if ( save_array[3] == 1 ) DeviceControl.startVibra(40, 200);
                    if ( chlap.zivot < 1 ) {
                        playMusic("/3.mid", 1);
                    } else {
                        playWav("/death.wav", 1);
                    }
                }
                //////////////////////////////////////////////////////////////////////////
                //dosel ti cas
                //////////////////////////////////////////////////////////////////////////
                if ( chlap.zije && ubehly_cas > 57 ) {
                    chlap.zije = false;
                    chlap.faze = 0;
                    if ( save_array[3] == 1 ) DeviceControl.startVibra(40, 200);
                    playMusic("/3.mid", 1);
                    splash = null;
                    splash = MinerMIDlet.createImage("/time.png");
                }
                
                //////////////////////////////////////////////////////////////////////////
                //obcas znovu spocitat diamanty
                //////////////////////////////////////////////////////////////////////////
                if ( cas % 120 == 0 ) {
                    nevec = EXIT_Z;
                    zjisti_pocet_diamantu();
                    if ( jeste_diamantu == 0 ) nevec = EXIT_K;
                }
                
            }
        }
    }

    /**
     * Turns the four orthogonal neighbours into explosions where the ground is 3, skipping exit
     * cells. A bomb neighbour is set to VYBUCH_Z before the recursive call, so it is no longer a
     * bomb when its own blast reaches back, which ends the chain.
     */
    private void vybuchni(int n, int v) { //vybuch zasahne vsechno okolo
        /////////////////////////////////////////////////////////////////////////////////
        if ( pole[n-1][v]==3 && ( vec[n-1][v] < EXIT_Z || vec[n-1][v] > EXIT_K ) ) { //krome exitu
            // For example, bombs at (5,5) and (6,5): (6,5) becomes VYBUCH_Z and explodes in turn;
            // its blast reaches (5,5), which was already set by the caller, so no recursion
            // follows.
            if ( vec[n-1][v] >= BOMBA_Z && vec[n-1][v] <= BOMBA_K ) { vec[n-1][v] = VYBUCH_Z; vybuchni(n-1,v); } //retezovy vybuch
            else vec[n-1][v] = VYBUCH_Z;
            zem.kresli(buffer,(n-1) * ROZ, v * ROZ, 3);
            // veci2 frame 20 is painted on each blasted cell; the board scan then runs the
            // explosion frames.
            veci2.kresli(buffer,(n-1) * ROZ, v * ROZ, 20);
        }
        /////////////////////////////////////////////////////////////////////////////////
        if ( pole[n+1][v]==3 && ( vec[n+1][v] < EXIT_Z || vec[n+1][v] > EXIT_K ) ) { //krome exitu
            if ( vec[n+1][v] >= BOMBA_Z && vec[n+1][v] <= BOMBA_K ) { vec[n+1][v] = VYBUCH_Z; vybuchni(n+1,v); } //retezovy vybuch
            else vec[n+1][v] = VYBUCH_Z;
            zem.kresli(buffer,(n+1) * ROZ, v * ROZ, 3);
            veci2.kresli(buffer,(n+1) * ROZ, v * ROZ, 20);
        }
        /////////////////////////////////////////////////////////////////////////////////
        if ( pole[n][v-1]==3 && ( vec[n][v-1] < EXIT_Z || vec[n][v-1] > EXIT_K ) ) { //krome exitu
            if ( vec[n][v-1] >= BOMBA_Z && vec[n][v-1] <= BOMBA_K ) { vec[n][v-1] = VYBUCH_Z; vybuchni(n,v-1); } //retezovy vybuch
            else vec[n][v-1] = VYBUCH_Z;
            zem.kresli(buffer,n * ROZ, (v-1) * ROZ, 3);
            veci2.kresli(buffer,n * ROZ, (v-1) * ROZ, 20);
        }
        /////////////////////////////////////////////////////////////////////////////////
        if ( pole[n][v+1]==3 && ( vec[n][v+1] < EXIT_Z || vec[n][v+1] > EXIT_K ) ) { //krome exitu
            if ( vec[n][v+1] >= BOMBA_Z && vec[n][v+1] <= BOMBA_K ) { vec[n][v+1] = VYBUCH_Z; vybuchni(n,v+1); } //retezovy vybuch
            else vec[n][v+1] = VYBUCH_Z;
            zem.kresli(buffer,n * ROZ, (v+1) * ROZ, 3);
            veci2.kresli(buffer,n * ROZ, (v+1) * ROZ, 20);
        }
    }

    /**
     * Moves each active object 3 pixels per tick; a landing is decided only when both coordinates
     * fall exactly on a tile.
     */
    public void pohyb_kamenu() {
        for ( byte i=0; i<MAX_KAMENU; i++ ) { //vsechny kameny
            if ( kamen[i].je ) { //obsazen
                switch ( kamen[i].smer ) { //0=doleva, 1=doprava, 2=nahoru, 3=padani
                    // Falling adds gravity three times, so objects fall 3 pixels up when gravity
                    // is -1.
                    case 3: kamen[i].y = (short)(kamen[i].y + gravity + gravity + gravity); break; //padani podle gravitace
                    case 1: kamen[i].x+=3; break;
                    case 2: kamen[i].y-=3; break;
                    case 0: kamen[i].x-=3; break;
                    default: break;
                }
                ////////////////////////////////////////////////////////////
                int px=kamen[i].x / ROZ;
                int py=kamen[i].y / ROZ;
                // Animated item codes keep cycling while their object moves, using the same ranges
                // as the board animations.
                if ( kamen[i].ktery >= 50 && kamen[i].ktery <= 54 ) {
                    kamen[i].ktery++;
                    if ( kamen[i].ktery > 54 ) kamen[i].ktery=50;
                }
                if ( kamen[i].ktery > 11 && kamen[i].ktery <= 18 ) {
                    kamen[i].ktery++;
                    if ( kamen[i].ktery > 18 ) kamen[i].ktery=11;
                }
                if ( kamen[i].ktery > 19 && kamen[i].ktery <= 26 ) {
                    kamen[i].ktery++;
                    if ( kamen[i].ktery > 26 ) kamen[i].ktery=19;
                }
                if ( kamen[i].ktery > 27 && kamen[i].ktery <= 34 ) {
                    kamen[i].ktery++;
                    if ( kamen[i].ktery > 34 ) kamen[i].ktery=27;
                }
                if ( kamen[i].ktery > 35 && kamen[i].ktery <= 42 ) {
                    kamen[i].ktery++;
                    if ( kamen[i].ktery > 42 ) kamen[i].ktery=35;
                }
                /////////////////////////////////////
                if ( kamen[i].x % ROZ == 0 && kamen[i].y % ROZ == 0 ) { //je presne na dlazdici

                    // Blocked below means a non-empty item up to BOMBA_K, ground other than 3, or
                    // a reserved cell. A bomb landing from a fall explodes; anything else,
                    // including an object that rolled sideways, is written back into vec.
                    if ( (vec[px][py + gravity] != 0 && vec[px][py + gravity] <= BOMBA_K) || pole[px][py + gravity] != 3 || bude[px][py+gravity] == true ) {
                       if ( kamen[i].smer == 3 && (kamen[i].ktery >= BOMBA_Z && kamen[i].ktery <= BOMBA_K) ) { //vybuch
                           vec[px][py] = VYBUCH_Z;
                           playWav("/vybuch.wav", 1);
                           vybuchni(px,py);
                       }
                       else vec[px][py] = kamen[i].ktery;
                       // Releases the reservation of the landing cell; the board loop's i and ii
                       // are not in scope here, so px and py are used.
                       bude[px][py]=false; //nemuzu pouzit i a ii z foru
                       kamen[i].je = false;
                       zem.kresli(buffer,kamen[i].x, kamen[i].y, 3);
                       kresli_vec(buffer,kamen[i].x, kamen[i].y, kamen[i].ktery);
                       //////////////////////////////////////////////////////////////////////////////////////////////////
                       //vybuch veci pod kamenem
                        if ( kamen[i].smer == 3 && (vec[px][py + gravity] >= BOMBA_Z && vec[px][py + gravity] <= BOMBA_K) ) { //vybuch
                            vec[px][py + gravity] = VYBUCH_Z;
                            playWav("/vybuch.wav", 1);
                            vybuchni(px,py + gravity);
                            kresli_vec(buffer,kamen[i].x, kamen[i].y + gravity * ROZ, vec[px][py + gravity]);
                        }
                       /////////////////////////////////////////////////////////////
                    } else {
                       // A free cell below turns any movement into falling, and the reservation
                       // moves one cell in the gravity direction.
                       kamen[i].smer = 3; //pada dal
                       bude[px][py]=false;
                       bude[px][py + gravity]=true;
                    }

                }

                //zasahne chlapa
                if ( chlap.zije && kamen[i].x - chlap.x < 6 && kamen[i].x - chlap.x > -6 && kamen[i].y - chlap.y < 6 && kamen[i].y - chlap.y > -6 ) {
                    chlap.zije = false;
                    chlap.faze = 0;
                    if ( save_array[3] == 1 ) DeviceControl.startVibra(40, 200);
                    if ( chlap.zivot < 1 ) {
                        playMusic("/3.mid", 1);
                    } else {
                        playWav("/death.wav", 1);
                    }
                }
                //zasahne priserku
                for ( byte ii=0; ii<MAX_PRISEREK; ii++ ) {
                    if ( priserka[ii].je && kamen[i].x - priserka[ii].x < 6 && kamen[i].x - priserka[ii].x > -6 && kamen[i].y - priserka[ii].y < 6 && kamen[i].y - priserka[ii].y > -6 ) {
                        priserka[ii].umira = true;
                    }
                }
            }
        }

    }

    //PRISERKA ANIMACE A POHYB
    public void pohyb_priserek() {
        // Moves and animates the monsters; a dying monster stops moving and is removed after its
        // dying frames, leaving bottles around it.
        for ( byte i=0; i<MAX_PRISEREK; i++ ) { //vsechny priserky
            if ( priserka[i].je ) { //obsazen
                /////////////////////////////////
                priserka[i].ktery++;
                if ( priserka[i].umira == false && priserka[i].ktery > 7 ) priserka[i].ktery=0;
                ////////////////////////////////////////////////////////////
                int px=priserka[i].x / ROZ;
                int py=priserka[i].y / ROZ;
                // Centre cell of the monster, found with a 6 pixel offset, used for what it stands
                // on and where its bottles go.
                int px6=(priserka[i].x+6) / ROZ;
                int py6=(priserka[i].y+6) / ROZ;
                //////////////////////////////////////////////////////
                //rozhodovani
                /////////////////////////////////////////////////////////
                if ( priserka[i].x % ROZ == 0 && priserka[i].y % ROZ == 0 ) { //je presne na dlazdici
                   if ( random(8)==0 ) priserka[i].smer = (byte) random(4);
                   boolean muze=true;
                   do {
                       muze=true;
                       switch ( priserka[i].smer ) { //0=doleva, 1=doprava, 2=nahoru, 3=dolu, 4=stoji
                            case 0: if ( pole[px - 1][py] >= 3 && vec[px - 1][py] <= 0 ) muze=true; else muze=false; break;
                            case 1: if ( pole[px + 1][py] >= 3 && vec[px + 1][py] <= 0 ) muze=true; else muze=false; break;
                            case 2: if ( pole[px][py - 1] >= 3 && vec[px][py - 1] <= 0 ) muze=true; else muze=false; break;
                            case 3: if ( pole[px][py + 1] >= 3 && vec[px][py + 1] <= 0 ) muze=true; else muze=false; break;
                            case 4: muze=false; break;
                            default: break;
                        }
                        if ( !muze ) {
                            priserka[i].smer = (byte) random(4);
                            //kdyz je zablokovana ze vsech stran, stoji
                            if ( (pole[px - 1][py] < 3 || vec[px - 1][py]>0) && (pole[px + 1][py] < 3 || vec[px + 1][py]>0) && (pole[px][py - 1] < 3 || vec[px][py - 1]>0) && (pole[px][py + 1] < 3 || vec[px][py + 1]>0) ) { muze=true; priserka[i].smer = 4; }
                        }
                   } while ( !muze );
                }

                //pohyb ve smeru
                if ( priserka[i].umira == false ) {
                    switch ( priserka[i].smer ) { //0=doleva, 1=doprava, 2=nahoru, 3=dolu
                        case 0: priserka[i].x-=2; break;
                        case 1: priserka[i].x+=2; break;
                        case 2: priserka[i].y-=2; break;
                        case 3: priserka[i].y+=2; break;
                        default: break;
                    }
                }
                //umre kdyz se na jejim miste objevi vec
                if ( vec[px6][py6] >= FLASKA_Z && vec[px6][py6] <= VYBUCH_K ) priserka[i].umira = true;

                //zasahne chlapa
                //////////////////////////////////////////////
                if ( priserka[i].umira == false && chlap.zije && priserka[i].x - chlap.x < 6 && priserka[i].x - chlap.x > -6 && priserka[i].y - chlap.y < 6 && priserka[i].y - chlap.y > -6 ) {
                    chlap.zije = false;
                    chlap.faze = 0;
                    if ( save_array[3] == 1 ) DeviceControl.startVibra(40, 200);
                    if ( chlap.zivot < 1 ) {
                        playMusic("/3.mid", 1);
                    } else {
                        playWav("/death.wav", 1);
                    }
                }
                ////////////////////////////////////////////////////////////////////////////////////////////////////////////
                if ( priserka[i].umira && priserka[i].ktery > 13 ) {
                    priserka[i].je = false;
                    for ( int ip=-1; ip<2; ip++ ) for ( int iip=-1; iip<2; iip++ ) if ( pole[px6 + ip][py6 + iip] == 3 && vec[px6 + ip][py6 + iip] < FLASKA_Z && bude[px6 + ip][py6 + iip]==false ) { vec[px6 + ip][py6 + iip] = FLASKA_OB_Z; zem.kresli(buffer,(px6 + ip) * ROZ, (py6 + iip) * ROZ, 3); kresli_vec(buffer,(px6 + ip) * ROZ, (py6 + iip) * ROZ, vec[px6 + ip][py6 + iip]); } //okolo se objevi diamanty
                    nevec = EXIT_Z;
                    zjisti_pocet_diamantu();
                    if ( jeste_diamantu == 0 ) nevec = EXIT_K;
                }
                //////////////////////////////////////////////////////////////////////////////////
                ///////////////////////////////////////////////////////////////////////////////////
            }
        }
    }

    /**
     * Draws to buffer with board pixel coordinates and to the screen with scrolled coordinates
     * shifted down 11; FAZE_VECI turns the item code into a frame of the chosen image.
     */
    public void kresli_vec(Graphics g,int n,int v,int k) {
        // Codes 11..42 come from veci and all others from veci2. k must be a valid index into
        // FAZE_VECI.
        if ( k >= VEC1_Z && k <= VEC4_K ) veci.kresli(g, n, v, FAZE_VECI[k]);
        else veci2.kresli(g, n, v, FAZE_VECI[k]);
    }

    /**
     * Outside the help screen the highlight image and its position follow the row: row 0 draws
     * vyber1 at (10,60), and row 3 draws vyber4 at (13,102).
     */
    public void kresli0(Graphics g) { //odkresli hlavni menu
        g.drawImage(splash, 0, 0, 0);
        if ( je_help == false ) { //vyber v menu jen kdyz neni help
            if ( vyber_menu == 0 )       g.drawImage(vyber1, 10, 60, 0);
            else if ( vyber_menu == 1 )  g.drawImage(vyber2,  3, 74, 0);
            else if ( vyber_menu == 2 )  g.drawImage(vyber3,  2, 88, 0);
            else /* vyber_menu == 3 */ g.drawImage(vyber4, 13, 102, 0);
        }
    }

    /**
     * The four vyber images are drawn as a 2 by 2 choice from the highlighted row and each flag;
     * for example row 0 with music on and vibration off draws vyber2 at (77,44) and vyber3 at
     * (85,59).
     */
    public void kresli_set(Graphics g) { //odkresli nastaveni
        g.drawImage(splash, 0, 0, 0);

        if ( vyber_menu == 0 ) {

            if ( save_array[2] == 0 )   g.drawImage(vyber4, 77, 44, 0);
            else                        g.drawImage(vyber2, 77, 44, 0);

            if ( save_array[3] == 0 )   g.drawImage(vyber3, 85, 59, 0);
            else                        g.drawImage(vyber1, 85, 59, 0);

        } else if ( vyber_menu == 1 ) {

            if ( save_array[2] == 0 )   g.drawImage(vyber3, 77, 44, 0);
            else                        g.drawImage(vyber1, 77, 44, 0);

            if ( save_array[3] == 0 )   g.drawImage(vyber4, 85, 59, 0);
            else                        g.drawImage(vyber2, 85, 59, 0);

        }
    }

    public void kresli_end(Graphics g) { //odkresli obrazek
        g.drawImage(splash, 0, 0, 0);
    }

    /**
     * Everything in the play area is shifted down 11 pixels, and the panel is drawn over the top
     * afterwards.
     */
    public void kresli3(Graphics g) { //kresli hru
        g.drawImage(obr, -scroll_x, -scroll_y + 11, 0);
        ////////////////////////////////////////////////////////////////////////////

        for ( byte i=0; i<MAX_KAMENU; i++ ) { //vsechny kameny
            if ( kamen[i].je ) {
                kresli_vec(g,kamen[i].x - scroll_x, kamen[i].y - scroll_y + 11, kamen[i].ktery);
            }
        }
        //////////////////////////////////////////////////////////////////////////
        for ( byte i=0; i<MAX_PRISEREK; i++ ) { //vsechny priserky
            if ( priserka[i].je ) {
                // Alive frames 0..7 give ppom 0..3, shown as 0,1,2,1 so the walk goes back and
                // forth; dying frames 8..13 give ppom 4..6, drawn as frames 3..5.
                int ppom = priserka[i].ktery / 2;
                if ( ppom < 3 ) prisera.kresli(g,priserka[i].x - scroll_x, priserka[i].y - scroll_y + 11, ppom);
                else if ( ppom == 3 ) prisera.kresli(g,priserka[i].x - scroll_x, priserka[i].y - scroll_y + 11, 1);
                else prisera.kresli(g,priserka[i].x - scroll_x, priserka[i].y - scroll_y + 11, ppom-1);
            }
        }
        //////////////////////////////////////////////////////////////////////////
        chlap.kresli(g,chlap.x - scroll_x, chlap.y - scroll_y + 11);
        ////////////////////////////////////////////////////////////////////////////
        g.drawImage(panel, 0, 0, 0);
        // The time bar shrinks from the right by ubehly_cas pixels but keeps its last column. With
        // ubehly_cas=10, the first clip shows x 66..114. The second clip then shows one pixel at x=114,
        // taken from bar column 58 because the image is drawn at 56.
        g.setClip(66,2,59-ubehly_cas,6);
        g.drawImage(bar, 66,2, 0);
        g.setClip(125-ubehly_cas-1,2,1,6);
        g.drawImage(bar, 66-ubehly_cas,2, 0);
        // Resets the clip to the full screen so the text and overlays below are not cut to the
        // bar.
        g.setClip(0,0,WIDTH,HEIGHT);
        ////////////////////////////////////////////////////////////////////////////
        font.pis(33, 2, jeste_diamantu, g, true);
        font.pis(15, 2, chlap.zivot, g, false);
        ///////////////////////////////////////////////////////////////////////////
        if ( cas_level < 46) {
                font.pis_level(-44+cas_level, 119, level,g);
        } else if ( cas_level >= 46 && cas_level < 100 ) {
            font.pis_level(2, 119,level,g);
        } else if ( cas_level >= 100 && cas_level < 110 ) {
            font.pis_level(2, 119+(cas_level-100),level,g);
        }
        ///////////////////////////////////////////////////////////////////////////
        if ( chlap.zije == false && ( ubehly_cas > 57 || chlap.zivot < 1 ) ) {
            g.drawImage(splash, 37, 60, 0);
        }
        ///////////////////////////////////////////////////////////////////////////
        if ( pauza ) {
            g.drawImage(splash, 45, 60, 0);
        }
        //////////////////////////////////////////////////////////////////////////
        if ( cas < 30 ) {
            g.drawImage(splash, 49, 60, 0);
        }
        
    }
    
    /**
     * Covers 128 by 128 pixels with a 16 by 16 grid of black squares on an 8-pixel pitch, each
     * fejd pixels wide at the cell's top-left; fejd grows by one per call and true is returned at
     * 9, so from 4 it takes five calls.
     */
    public boolean fadeOut(Graphics g) {
        g.setColor(0,0,0);
        for ( short i=0; i<16; i++ ) {
            for ( short ii=0; ii<16; ii++ ) {
                g.fillRect(i * 8, ii * 8, fejd,fejd);
            }
        }
        if ( fejd < 9 ) fejd++;
        if ( fejd == 9 ) return true;
        else return false;
    }

    /**
     * The squares sit at the bottom-right of each 8-pixel cell and shrink by one per call; from 9
     * the first call covers everything, and true is returned once fejd reaches -1.
     */
    public boolean fadeIn(Graphics g) {
        g.setColor(0,0,0);
        for ( short i=0; i<16; i++ ) {
            for ( short ii=0; ii<16; ii++ ) {
                g.fillRect(i * 8 + 8 - fejd, ii * 8 + 8 - fejd, fejd,fejd);
            }
        }
        if ( fejd > -1 ) fejd--;
        if ( fejd == -1 ) return true;
        else return false;
    }

 /**
  * Reads the level file: one width byte, one height byte, width times height ground bytes with x
  * in the outer loop, the same for items, then the player's tile x and y. Width and height must
  * not exceed MAX_FULL_X and MAX_FULL_Y.
  */
 private void nacti(InputStream s) {
        try {
            jeste_diamantu = 0;
            MaxGameX = (byte) s.read();
            MaxGameY = (byte) s.read();
            for ( int i=0; i<MaxGameX; i++ ) {
                for ( int ii=0; ii<MaxGameY; ii++ ) {
                    pole[i][ii] = (byte) s.read();
                }
            }
            ////////////////////////////////////////////////////////////////////////////////
            for ( int i=0; i<MaxGameX; i++ ) {
                for ( int ii=0; ii<MaxGameY; ii++ ) {
                    vec[i][ii] = (byte) s.read();
                    // Only the exact FLASKA_Z code is counted here, while zjisti_pocet_diamantu
                    // counts the whole bottle range.
                    if ( vec[i][ii] == FLASKA_Z  ) jeste_diamantu++;
                    // Item code 100 marks a monster start: the cell becomes empty and a monster is
                    // placed at that tile's pixel position.
                    if ( vec[i][ii] == 100 ) { //100 = misto priserky
                        vec[i][ii] = 0;
                        gen_priserka((short) (i * ROZ), (short) (ii * ROZ), (byte) 0);
                    }
                }
            }
            ////////////////////////////////////////////////////////////////////////////////////////
            chlap.x = (short) (s.read() * ROZ);
            chlap.y = (short) (s.read() * ROZ);
            chlap.smer = 3;
            chlap.zije = true;
            ////////////////////////////////////////////////
            //nastav zacatecni scroll
            if ( MaxGameX == MAX_X ) scroll_x=2;
            if ( MaxGameY == MAX_Y ) scroll_y=2;
            if ( MaxGameX > MAX_X ) {
                if ( chlap.x - scroll_x > 70 && scroll_x < ((MaxGameX*ROZ)-(ROZ*MAX_X)+4) ) { //vpravo
                    scroll_x+=2;
                }
                if ( chlap.x - scroll_x < 46 && scroll_x > 0 ) { //vlevo
                    scroll_x-=2;
                }
            }
            if ( MaxGameY > MAX_Y ) {
                if ( chlap.y - scroll_y > 70 && scroll_y < ((MaxGameY*ROZ)-(ROZ*MAX_Y)+2) ) { //dolu
                    scroll_y+=2;
                }
                if ( chlap.y - scroll_y < 46 && scroll_y > 0 ) { //nahoru
                    scroll_y-=2;
                }
            }
            // Repeats the 2-pixel scroll step 60 times, up to 120 pixels, so the view starts near
            // the player instead of scrolling there after the level begins.
            for ( int i=0; i<60; i++ ) { //dorolovat scroll k pozici chlapa
                if ( MaxGameX > MAX_X ) {
                    if ( chlap.x - scroll_x > 70 && scroll_x < ((MaxGameX*ROZ)-(ROZ*MAX_X)+4) ) { //vpravo
                        scroll_x+=2;
                    }
                    if ( chlap.x - scroll_x < 46 && scroll_x > 0 ) { //vlevo
                        scroll_x-=2;
                    }
                }
                if ( MaxGameY > MAX_Y ) {
                    if ( chlap.y - scroll_y > 70 && scroll_y < ((MaxGameY*ROZ)-(ROZ*MAX_Y)+2) ) { //dolu
                        scroll_y+=2;
                    }
                    if ( chlap.y - scroll_y < 46 && scroll_y > 0 ) { //nahoru
                        scroll_y-=2;
                    }
                }
            }
            /////////////////////////////////////////////////////////////////////////////
 
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the file named from the level number, for example level 3 reads "/3.bec", then paints
     * the whole board into obr. If the file is missing, pole and vec keep their old contents and
     * are painted as they are.
     */
    public void nacti_level() {
        /////////////////////////////////////////////////////////////////////////////
        InputStream s = null;
        try {
                s = this.getClass().getResourceAsStream("/" + level + ".bec");
                if (s != null)     {     
                        // An IOException from nacti is caught inside it; one from close is ignored
                        // below.
                        this.nacti(s);
                        s.close();
                } else {
                        System.out.println("Could not find the game board for level " + level);
                }
        } catch (IOException e) {
        } 
        /////////////////////////////////////////////////////////////////////////////
        for ( byte i=0; i<MaxGameX; i++ ) {
            for ( byte ii=0; ii<MaxGameY; ii++ ) {
                // Ground is drawn with its own code as the frame, items above 1 through
                // kresli_vec, and item code 1 as ground frame 4 instead of an item.
                zem.kresli(buffer,i * ROZ, ii * ROZ, pole[i][ii]);
                if ( vec[i][ii] > 1 ) kresli_vec(buffer,i * ROZ, ii * ROZ, vec[i][ii]);
                if ( vec[i][ii] == 1 )  zem.kresli(buffer,i * ROZ, ii * ROZ, 4);
            }
        }
    }


}
