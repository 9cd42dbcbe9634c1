/*
 * Runs the game on a full-screen canvas: a dedicated thread calls tick to advance timers, repaints
 * and waits for paint to finish, then sleeps out the rest of the 80 ms frame. paint is also the
 * state machine, switching on hra.stav: negative states cover settings, continue and title, 3 to 9
 * the levels, 10 to 13 the ending and 99 exit, most screens going through a one-frame loading
 * state, a fade-in, an interactive state and a fade-out. Key events only set or clear flags on
 * hra, which the interactive states read during paint.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class MinerCanvas extends FullCanvas implements Runnable, Const
{
    private MinerMIDlet midlet;
    private Display display;
    /**
     * run keeps looping only while this field still names its own thread, so stop ends the loop at
     * the next check and a second start leaves the older thread to exit.
     */
    private volatile Thread animationThread = null;
    private Hra hra;
    
    /**
     * Offsets that centre the WIDTH by HEIGHT area, e.g. a 176x208 screen gives dx=24, dy=40.
     */
    short dx, dy;
    short width, height;
    
    public MinerCanvas(MinerMIDlet midlet, Display display)
    {
        this.midlet = midlet;
        this.display = display;
        
        hra = new Hra();
        
        width = (short)getWidth();
        height = (short)getHeight();
        dx = (short)((getWidth() - WIDTH) / 2);
        dy = (short)((getHeight() - HEIGHT) / 2);
        
        // Level 1 with three lives is loaded up front, and stav -2 makes the first paint load the
        // title image and start the music.
        hra.level = 1;
        hra.chlap.zivot = 3;
        hra.init();
        hra.nacti_level();
        
        hra.stav = -2;
    }
    
    public synchronized void start()
    {
        animationThread = new Thread(this);
        animationThread.start();
    }
    
    public synchronized void stop()
    {
        animationThread = null;
    }
    
    public void run()
    {
        Thread currentThread = Thread.currentThread();
        
        try
        {
            while (currentThread == animationThread)
            {
                long startTime = System.currentTimeMillis();
                tick();
                // serviceRepaints blocks until paint returns, so the state step in paint runs once
                // per tick and its time counts toward timeTaken.
                repaint(0, 0, width, height);
                serviceRepaints();
                long timeTaken = System.currentTimeMillis() - startTime;
                // A 30 ms frame waits 50 ms; wait on this releases the monitor, so start and stop
                // can run meanwhile, but stop does not notify, so the loop ends only after the
                // wait runs out.
                if (timeTaken < MILLIS_PER_TICK)
                {
                    synchronized (this)
                    {
                        wait(MILLIS_PER_TICK - timeTaken);
                    }
                }
                else
                {
                    // Over budget, the next frame starts at once without sleeping.
                    Thread.yield();
                }
            }
        }
        catch (InterruptedException e) { }
    }
    
    private void tick()
    {
        // cas counts only while the player lives and the game is unpaused, or on the title screen,
        // and stops at 2320. ubehly_cas=cas/40 then rises every 40 frames, reaching 58 at most.
        if (hra.cas < 2320 && (hra.chlap.zije && (hra.pauza == false) || hra.stav == 0))
            hra.cas++;
        hra.ubehly_cas = hra.cas / 40;
        // cas_level counts every tick even when paused or dead, capped at 3000, about 240 s at the
        // nominal tick.
        if (hra.cas_level < 3000)
            hra.cas_level++;        
    }
    
    public void keyPressed(int keyCode)
    {
        // Each direction accepts both the device's negative arrow code and its digit key ('4',
        // '6', '2', '8', '5' for fire); other codes are ignored. Flags stay set until the matching
        // release, so held keys keep acting.
        switch (keyCode)
        {
            case -3:
            case 52:    // doleva
                hra.left = true;
                break;
            case -4:
            case 54:    // doprava
                hra.right = true;
                break;
            case -1:
            case 50:    // nahoru
                hra.up = true;
                break;
            case -2:
            case 56:    // dolu
                hra.down = true;
                break;
            case 53:    //  fire
                hra.fire = true;
                break;
            case -6:    //  leve menu
                hra.menu1 = true;
                break;
            case -7:    //  prave menu
                hra.menu2 = true;
                break;
            case 35:    // "#"
                hra.krizek = true;
                break;    
            case 42:    // "*"
                hra.hvezdicka = true;
                break;        
        }
        return;
    }
    public void keyReleased(int keyCode)
    {
        // A release clears the flag for either key of a pair, so releasing '4' while the arrow is
        // still held stops leftward movement too.
        switch (keyCode)
        {
            case -3:
            case 52:    // doleva
                hra.left = false;
                break;
            case -4:
            case 54:    // doprava
                hra.right = false;
                break;
            case -1:
            case 50:    // nahoru
                hra.up = false;
                break;
            case -2:
            case 56:    // dolu
                hra.down = false;
                break;
            case 53:    //  fire
                hra.fire = false;
                break;
            case -6:    //  leve menu
                hra.menu1 = false;
                break;
            case -7:    //  prave menu
                hra.menu2 = false;
                break;
            case 35:    // "#"
                hra.krizek = false;
                break;    
            case 42:    // "*"
                hra.hvezdicka = false;
                break;        
        }
    }
    
    public void paint(Graphics g)
    {
        // Drawing in all states below uses coordinates within the centred WIDTH by HEIGHT area.
        if (dx > 0 || dy > 0)
        {
            g.setClip(dx, dy, WIDTH, HEIGHT);
            g.translate(dx, dy);
        }
        
        switch (hra.stav)
        {
            // settings
            case -11:
                hra.kresli0(g);
                if (hra.fadeOut(g)) hra.stav = -10;
                break;
            case -10:
                // The settings screen reuses the splash and vyber fields of the title; each field
                // is nulled before its image loads, dropping the old image from that field first.
                hra.vyber_menu = 0;
                hra.splash = null;
                hra.splash = MinerMIDlet.createImage("/settings.png");
                hra.vyber1 = null;
                hra.vyber1 = MinerMIDlet.createImage("/jo.png");
                hra.vyber2 = null;
                hra.vyber2 = MinerMIDlet.createImage("/jo2.png");
                hra.vyber3 = null;
                hra.vyber3 = MinerMIDlet.createImage("/ne.png");
                hra.vyber4 = null;
                hra.vyber4 = MinerMIDlet.createImage("/ne2.png");
                
                hra.stav = -9;
                break;
            case -9:
                hra.kresli_set(g);
                if (hra.fadeIn(g)) hra.stav = -8;
                break;
            case -8:
                hra.kresli_set(g);
                hra.klavesy_set();
                break;
            case -7:
                hra.kresli_set(g);
                if (hra.fadeOut(g)) hra.stav = -6;
                break;
            case -6:
                // Back from settings the title images reload and state -1 fades in directly,
                // skipping -2, so cas is not reset and the music is not restarted.
                hra.vyber_menu = 1;
                hra.splash = null;
                hra.splash = MinerMIDlet.createImage("/splash.png");
                hra.vyber1 = null;
                hra.vyber1 = MinerMIDlet.createImage("/vyber1.png");
                hra.vyber2 = null;
                hra.vyber2 = MinerMIDlet.createImage("/vyber2.png");
                hra.vyber3 = null;
                hra.vyber3 = MinerMIDlet.createImage("/vyber3.png");
                hra.vyber4 = null;
                hra.vyber4 = MinerMIDlet.createImage("/vyber4.png");
                
                hra.stav = -1;
                break;
            // continue -4
            case -5:
                hra.kresli0(g);
                if (hra.fadeOut(g)) hra.stav = -4;
                break;
            case -4:
                hra.splash = null;
                hra.splash = MinerMIDlet.createImage("/over.png");
                // Continue restores the level and lives that state 6 stored in save_array, then
                // enters the level like a new game.
                hra.level = hra.save_array[0];
                hra.chlap.zivot = hra.save_array[1];
                hra.init();
                hra.nacti_level();
                hra.stav = 3;
                hra.stopMusic();
                break;
            // title -2
            case -3:
                hra.kresli3(g);
                if (hra.fadeOut(g)) hra.stav = -2;
                break;
            case -2:
                // Entering the title drops the game's buffer and obr images, resets cas for the
                // title timing and starts the first tune.
                hra.buffer = null;
                hra.obr = null;
                hra.splash = null;
                hra.splash = MinerMIDlet.createImage("/splash.png");
                hra.stav = -1;
                hra.cas = 0;
                hra.playMusic("/1.mid", -1);
                break;
            // title -1
            case -1:
                hra.kresli0(g);
                if (hra.fadeIn(g)) hra.stav = 0;
                break;
            case 0:
                hra.klavesy0();
                hra.kresli0(g);
                break;
            case 1:
                hra.kresli0(g);
                if (hra.fadeOut(g)) hra.stav = 2;
                break;
            case 2:
                // New game: level 1 with three lives; music stops before the level fades in.
                hra.level = 1;
                hra.chlap.zivot = 3;
                hra.init();
                hra.nacti_level();
                hra.stav = 3;
                hra.stopMusic();
                break;
            // game 3
            case 3:
                hra.kresli3(g);
                if (hra.fadeIn(g)) hra.stav = 4;
                break;
            case 4:
                // Cell fields are recomputed from chlap's current x and y at the start of each
                // game frame, before the stone, key and monster steps and the drawing.
                hra.chlap.gen_pom();
                hra.pohyb_kamenu();
                hra.klavesy3();
                hra.pohyb_priserek();
                hra.kresli3(g);
                break;
            case 5:
                hra.kresli3(g);
                if (hra.fadeOut(g)) hra.stav = 6;
                break;
            case 6:
                // After level 21 the counter stays at MAX_LEVEL, so the last level reloads; the
                // next level and current lives are then stored through uloz_nastaveni for state -4
                // to read back.
                if (hra.level < MAX_LEVEL)
                    hra.level++;
                hra.save_array[0] = hra.level;
                hra.save_array[1] = hra.chlap.zivot;
                hra.uloz_nastaveni();
                hra.init();
                hra.nacti_level();
                hra.stav = 3;
                break;
            case 7:
                hra.kresli3(g);
                if (hra.fadeOut(g)) hra.stav = 8;
                break;
            case 8:
                // Lives drop by one but never below 0, and the same level reloads.
                if (hra.chlap.zivot > 0)
                    hra.chlap.zivot--;
                hra.init();
                hra.nacti_level();
                hra.stav = 3;
                break;
            case 9:
                hra.kresli3(g);
                if (hra.fadeOut(g)) hra.stav = 10;
                break;
            // end 11
            case 10:
                // The ending drops the game images, loads end.png and plays the second tune; state
                // 13 then fades back to the title at -2.
                hra.buffer = null;
                hra.obr = null;
                hra.splash = null;
                hra.splash = MinerMIDlet.createImage("/end.png");
                hra.stav = 11;
                hra.playMusic("/2.mid", -1);
                break;
            case 11:
                hra.kresli_end(g);
                if (hra.fadeIn(g)) hra.stav = 12;
                break;
            case 12:
                hra.kresli_end(g);
                hra.klavesy_end();
                break;
            case 13:
                hra.kresli_end(g);
                if (hra.fadeOut(g)) hra.stav = -2;
                break;
            case 99:    // konec hry
                hra.stopMusic();
                // Music stops before the midlet is asked to exit.
                midlet.exitRequested();
                break;
        }
        
        // zacerneni okraju kolem hraci plochy na vetsim displeji
        if (dx > 0 || dy > 0)
        {
            // Undo the translation and widen the clip to the whole screen; the clip also cuts off
            // the oversized rectangle widths below.
            g.translate(-dx, -dy);
            g.setClip(0, 0, width, height);
            g.setColor(0, 0, 0);
            // Left strip, right strip, top band and bottom band; on 176x208 the right strip starts
            // at x=152 and the bottom band at y=168.
            g.fillRect(0, 0, dx, height);
            g.fillRect(width - dx, 0, width, height);
            g.fillRect(dx, 0, width - dx, dy);
            g.fillRect(dx, height - dy, width - dx, height);
        }
    }
}
