/*
 * Runs a tile-map game driven by compiled script resources, with all state in static fields shared
 * by every method. R initialises that state, shows menu, then loops on the mode in dia: 0 draws
 * the visible map tiles and runs nearby objects' scripts, 2 steps dialog rows over lines that
 * dialog laid out in scm, and 3 runs one script in screen coordinates. compileobj fills the
 * strings sl, the image cache and the opcode table isc from a .hex resource, and openmap adds the
 * .nsr tile grids a and b. runobje interprets rows, evaluating text expressions through vv and
 * basic. naekran shows each frame and paces it.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public class M extends GameCanvas implements Runnable {
    /**
     * Supplies the numbers of the '#' operator in basic, which keeps them non-negative by masking
     * off the sign bit.
     */
    public static Random RNG;
    /**
     * Image that paint copies to the canvas; when rsr is 0 its width and height become the play
     * area.
     */
    public static Image I;
    /**
     * Canvas instance that the static methods call repaint and serviceRepaints on to show a frame.
     */
    public static M T;
    /**
     * Graphics used by every drawing call here; reg sets its clip back to the play area after each
     * region it draws.
     */
    public static Graphics G;
    /**
     * Both take the code in keyPressed; KC keeps it, while KP drops to 0 on release, so mode 0
     * tests KP against KEY_NUM0 to see a key that is still held.
     */
    public static int KC;
    public static int KP;
    /**
     * IC[0] serves as the loop counter R uses while it fills its arrays.
     */
    public static int[] IC;
    // isc[0] holds the opcode of every script line, isc[1..7] its operands
    public static int[][] isc;
    /**
     * Character code the expression parser is looking at, loaded by get; past the end of sour it
     * reads as ')' (41), which ends every pending basic call.
     */
    public static int ch;
    public static String abc;
    /**
     * Tile grids of the map, indexed [x][y]: a holds tile numbers and b tile kinds, where kind 1
     * is what opcode 39 pushes out of, 2 is drawn over the objects, and 4 and 5 animate.
     */
    public static int[][] a;
    public static int[][] b;
    /**
     * Frame counter that R cycles through 0..15; kind-4 tiles shift one sheet column every 8
     * frames (an/8) and kind-5 tiles every 4 (an/4).
     */
    public static int an;
    /**
     * Position in sour of the next character get reads.
     */
    public static int ind;
    /**
     * Row of isc being run or shown; compileobj also sets it to the current row so showmessage can
     * draw progress.
     */
    public static int ii;
    /**
     * Set to 1 to end the row loop of mode 2 for this frame.
     */
    public static int exc;
    public static int cp;
    /**
     * count, cper and teki form the loop stack of opcodes 18 and 19, indexed by the depth nf from
     * 1: the end value, the letter code of the loop variable, and the row of the opening opcode
     * 18. With 9 slots, at most 8 loops can nest.
     */
    public static int[] count;
    public static int[] cper;
    public static int dt;
    public static int cx;
    public static int cy;
    /**
     * Engine mode that R's loop switches on; it acts only on 0 (map play), 2 (dialog) and 3 (a
     * script in screen coordinates). dialog holds 1 while it lays out text, and R sets 9 before
     * the first menu so that menu hides its last entry.
     */
    public static int dia;
    /**
     * Delay setting 0..20 from options; when nonzero, naekran sleeps dl*5 ms per frame instead of
     * pacing to 33 ms.
     */
    public static int dl;
    public static int ei;
    /**
     * Ends the menu and options loops when set to 1; loadgame also sets it after opening a saved
     * map.
     */
    public static int ex;
    public static int fps;
    /**
     * Total that showmessage splits into 20 bar steps; compileobj takes it from the first line of
     * the .hex resource.
     */
    public static int gauge;
    public static int fr;
    /**
     * Play-area height in pixels, with wid as its width; openres sets both, and they also sit in
     * invi[0] and invi[1] under the names WID and HEI.
     */
    public static int hei;
    public static int h;
    /**
     * Object whose script mode 3 runs; runobje's parameter of the same name hides it, so inside
     * runobje the field is written as M.gi.
     */
    public static int gi;
    public static int i;
    public static int ik;
    public static String[] imgname;
    /**
     * Image cache of 64 slots: imgname holds the resource name ("" when free), imgdata the image,
     * and imgmil the last-use time in ms, or -9, which makes getim load the image from its
     * resource again.
     */
    public static int[] imgmil;
    public static Image[] imgdata;
    public static int imc;
    /**
     * Next slot climg inspects; it looks at one slot per call.
     */
    public static int imi;
    public static int imname;
    public static int ip;
    // script variables 'C'..'Z'
    public static int[] invi;
    /**
     * Names beside invi; slots 0 and 1 are set to WID and HEI holding the play-area size, which
     * scripts read as C and D because invi is indexed by letter minus 67.
     */
    public static String[] invs;
    public static int invv;
    /**
     * String table of the loaded script, filled from index 1 on; operands refer to an entry by its
     * index or, as an expression, by 64000 plus its index.
     */
    public static String[] sl;
    /**
     * When 1, the variable or grid cell basic reads next is recorded as the assignment target;
     * basic clears it before parsing the right-hand side.
     */
    public static int prisv;
    public static int ope;
    /**
     * Kind of the last operand basic read, which '=' uses to choose the store: 0 a lower-case
     * variable, 1 the ma grid, 2 grid a, 3 grid b, 4 an upper-case variable, 5 an object field.
     */
    public static int msv;
    public static int iy;
    /**
     * Touch code from refkeys: 1, 3, 7 or 9 for the corner cells, 99 for the direction and centre
     * cells, 100 for the menu strip, 0 after release; R's loop ends when it is 999.
     */
    public static int keyp;
    /**
     * Nonzero blocks refkeys from reading a new touch until the pointer is released; code sets it
     * to -1 after acting on a touch, so a held touch acts only once.
     */
    public static int keyh;
    /**
     * Direction and enter flags, -1 while refkeys sees that cell touched and 0 otherwise; key maps
     * script codes 11 to 15 onto them.
     */
    public static int keup;
    public static int kedown;
    public static int j;
    public static int keleft;
    public static int keenter;
    public static int keright;
    public static int kp;
    public static int kn;
    /**
     * 33x33 scratch grid for scripts, read and written as [x,y] in expressions and filled from
     * text rows by opcode 15.
     */
    public static int[][] ma;
    public static int kst;
    public static int kur;
    /**
     * Number of the loaded map; its .nsr tile file and its .hex script resource are both named
     * after it.
     */
    public static int mapname;
    public static int maph;
    public static int mapw;
    /**
     * Depth of the loop stack in count, cper and teki; 0 when no loop is open.
     */
    public static int nf;
    public static String musica;
    public static String mus;
    public static int objcount;
    public static Image blank;
    /**
     * Start row in isc of each object's script. An object's fields sit in isc[2] at obji[n] plus 1
     * to 4, which stalk and R use as the box x, y, width and height.
     */
    public static int[] obji;
    /**
     * Per-object mode from the .hex object list, which decides when R runs the object relative to
     * the followed object p1i.
     */
    public static int[] objd;
    public static int oi;
    public static int oby;
    public static int obn;
    public static int oh;
    public static int op;
    /**
     * Object the camera follows in mode 0; opcode 38 in runobje sets it.
     */
    public static int p1i;
    public static int ox;
    public static int ow;
    public static int oy;
    public static int p1d;
    public static int p1;
    /**
     * For each lower-case variable, the row of the opcode 20 that last declared it, where opcodes
     * 21 and 22 find its stored value.
     */
    public static int[] posit;
    public static int ply;
    public static int p2;
    /**
     * When 1, compileobj also reads the object list after the script rows; openmap sets it and
     * runobj clears it.
     */
    public static int scripthex;
    /**
     * Interpreter state: runobje keeps going while it is 1, opcode 666 sets 0, and mode-changing
     * opcodes set 2 to leave early; refkeys picks its touch grid by whether it is 1.
     */
    public static int run;
    public static RecordStore rs;
    public static int px;
    public static int py;
    public static InputStream res;
    /**
     * Play-area preset 0..8 chosen in options; 0 takes the size of image I, and the others are
     * fixed sizes set in openres.
     */
    public static int rsr;
    /**
     * Lines that dialog laid out: text lines, '^' opening a choice, '# n' closing it with its
     * target row, and " " for unused lines.
     */
    public static String[] scm;
    /**
     * Tile edge in pixels, the first byte of the .nsr file; R starts it at 30 so openres can
     * divide by it before any map is loaded.
     */
    public static int siz;
    public static int si;
    /**
     * First scm line shown in the dialog box; kur is the cursor line.
     */
    public static int scroll;
    /**
     * Letter code of the last lower-case assignment target, which opcode 18 stores as its loop
     * variable.
     */
    public static int tper;
    // script variables 'a'..'z'
    public static int[] table;
    public static String sour;
    public static int sm;
    /**
     * Object last run through opcode 50 in this frame; runobje skips an object equal to it, and
     * mode 0 resets it to 999 each frame.
     */
    public static int so;
    /**
     * Time stamp of the last frame, from which naekran measures its 33 ms pacing; 0 makes the next
     * call only stamp it.
     */
    public static int time;
    public static int[] teki;
    public static int tm;
    /**
     * xm and ym hold the last index pair read by [ ] or @; xm1 and ym1 copy it while prisv is 1,
     * so '=' still has its target after the right side has overwritten xm and ym.
     */
    public static int xm;
    /**
     * Set to 1 by naekran when a frame took 33 ms or more; until the next naekran call the
     * interpreters skip their drawing opcodes.
     */
    public static int wait;
    public static int w;
    public static int wid;
    public static int x1;
    public static int x2;
    public static int ym;
    public static int xm1;
    /**
     * Camera: things are drawn at world position minus xx,yy plus cx,cy; all four are zero for
     * screen-space drawing.
     */
    public static int xx;
    public static int y1;
    public static int y2;
    public static int ym1;
    /**
     * Object that last opened a dialog through opcode 27; 999 means none.
     */
    public static int zo;
    public static int yy;
    /**
     * 1 when sound is on; music plays only then, and menu closes the player on every pass while it
     * is 0.
     */
    public static int zvuk;

    /**
     * super(false) keeps key events flowing to keyPressed and keyReleased.
     */
    public M() {
        super(false);
        setFullScreenMode(true);
    }

    public void paint(Graphics gg) {
        gg.drawImage(I, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Thread body: the whole game runs inside R, and an exception ends it after its stack trace is
     * printed.
     */
    public void run() {
        try {
            R();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void keyPressed(int keyCode) {
        KC = keyCode;
        KP = keyCode;
    }

    public void keyReleased(int keyCode) {
        KP = 0;
    }

    /**
     * Touches go to Lib_sensor with state 1 while down or dragged and 0 on release; refkeys reads
     * them back through pointer_state and the pressed coordinates.
     */
    public void pointerPressed(int x, int y) {
        Lib_sensor.touch(1, x, y);
    }

    public void pointerDragged(int x, int y) {
        Lib_sensor.touch(1, x, y);
    }

    public void pointerReleased(int x, int y) {
        Lib_sensor.touch(0, x, y);
    }

    /**
     * Calls Lib_memclean.clean only when Lib_memory.free reports under 80000; naekran runs this
     * after each frame in fixed-delay mode.
     */
    public static void cln() throws Exception {
        fr = Lib_memory.free();
        if (fr < 80000) {
            Lib_memclean.clean();
        }
    }

    // drops one cached large image that has not been used for a while
    public static void climg() throws Exception {
        // With obn set to 1, climg does nothing and the cache keeps its images.
        if (obn == 0) {
            // Wraps to slot 0 at the first free name or at slot 63, so the scan cycles over the
            // slots before the first free one.
            if (imgname[imi].compareTo("") == 0 || imi >= 63) {
                imi = 0;
            }
            // A slot above 3 whose image is taller than 30 px and was last used over 9000 ms ago
            // is swapped for blank and marked -9, so getim loads it again on its next use.
            // Example: last use at 1000 and now 10500 give a gap of 9500, so the image is dropped.
            if ((int) System.currentTimeMillis() - imgmil[imi] > 9000 && imi > 3
                    && imgdata[imi].getHeight() > 30) {
                imgmil[imi] = -9;
                imgdata[imi] = blank;
            }
            imi++;
        }
    }

    public static int htoi(String code) throws Exception {
        // Reads three characters as base-64 digits offset by 64, least significant first. Example:
        // "ABA" gives (65-64) + 64*(66-64) + 4096*(65-64) = 1 + 128 + 4096 = 4225.
        return 4096 * (S.charAt(code, 2) - 64) + 64 * (S.charAt(code, 1) - 64) + S.charAt(code, 0) - 64;
    }

    public static void naekran() throws Exception {
        fps = 1000 / (fps + 1);
        if (dl > 0) {
            // With a fixed preset, the parts right of wid and below hei are filled grey, so only
            // the chosen play area shows.
            if (rsr > 0) {
                G.setClip(0, 0, I.getWidth(), I.getHeight());
                G.setColor(100, 100, 100);
                G.fillRect(wid, 0, I.getWidth(), I.getHeight());
                G.fillRect(0, hei, wid, I.getHeight());
            }
            T.repaint();
            T.serviceRepaints();
            climg();
            cln();
            // Fixed delay: the frame is always shown, the cache and memory checks run, and for
            // example dl 4 sleeps 20 ms however long the frame took.
            Thread.sleep(dl * 5);
            wait = 0;
        } else {
            int ready = 0;
            wait = 0;
            // After time has been reset to 0, the first call only stamps the clock and shows the
            // frame without waiting.
            if (time == 0) {
                time = (int) System.currentTimeMillis();
                ready = 1;
            }
            fps = (int) System.currentTimeMillis() - time;
            // A frame done within 33 ms is shown and the rest of the 33 ms is waited out below; a
            // later frame is not shown, and wait=1 makes the interpreters skip drawing until the
            // next call. Example: 20 ms elapsed shows the frame and waits 13 ms more; 40 ms skips
            // it.
            if (fps < 33) {
                if (rsr > 0) {
                    G.setClip(0, 0, I.getWidth(), I.getHeight());
                    G.setColor(100, 100, 100);
                    G.fillRect(wid, 0, I.getWidth(), I.getHeight());
                    G.fillRect(0, hei, wid, I.getHeight());
                }
                T.repaint();
                T.serviceRepaints();
            } else {
                ready = 1;
                wait = 1;
            }
            // hold the frame until 33 ms have passed
            while (ready == 0) {
                fps = (int) System.currentTimeMillis() - time;
                if (fps >= 33) {
                    ready = 1;
                }
            }
            // Stamped after the wait, so the next frame's 33 ms count starts from here.
            time = (int) System.currentTimeMillis();
        }
    }

    /**
     * Draws a progress bar in the top 30 px: gauge is split into steps of gauge/20, and the bar
     * gains 5 px for each step ii has passed. Example: gauge 1023 gives a step of 51, so ii 102
     * fills 2 steps, 10 px. The canvas is repainted only when ii is a nonzero multiple of 20, and
     * a gauge under 20 draws no bar.
     */
    public static void showmessage(String text) throws Exception {
        G.setColor(0, 0, 0);
        G.fillRect(0, 0, wid, 30);
        G.setColor(255, 255, 255);
        G.drawRect(10, 15, 106, 12);
        int step = gauge / 20;
        if (step > 0) {
            int filled = ii / step;
            G.fillRect(13, 19, filled * 5, 6);
            if (ii != 0 && ii % 20 == 0) {
                T.repaint();
                T.serviceRepaints();
            }
        }
        climg();
    }

    /**
     * Marks all 64 cache slots free with the blank image and -9, so the next img calls fill from
     * slot 0.
     */
    public static void imginit() throws Exception {
        for (int slot = 0; 63 >= slot; slot++) {
            imgname[slot] = "";
            imgdata[slot] = blank;
            imgmil[slot] = -9;
        }
        Lib_memclean.clean();
    }

    /**
     * Returns the slot holding file, searching slots 0..61 in order. The first free slot reached
     * is claimed and loaded, and the name check right after it matches, which stops the search
     * there; a name found in an earlier slot is reused without loading. Example: with slots 0 and
     * 1 holding x.png and y.png, img("y.png") returns 1 and img("z.png") loads into slot 2.
     */
    public static int img(String file) throws Exception {
        int index = 0;
        Lib_memclean.clean();
        int found = 0;
        for (int slot = 0; found == 0 && slot < 62; slot++) {
            if (imgname[slot].compareTo("") == 0) {
                imgname[slot] = file;
                index = slot;
                imgdata[slot] = Image.createImage("/" + file);
                // A new image gets a time stamp only with obn 0 and only if it is taller than 30
                // px; smaller ones are marked -9, so getim loads them again on first use.
                if (obn == 0) {
                    if (imgdata[slot].getHeight() > 30) {
                        imgmil[slot] = (int) System.currentTimeMillis();
                    } else {
                        imgmil[slot] = -9;
                    }
                }
            }
            if (imgname[slot].compareTo(file) == 0) {
                index = slot;
                found = 1;
            }
        }
        return index;
    }

    /**
     * Loads the slot's image from its resource name when imgmil is -9, stamping the time. Slots
     * above 3 also refresh the stamp on every draw, which keeps climg from dropping an image still
     * in use; climg never drops slots 0..3.
     */
    public static void getim(int slot) throws Exception {
        if (slot > 3) {
            if (imgmil[slot] == -9) {
                imgdata[slot] = Image.createImage("/" + imgname[slot]);
                imgmil[slot] = (int) System.currentTimeMillis();
                Lib_memclean.clean();
            } else {
                imgmil[slot] = (int) System.currentTimeMillis();
            }
        } else if (imgmil[slot] == -9) {
            imgdata[slot] = Image.createImage("/" + imgname[slot]);
            imgmil[slot] = (int) System.currentTimeMillis();
            Lib_memclean.clean();
        }
    }

    // returns the space-separated word with the given 1-based number
    public static String rw(String text, int wordIndex) throws Exception {
        // Runs of spaces separate words, and leading spaces are skipped. When wordIndex is past
        // the last word, or is 0, the last word comes back. Example: rw("12 7  3", 2) gives "7",
        // and rw("12 7  3", 5) gives "3".
        int wordsRead = 0;
        int length = text.length();
        int atEnd = 0;
        int pos = -1;
        String word = "";
        do {
            pos++;
        } while (S.charAt(text, pos) == 32 && pos < length);
        if (pos >= length) {
            atEnd = 1;
        }
        if (atEnd == 0) {
            do {
                word = "";
                do {
                    word = word + (char) S.charAt(text, pos);
                    if (++pos >= length) {
                        atEnd = 1;
                    }
                } while (S.charAt(text, pos) != 32 && pos < length);
                do {
                    if (++pos >= length) {
                        atEnd = 1;
                    }
                } while (S.charAt(text, pos) == 32 && pos < length);
            } while (++wordsRead != wordIndex && atEnd != 1);
        }
        return word;
    }

    public static void get() throws Exception {
        if (ind <= sour.length() - 1) {
            ch = S.charAt(sour, ind);
        } else {
            ch = 41;
        }
        ind++;
    }

    // evaluates the script expression in sour, starting at ind
    public static int basic() throws Exception {
        // Operators have no precedence and group to the right: each returns value op basic() of
        // everything up to the next terminator. Example: "2*3+4" gives 2*(3+4) = 14, and "10-2-3"
        // gives 10-(2-3) = 11. The characters ')', ',', '.' and ']' end the call, returning the
        // value read so far with ind already past that character.
        int target = 0;
        int value = 0;
        get();
        while (true) {
            // Spaces and control characters are skipped.
            if (ch <= 32) {
                get();
                continue;
            }
            // a..z read table; with prisv set, the letter becomes the assignment target, and tper
            // remembers it for loops.
            if (ch >= 97 && ch <= 122) {
                if (prisv == 1) {
                    target = ch;
                    tper = ch;
                }
                value = table[ch - 97];
                get();
            } else if (ch >= 65 && ch <= 90) {
                // 'A' and 'B' give no value; they pick grid a or b for the [x,y] that follows.
                // C..Z read invi.
                if (ch == 65) {
                    msv = 2;
                } else if (ch == 66) {
                    msv = 3;
                } else {
                    msv = 4;
                    if (prisv == 1) {
                        target = ch;
                    }
                    value = invi[ch - 67];
                }
                get();
            } else if (ch >= 48 && ch <= 57) {
                // Digits build a decimal number; ch ends on the first non-digit, which the loop
                // handles next.
                do {
                    value = value * 10 + ch - 48;
                    get();
                } while (ch >= 48 && ch <= 57);
            } else {
                if (ch == 41 || ch == 44 || ch == 46 || ch == 93) {
                    return value;
                }
                // Assignment. With msv above 0, the right side is evaluated once and stored by
                // msv's kind; with msv 0, the target is a lower-case letter and the right side is
                // evaluated into table. Example with prisv 1: "x=5" stores 5 in table[23], and
                // "[1,2]=7" stores 7 in ma[1][2] through xm1 and ym1.
                if (ch == 61) {
                    if (msv > 0) {
                        prisv = 0;
                        value = basic();
                    }
                    if (msv == 1) {
                        ma[xm1][ym1] = value;
                        msv = 0;
                        return value;
                    }
                    if (msv == 2) {
                        a[xm1][ym1] = value;
                        msv = 0;
                        return value;
                    }
                    if (msv == 3) {
                        b[xm1][ym1] = value;
                        msv = 0;
                        return value;
                    }
                    if (msv == 5) {
                        isc[2][obji[xm1] + ym1] = value;
                        msv = 0;
                        return value;
                    }
                    if (msv == 4) {
                        invi[target - 67] = value;
                        msv = 0;
                        return value;
                    }
                    prisv = 0;
                    table[target - 97] = basic();
                    return value;
                }
                // '#' gives a number from 0 to bound-1, where bound is the rest of the expression,
                // so "#6" yields 0..5; '^' gives the absolute value of the rest.
                if (ch == 35) {
                    int bound = basic();
                    value = (RNG.nextInt() & Integer.MAX_VALUE) % bound;
                } else if (ch == 94) {
                    value = Math.abs(basic());
                } else {
                    if (ch == 43) {
                        return value + basic();
                    }
                    if (ch == 45) {
                        return value - basic();
                    }
                    if (ch == 42) {
                        return value * basic();
                    }
                    if (ch == 47) {
                        return value / basic();
                    }
                    if (ch == 92) {
                        return value % basic();
                    }
                    // '&' tests equality and '!' inequality; these and '<' and '>' return 1 or 0
                    // and, like the arithmetic operators, compare against the whole rest of the
                    // expression.
                    if (ch == 38) {
                        if (value == basic()) {
                            return 1;
                        }
                        return 0;
                    }
                    if (ch == 33) {
                        if (value != basic()) {
                            return 1;
                        }
                        return 0;
                    }
                    if (ch == 60) {
                        if (value < basic()) {
                            return 1;
                        }
                        return 0;
                    }
                    if (ch == 62) {
                        if (value > basic()) {
                            return 1;
                        }
                        return 0;
                    }
                    // '[' reads x up to ',' and y up to ']', then loads the character after ']'.
                    // The cell comes from grid a or b if 'A' or 'B' came just before; otherwise it
                    // comes from ma, and msv becomes 1 so that a following '=' writes ma.
                    if (ch == 91) {
                        xm = basic();
                        ym = basic();
                        if (prisv == 1) {
                            xm1 = xm;
                            ym1 = ym;
                        }
                        get();
                        if (msv == 2) {
                            value = a[xm][ym];
                        } else if (msv == 3) {
                            value = b[xm][ym];
                        } else {
                            msv = 1;
                            value = ma[xm][ym];
                        }
                    } else if (ch == 64) {
                        xm = basic();
                        ym = basic();
                        if (prisv == 1) {
                            xm1 = xm;
                            ym1 = ym;
                        }
                        get();
                        value = isc[2][obji[xm] + ym];
                        msv = 5;
                    } else if (ch == 40) {
                        value = basic();
                        get();
                    } else if (ch == 58) {
                        do {
                            get();
                        } while ((ch >= 48 && ch <= 57) || (ch >= 97 && ch <= 122) || ch == 95);
                    } else {
                        get();
                    }
                }
            }
        }
    }

    /**
     * Decodes an operand: values under 64000 are literals, and larger ones name sl[arg-64000],
     * which is evaluated as an expression from its first character. Example: 15 gives 15, and
     * 64003 evaluates sl[3]. msv is cleared first, so a store kind from an earlier expression
     * cannot reach this one.
     */
    public static int vv(int arg) throws Exception {
        msv = 0;
        int result;
        if (arg < 64000) {
            result = arg;
        } else {
            sour = sl[arg - 64000];
            ind = 0;
            result = basic();
        }
        return result;
    }

    /**
     * Draws the width x height region of slot img's image whose top-left is (srcX, srcY) at (x,
     * y): it clips to the target box and draws the whole image shifted by the source offset.
     * Example: srcX 60 and x 10 draw the image at -50, so its column 60 lands at 10.
     */
    public static void reg(int img, int x, int y, int srcX, int srcY, int width, int height) throws Exception {
        getim(img);
        G.setClip(x, y, width, height);
        G.drawImage(imgdata[img], x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        G.setClip(0, 0, wid, hei);
    }

    /**
     * Draws the whole image of slot img with its top-left at (x, y), loading it first if it is not
     * held.
     */
    public static void drw(int img, int x, int y) throws Exception {
        getim(img);
        G.drawImage(imgdata[img], x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Remembers file in mus even with sound off, so menu can start it later. The content type
     * comes from an extension found after the first character. The result is 1 only when the
     * bitwise & of the open, loop-count and start results is nonzero; with & all three calls are
     * always made.
     */
    public static int music(String file, int loops) throws Exception {
        int started = 0;
        int opened = 0;
        mus = file;
        if (zvuk == 1) {
            P.close();
            started = 0;
            if (file.indexOf(".mid") > 0) {
                opened = P.open(file, "audio/midi");
            } else if (file.indexOf(".wav") > 0) {
                opened = P.open(file, "audio/x-wav");
            } else if (file.indexOf(".mp3") > 0) {
                opened = P.open(file, "audio/mpeg");
            } else if (file.indexOf(".au") > 0) {
                opened = P.open(file, "audio/basic");
            }
            if ((opened & P.setLoopCount(loops) & P.start()) != 0) {
                started = 1;
            }
        }
        return started;
    }

    /**
     * Returns 1 when code equals keyp, or when code 11..15 names a direction or enter flag that
     * refkeys set. Example: a touch on the top-middle cell makes both key(99) and key(11) return
     * 1.
     */
    public static int key(int code) throws Exception {
        int pressed;
        if (code == keyp) {
            pressed = 1;
        } else {
            pressed = 0;
            if (keup != 0 && code == 11) {
                pressed = 1;
            }
            if (kedown != 0 && code == 12) {
                pressed = 1;
            }
            if (keleft != 0 && code == 13) {
                pressed = 1;
            }
            if (keright != 0 && code == 14) {
                pressed = 1;
            }
            if (keenter != 0 && code == 15) {
                pressed = 1;
            }
        }
        return pressed;
    }

    /**
     * Zeroes isc rows 0..7 over all 2001 columns and empties sl entries 0..512, clearing a script
     * before the next compile.
     */
    public static void resetscr() throws Exception {
        for (int row = 1; 8 >= row; row++) {
            for (int col = 0; 2000 >= col; col++) {
                isc[row - 1][col] = 0;
            }
        }
        for (int line = 0; 512 >= line; line++) {
            sl[line] = "";
        }
        Lib_memclean.clean();
    }

    /**
     * Returns the next row after pos whose opcode is 34; a showmessage call is made when the
     * search passes row 1999.
     */
    public static int fed(int pos) throws Exception {
        do {
            if (++pos > 1999) {
                showmessage("\u041d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d Endial");
            }
        } while (isc[0][pos] != 34);
        return pos;
    }

    /**
     * Returns the row after the next one with opcode 46, searching forward from pos + 1.
     */
    public static int fgo(int pos) throws Exception {
        do {
            if (++pos > 1999) {
                showmessage("\u041d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d gameover");
            }
        } while (isc[0][pos] != 46);
        return pos + 1;
    }

    /**
     * Reads /name.hex in sections ended by a line {}: the progress total, then string lines into
     * sl from index 1, then image names into cache slots from 2, then encoded rows into isc from
     * row 0, and, when scripthex is 1, one line per object into obji and objd. The {} closing the
     * strings is kept as the last sl entry, and the row after the script gets only isc[2] = -1.
     */
    public static void compileobj(String name) throws Exception {
        showmessage("\u041a\u043e\u043c\u043f\u0438\u043b\u044f\u0446\u0438\u044f \u043e\u0431\u044a\u0435\u043a\u0442\u0430 "
                + name);
        if (run == 1) {
            run = 0;
        }
        ind = 1;
        gauge = 1023;
        String letters = "abcdefghijklmnopqrstuvwxyz";
        int pos = -1;
        do {
            pos++;
            // Zeroes the 26 lower-case variables a..z.
            table[S.charAt(letters, pos) - 97] = 0;
        } while (pos < 25);
        Lib_memclean.clean();
        int line = 0;
        res = S.resource("/" + name + ".hex");
        gauge = Integer.parseInt(S.readLine(res));
        do {
            line++;
            sl[line] = S.readLine(res);
        } while (sl[line].compareTo("{}") != 0);
        showmessage("");
        int slot = 2;
        String entry;
        do {
            entry = S.readLine(res);
            if (entry.compareTo("{}") != 0) {
                imgname[slot] = entry;
                imgdata[slot] = Image.createImage("/" + imgname[slot]);
                if (imgdata[slot].getHeight() > 30) {
                    imgmil[slot] = (int) System.currentTimeMillis();
                } else {
                    imgmil[slot] = -9;
                }
            }
            slot++;
        } while (entry.compareTo("{}") != 0);
        showmessage("image compiled");
        int row = -1;
        String hexLine;
        do {
            row++;
            hexLine = S.readLine(res);
            // Each row's isc[2] starts at -1, so a row with fewer than three fields keeps -1
            // there.
            isc[2][row] = -1;
            if (hexLine.compareTo("{}") != 0) {
                // every three characters encode one field of the instruction
                int charPos = 0;
                do {
                    int c0 = S.charAt(hexLine, charPos);
                    charPos++;
                    int c1 = S.charAt(hexLine, charPos);
                    charPos++;
                    int c2 = S.charAt(hexLine, charPos);
                    charPos++;
                    // charPos is already past the field, so charPos/3-1 is its index: characters
                    // 0..2 fill isc[0], the opcode, 3..5 fill isc[1], and so on up to isc[7].
                    isc[charPos / 3 - 1][row] = htoi(String.valueOf((char) c0) + (char) c1 + (char) c2);
                } while (charPos < hexLine.length());
                // Opcode 51 becomes a variable declaration, opcode 20, with its value negated; the
                // copy in isc[4] is what resethex restores and checkpoint updates.
                if (isc[0][row] == 51) {
                    isc[2][row] = isc[2][row] * -1;
                    isc[4][row] = isc[2][row];
                    isc[0][row] = 20;
                }
            }
            ii = row;
            showmessage("Hex:" + ii);
        } while (hexLine.compareTo("{}") != 0);
        if (scripthex == 1) {
            int obj = 0;
            String objLine;
            do {
                objLine = S.readLine(res);
                showmessage(objLine);
                if (objLine.compareTo("{}") != 0) {
                    // Each object line holds the start row and the mode as its first two words.
                    obji[obj] = Integer.parseInt(rw(objLine, 1));
                    objd[obj] = Integer.parseInt(rw(objLine, 2));
                }
                obj++;
            } while (objLine.compareTo("{}") != 0);
            // obj also counted the {} line, so objcount is the number of objects read.
            objcount = obj - 1;
        }
        res.close();
        showmessage("CompiledHEX");
        Lib_memclean.clean();
        ind = 1;
    }

    /**
     * Compiles the current map's script together with its object list: it clears obji, objd, isc
     * and sl, sets WID and HEI, then compiles the resource named by mapname. dia stays at 88 until
     * openmap sets it to 0.
     */
    public static void compileobjects() throws Exception {
        dia = 88;
        for (int slot = 0; 63 >= slot; slot++) {
            obji[slot] = 0;
            objd[slot] = 0;
        }
        Lib_memclean.clean();
        resetscr();
        oi = 0;
        invs[0] = "WID";
        invi[0] = wid;
        invs[1] = "HEI";
        invi[1] = hei;
        compileobj(String.valueOf(mapname));
        Lib_memclean.clean();
    }

    // maps touches on a 3x3 grid to the direction keys
    public static void refkeys() throws Exception {
        keup = 0;
        keenter = 0;
        keleft = 0;
        keright = 0;
        kedown = 0;
        // A new touch is read only while keyh is 0; callers set keyh after acting, so holding the
        // touch does not repeat it. Release clears both keyh and keyp.
        if (Lib_sensor.pointer_state() == 1) {
            if (keyh == 0) {
                int column;
                int row;
                // In map play (run 1) the grid covers the play area wid x hei, otherwise the whole
                // image I. Example: wid 176 gives 58 px columns, so a touch at x 100 falls in
                // column 1.
                if (run == 1) {
                    column = Lib_sensor.pointer_pressed_x() / (wid / 3);
                    row = Lib_sensor.pointer_pressed_y() / (hei / 3);
                } else {
                    column = Lib_sensor.pointer_pressed_x() / (I.getWidth() / 3);
                    row = Lib_sensor.pointer_pressed_y() / (I.getHeight() / 3);
                }
                // Edge-middle cells set a direction flag and the centre cell sets enter, all with
                // keyp 99; the corners set only keyp, to 1, 3, 9 or 7.
                if (column == 1 && row == 0) {
                    keup = -1;
                    keyp = 99;
                } else if (column == 2 && row == 1) {
                    keright = -1;
                    keyp = 99;
                } else if (column == 1 && row == 2) {
                    kedown = -1;
                    keyp = 99;
                } else if (column == 0 && row == 1) {
                    keleft = -1;
                    keyp = 99;
                } else if (column == 1 && row == 1) {
                    keenter = -1;
                    keyp = 99;
                } else if (column == 0 && row == 0) {
                    keyp = 1;
                } else if (column == 2 && row == 0) {
                    keyp = 3;
                } else if (column == 2 && row == 2) {
                    keyp = 9;
                } else if (column == 0 && row == 2) {
                    keyp = 7;
                }
            }
        } else {
            keyh = 0;
            keyp = 0;
        }
        // In map play, a touch in the left half of the bottom 15 px sets keyp 100, which the
        // callers in modes 0 and 3 answer by opening the menu; the second test uses image I's
        // size.
        if (run == 1) {
            if ((Lib_sensor.pointer_pressed_x() < wid / 2) & (Lib_sensor.pointer_pressed_y() > hei - 15)) {
                keyp = 100;
            } else if ((Lib_sensor.pointer_pressed_x() < I.getWidth() / 2)
                    & (Lib_sensor.pointer_pressed_y() > I.getHeight() - 15)) {
                keyp = 100;
            }
        }
    }

    /**
     * Keeps the map name in the "save" store: the store is given two records if it has fewer, then
     * RS.set puts level at index 1, the index loadgame reads back.
     */
    public static void savegame(String level) throws Exception {
        rs = RecordStore.openRecordStore("save", true);
        if (rs.getNumRecords() < 2) {
            RS.add(rs, "0");
            RS.add(rs, "0");
        }
        RS.set(rs, level, 1);
        rs.closeRecordStore();
    }

    /**
     * Shows text on a white box in the top-left corner and blocks for one second.
     */
    public static void msg(String text) throws Exception {
        G.setColor(255, 255, 255);
        G.fillRect(0, 0, 60, 20);
        G.setColor(0, 0, 0);
        G.drawString(text, 5, 5, Graphics.TOP | Graphics.LEFT);
        T.repaint();
        T.serviceRepaints();
        Thread.sleep(1000);
    }

    /**
     * Restores a map to its checkpoint: every opcode-20 row gets back the value held in isc[4],
     * scanning until the row reached, the next one and the one three rows on all have opcode 0.
     * The tile grids are then read again from the map's .nsr file.
     */
    public static void resethex() throws Exception {
        int row = 0;
        do {
            if (isc[0][row] == 20) {
                isc[2][row] = isc[4][row];
            }
            row++;
        } while (!(isc[0][row + 1] == 0 & isc[0][row] == 0 & isc[0][row + 3] == 0));
        res = S.resource("/" + mapname + ".nsr");
        siz = S.readByte(res);
        imname = S.readByte(res);
        mapw = S.readByte(res);
        maph = S.readByte(res);
        // Width and height are signed bytes; adding 256 maps negatives back, so -56 becomes 200.
        if (mapw < 0) {
            mapw = 256 + mapw;
        }
        if (maph < 0) {
            maph = 256 + maph;
        }
        for (int x = 0; mapw >= x; x++) {
            for (int y = 0; maph >= y; y++) {
                a[x][y] = S.readByte(res);
                b[x][y] = S.readByte(res);
            }
        }
        res.close();
        Lib_memclean.clean();
    }

    /**
     * Copies the current value of every opcode-20 row of object obj into isc[4], from its start
     * row up to its 666 row, so resethex later returns to these values.
     */
    public static void checkpoint(int obj) throws Exception {
        int row = obji[obj];
        do {
            if (isc[0][row] == 20) {
                isc[4][row] = isc[2][row];
            }
            row++;
        } while (isc[0][row] != 666);
    }

    /**
     * Loads rsr, dl and obn from records 1 to 3 of the "resol" store, or, if the store has fewer
     * than two records, creates four and writes the current values. The play area and tile counts
     * are then derived from rsr.
     */
    public static void openres() throws Exception {
        rs = RecordStore.openRecordStore("resol", true);
        if (rs.getNumRecords() > 1) {
            rsr = Integer.parseInt(RS.get(rs, 1));
            dl = Integer.parseInt(RS.get(rs, 2));
            obn = Integer.parseInt(RS.get(rs, 3));
        } else {
            RS.add(rs, "0");
            RS.add(rs, "0");
            RS.add(rs, "0");
            RS.add(rs, "0");
            RS.set(rs, String.valueOf(rsr), 1);
            RS.set(rs, String.valueOf(dl), 2);
            RS.set(rs, String.valueOf(obn), 3);
        }
        rs.closeRecordStore();
        if (rsr == 0) {
            wid = I.getWidth();
            hei = I.getHeight();
        }
        if (rsr == 1) {
            wid = 128;
            hei = 128;
        }
        if (rsr == 2) {
            wid = 176;
            hei = 128;
        }
        if (rsr == 3) {
            wid = 128;
            hei = 160;
        }
        if (rsr == 4) {
            wid = 176;
            hei = 176;
        }
        if (rsr == 5) {
            wid = 176;
            hei = 208;
        }
        if (rsr == 6) {
            wid = 176;
            hei = 220;
        }
        if (rsr == 7) {
            wid = 240;
            hei = 320;
        }
        if (rsr == 8) {
            wid = 320;
            hei = 320;
        }
        invi[0] = wid;
        invi[1] = hei;
        cx = wid / 2;
        cy = hei / 2;
        // w and h are the tiles that fit across and down, for example 176/30 = 5; siz must not be
        // 0 here.
        w = wid / siz;
        h = hei / siz;
    }

    /**
     * Loads the map named by file without its last four characters, so "12.nsr" gives map 12,
     * which is also saved as the game to resume. It clears C..Z, resets the image cache, reads the
     * tile grids, loads images, compiles the map script with its object list, and switches to map
     * play.
     */
    public static void openmap(String file) throws Exception {
        p1i = 1;
        String letters = "CDEFGHIJKLMNOPQRSTUVWXYZ";
        int pos = -1;
        do {
            pos++;
            invs[S.charAt(letters, pos) - 67] = "";
            invi[S.charAt(letters, pos) - 67] = 0;
        } while (pos < 23);
        int length = file.length();
        int charPos = 0;
        String baseName = "";
        // Copies characters until only the last four remain; what is left must parse as an int.
        do {
            baseName = baseName + (char) S.charAt(file, charPos);
            charPos++;
        } while (charPos != length - 4);
        imginit();
        mapname = Integer.parseInt(baseName);
        savegame(baseName);
        res = S.resource("/" + baseName + ".nsr");
        // Header bytes: tile size, tile sheet number, width, height; then (mapw+1) x (maph+1)
        // pairs of tile number and kind follow, with x as the outer loop.
        siz = S.readByte(res);
        imname = S.readByte(res);
        mapw = S.readByte(res);
        maph = S.readByte(res);
        if (mapw < 0) {
            mapw = 256 + mapw;
        }
        if (maph < 0) {
            maph = 256 + maph;
        }
        for (int x = 0; mapw >= x; x++) {
            for (int y = 0; maph >= y; y++) {
                a[x][y] = S.readByte(res);
                b[x][y] = S.readByte(res);
            }
        }
        res.close();
        Lib_memclean.clean();
        showmessage("\u041a\u0430\u0440\u0442\u0430 \u0417\u0430\u0433\u0440\u0443\u0436\u0435\u043d\u0430");
        w = wid / siz;
        h = hei / siz;
        // imginit left the cache empty, so these go to slots 0 to 3, the indexes that reg and drw
        // use for the tile sheet, the two fonts and the cursor.
        ope = img(imname + ".png");
        ope = img("fontb.png");
        ope = img("fonts.png");
        ope = img("cur.png");
        scripthex = 1;
        compileobjects();
        p1i = 1;
        dia = 0;
        // Map play starts with no dialog opener and no opcode-50 object remembered (999).
        run = 1;
        zo = 999;
        so = 999;
        gi = 0;
    }

    // 1 if the point lies inside the box of the given object
    public static int stalk(int x, int y, int obj) throws Exception {
        int inside = 0;
        // Edges are excluded, and obj must be 1..63. Example: a box at x 10 with width 20 accepts
        // x from 11 to 29 only.
        if (obj > 0 && obj < 64
                && x > isc[2][obji[obj] + 1] && x < isc[2][obji[obj] + 1] + isc[2][obji[obj] + 3]
                && y > isc[2][obji[obj] + 2] && y < isc[2][obji[obj] + 2] + isc[2][obji[obj] + 4]) {
            inside = 1;
        }
        return inside;
    }

    // draws text with a bitmap font; '$' switches the glyph row
    public static void drtext(int x, int y, String text, int font) throws Exception {
        int pos = 0;
        int column = 0;
        int glyphRow = 0;
        do {
            // The glyph column is the character code minus 33, so '!' is column 0 and 'A' column
            // 32; cells are 10x18 in two rows and are drawn 8 px apart. '$' only toggles the row
            // and takes no space. Font 1 draws from slot 1, any other value from slot 2.
            int glyph = S.charAt(text, pos) - 33;
            if (S.charAt(text, pos) == 36) {
                if (glyphRow == 1) {
                    glyphRow = 0;
                } else {
                    glyphRow = 1;
                }
            }
            if (S.charAt(text, pos) != 36) {
                if (font == 1) {
                    reg(1, x + column * 8, y, glyph * 10, glyphRow * 18, 10, 18);
                } else {
                    reg(2, x + column * 8, y, glyph * 10, glyphRow * 18, 10, 18);
                }
                column++;
            }
            pos++;
        } while (pos <= text.length() - 1);
    }

    /**
     * Clamps a colour channel to 0..255, so 300 gives 255 and -5 gives 0.
     */
    public static int col(int value) throws Exception {
        if (value > 255) {
            value = 255;
        }
        if (value < 0) {
            value = 0;
        }
        return value;
    }

    // splits the dialog starting at si into screen lines in scm
    public static void dialog() throws Exception {
        Lib_memclean.clean();
        // Characters per line are wid/8 - 1, for example 21 for wid 176.
        int lineWidth = wid / 8 - 1;
        // Every line starts as " ", which mode 2 treats as past the end when it moves the cursor.
        for (int line = 0; 512 >= line; line++) {
            scm[line] = " ";
        }
        Lib_memclean.clean();
        int pos = si;
        int line = 0;
        ei = 1999;
        do {
            // Opcode 28 is a text row: its sl text is cut every lineWidth characters, and when a
            // cut falls inside a '$' span the next line starts with '$' so drtext keeps the other
            // glyph row. Example: 30 characters at width 21 give lines of 21 and 9.
            if (isc[0][pos] == 28) {
                String text = sl[isc[1][pos]];
                String chunk = "";
                int inverted = 0;
                for (int c = 0; text.length() - 1 >= c; c++) {
                    if (S.charAt(text, c) == 36) {
                        if (inverted == 0) {
                            inverted = 1;
                        } else {
                            inverted = 0;
                        }
                    }
                    chunk = chunk + (char) S.charAt(text, c);
                    if ((c + 1) % lineWidth == 0) {
                        scm[line] = chunk;
                        line++;
                        if (inverted == 1) {
                            chunk = "$";
                        } else {
                            chunk = "";
                        }
                    }
                }
                scm[line] = chunk;
                line++;
            }
            // Opcode 31 is a choice: a '^' line, its wrapped text, then a '#' line with the row to
            // jump to, taken from isc[2].
            if (isc[0][pos] == 31) {
                String text = sl[isc[1][pos]];
                scm[line] = "^";
                int choiceLine = line + 1;
                String chunk = "";
                int inverted = 0;
                for (int c = 0; text.length() - 1 >= c; c++) {
                    if (S.charAt(text, c) == 36) {
                        if (inverted == 0) {
                            inverted = 1;
                        } else {
                            inverted = 0;
                        }
                    }
                    chunk = chunk + (char) S.charAt(text, c);
                    if ((c + 1) % lineWidth == 0) {
                        scm[choiceLine] = chunk;
                        choiceLine++;
                        if (inverted == 1) {
                            chunk = "$";
                        } else {
                            chunk = "";
                        }
                    }
                }
                scm[choiceLine] = chunk;
                int targetLine = choiceLine + 1;
                scm[targetLine] = "# " + isc[2][pos];
                line = targetLine + 1;
            }
            // Opcodes 33, 14 and 34 end the page: ei keeps that row, and dia 2 ends the scan.
            if (isc[0][pos] == 33) {
                ei = pos;
                dia = 2;
            }
            if (isc[0][pos] == 14) {
                ei = pos;
                dia = 2;
            }
            if (isc[0][pos] == 34) {
                ei = pos;
                dia = 2;
            }
            if (pos > 1999) {
                showmessage("\u041d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d sel");
            }
            pos++;
        } while (dia != 2);
        // Display starts again at si, with the cursor and the scroll at the top.
        ii = si;
        kur = 0;
        scroll = 0;
    }

    /**
     * Loads a script that has no map or object list: it clears isc, sl and the cache, compiles
     * name, and enters mode 3 from row 0 in screen coordinates.
     */
    public static void runobj(String name) throws Exception {
        resetscr();
        imginit();
        ope = img("cur.png");
        ope = img("fontb.png");
        ope = img("fonts.png");
        // Slot order sets the fixed indexes: 0 cur, 1 fontb, 2 fonts, and cur again becomes slot 3
        // for the choice cursor, loaded by getim on first use.
        imgname[3] = "cur.png";
        Lib_memclean.clean();
        zo = 999;
        obji[0] = 0;
        oi = 0;
        scripthex = 0;
        abc = "CDEFGHIJKLMNOPQRSTUVWXYZ";
        int pos = -1;
        do {
            pos++;
            invs[S.charAt(abc, pos) - 67] = "";
            invi[S.charAt(abc, pos) - 67] = 0;
        } while (pos < 23);
        compileobj(name);
        invs[0] = "WID";
        invi[0] = wid;
        invs[1] = "HEI";
        invi[1] = hei;
        gi = 0;
        showmessage(name);
        ii = 0;
        xx = 0;
        yy = 0;
        cx = 0;
        cy = 0;
        dia = 3;
    }

    /**
     * Writes rsr, dl and obn to records 1 to 3 of "resol", first creating four records if the
     * store has fewer than two.
     */
    public static void setres() throws Exception {
        rs = RecordStore.openRecordStore("resol", true);
        if (rs.getNumRecords() < 2) {
            RS.add(rs, "0");
            RS.add(rs, "0");
            RS.add(rs, "0");
            RS.add(rs, "0");
        }
        RS.set(rs, String.valueOf(rsr), 1);
        RS.set(rs, String.valueOf(dl), 2);
        RS.set(rs, String.valueOf(obn), 3);
        rs.closeRecordStore();
    }

    /**
     * Record 1 of "save" holds the name savegame stored; with it the map is opened, and ex ends
     * the menu. Without a save, a note is shown for 700 ms and the menu stays open.
     */
    public static void loadgame() throws Exception {
        rs = RecordStore.openRecordStore("save", true);
        if (rs.getNumRecords() > 1) {
            String saved = RS.get(rs, 1);
            // closed here: openmap and setres below open stores of their own into rs
            rs.closeRecordStore();
            dia = 7;
            cx = wid / 2;
            cy = hei / 2;
            w = wid / siz;
            h = hei / siz;
            zo = 999;
            openmap(saved + ".nsr");
            setres();
            run = 2;
            ii = 0;
            wait = 0;
            ex = 1;
            setres();
        } else {
            G.setColor(170, 160, 180);
            G.fillRect(0, 0, I.getWidth(), 110);
            G.setColor(150, 140, 160);
            G.fillRect(0, 107, I.getWidth(), 3);
            G.setColor(255, 0, 0);
            G.drawString("\u041d\u0435\u0442 \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u044f", 30, 30,
                    Graphics.TOP | Graphics.LEFT);
            T.repaint();
            T.serviceRepaints();
            Thread.sleep(700);
            rs.closeRecordStore();
        }
    }

    /**
     * Settings loop with cursor rows 0 for rsr, 1 for dl, 2 for the obn toggle and 3 to confirm.
     * Left and right step rsr within 0..8 and dl within 0..20; enter toggles obn or, on row 3,
     * saves with setres and applies with openres before leaving. Every change sets keyh, so one
     * touch makes one step.
     */
    public static void options() throws Exception {
        run = 0;
        ex = 0;
        int cursor = 0;
        // Rows are the font height plus 4 apart; the cursor box sits at cursor*lineHeight + 33.
        int lineHeight = G.getFont().getHeight() + 4;
        while (ex == 0) {
            G.setColor(170, 160, 180);
            G.fillRect(0, 0, I.getWidth(), lineHeight * 7);
            G.setColor(150, 140, 160);
            G.fillRect(0, lineHeight * 7 - 3, I.getWidth(), 3);
            G.setColor(255, 255, 255);
            G.drawString("\u042d\u043a\u0440\u0430\u043d:", 30, 30, Graphics.TOP | Graphics.LEFT);
            G.setColor(255, 255, 255);
            G.drawString("\u0437\u0430\u0434\u0435\u0440\u0436\u043a\u0430", 30, 30 + lineHeight,
                    Graphics.TOP | Graphics.LEFT);
            G.drawString("\u043e\u0431\u043d.\u0438\u0437\u043e\u0431\u0440\u0430\u0436", 30, 30 + lineHeight * 2,
                    Graphics.TOP | Graphics.LEFT);
            G.drawString("OK", 100, 30 + lineHeight * 3, Graphics.TOP | Graphics.LEFT);
            G.setColor(0, 255, 0);
            if (rsr == 0) {
                G.drawString("\u044d\u043a\u0440.\u043c\u043e\u0431\u0438\u043b", 120, 30, Graphics.TOP | Graphics.LEFT);
            }
            if (rsr == 1) {
                G.drawString("128\u0445128", 120, 30, Graphics.TOP | Graphics.LEFT);
            }
            if (rsr == 2) {
                G.drawString("176\u0445128", 120, 30, Graphics.TOP | Graphics.LEFT);
            }
            if (rsr == 3) {
                G.drawString("128\u0445160", 120, 30, Graphics.TOP | Graphics.LEFT);
            }
            if (rsr == 4) {
                G.drawString("176x176", 120, 30, Graphics.TOP | Graphics.LEFT);
            }
            if (rsr == 5) {
                G.drawString("176\u0445208", 120, 30, Graphics.TOP | Graphics.LEFT);
            }
            if (rsr == 6) {
                G.drawString("176\u0445220", 120, 30, Graphics.TOP | Graphics.LEFT);
            }
            if (rsr == 7) {
                G.drawString("240\u0445320", 120, 30, Graphics.TOP | Graphics.LEFT);
            }
            if (rsr == 8) {
                G.drawString("360\u0445360", 120, 30, Graphics.TOP | Graphics.LEFT);
            }
            G.drawString(String.valueOf(dl), 120, 30 + lineHeight, Graphics.TOP | Graphics.LEFT);
            if (obn == 0) {
                G.setColor(0, 255, 0);
                G.drawString("\u0412\u043a\u043b", 120, 30 + lineHeight * 2, Graphics.TOP | Graphics.LEFT);
            } else {
                G.setColor(255, 0, 0);
                G.drawString("\u0412\u044b\u043a\u043b", 120, 30 + lineHeight * 2, Graphics.TOP | Graphics.LEFT);
            }
            G.setColor(255, 255, 255);
            G.fillRect(10, cursor * lineHeight + 33, 13, 7);
            refkeys();
            if (keup != 0 && cursor > 0) {
                cursor--;
                keyh = -1;
            }
            if (dia != 9) {
                if (kedown != 0 && cursor < 4) {
                    cursor++;
                    keyh = -1;
                }
            } else if (kedown != 0 && cursor < 3) {
                cursor++;
                keyh = -1;
            }
            if (keleft != 0) {
                if (cursor == 0 && rsr > 0) {
                    rsr--;
                }
                if (cursor == 1 && dl > 0) {
                    dl--;
                }
                keyh = -1;
            }
            if (keright != 0) {
                if (cursor == 0 && rsr < 8) {
                    rsr++;
                }
                if (cursor == 1 && dl < 20) {
                    dl++;
                }
                keyh = -1;
            }
            if (keenter != 0) {
                if (cursor == 2) {
                    if (obn == 0) {
                        obn = 1;
                    } else {
                        obn = 0;
                    }
                    keyh = -1;
                }
                if (cursor == 3) {
                    setres();
                    openres();
                    ex = 1;
                }
            }
            kp = 0;
            T.repaint();
            T.serviceRepaints();
        }
    }

    /**
     * Main menu loop: enter on row 0 toggles zvuk, row 1 calls loadgame, row 2 starts the init
     * script in mode 3, row 3 opens options and row 4 leaves. Row 4 is drawn and reachable only
     * while dia is not 9. After leaving, the remembered music restarts if sound is on.
     */
    public static void menu() throws Exception {
        openres();
        run = 0;
        ex = 0;
        int cursor = 1;
        int lineHeight = G.getFont().getHeight() + 4;
        while (ex == 0) {
            G.setColor(170, 160, 180);
            G.fillRect(0, 0, I.getWidth(), lineHeight * 7);
            G.setColor(150, 140, 160);
            G.fillRect(0, lineHeight * 7 - 3, I.getWidth(), 3);
            G.setColor(255, 255, 255);
            G.drawString("\u0417\u0432\u0443\u043a:", 30, 30, Graphics.TOP | Graphics.LEFT);
            // P.close is called on every pass while zvuk is 0.
            if (zvuk == 0) {
                P.close();
                G.setColor(255, 0, 0);
                G.drawString("\u0412\u044b\u043a\u043b", 90, 30, Graphics.TOP | Graphics.LEFT);
            } else {
                G.setColor(0, 255, 0);
                G.drawString("\u0412\u043a\u043b", 90, 30, Graphics.TOP | Graphics.LEFT);
            }
            G.setColor(255, 255, 255);
            G.drawString("\u0417\u0430\u0433\u0440\u0443\u0437\u0438\u0442\u044c \u0418\u0433\u0440\u0443", 30,
                    30 + lineHeight, Graphics.TOP | Graphics.LEFT);
            G.drawString("\u041d\u043e\u0432\u0430\u044f \u0418\u0433\u0440\u0430", 30, 30 + lineHeight * 2,
                    Graphics.TOP | Graphics.LEFT);
            G.drawString("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438", 30, 30 + lineHeight * 3,
                    Graphics.TOP | Graphics.LEFT);
            if (dia != 9) {
                G.drawString("\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c..", 30,
                        30 + lineHeight * 4, Graphics.TOP | Graphics.LEFT);
            }
            G.fillRect(10, cursor * lineHeight + 33, 13, 7);
            refkeys();
            if (keup != 0 && cursor > 0) {
                cursor--;
                keyh = -1;
            }
            if (dia != 9) {
                if (kedown != 0 && cursor < 4) {
                    cursor++;
                    keyh = -1;
                }
            } else if (kedown != 0 && cursor < 3) {
                cursor++;
                keyh = -1;
            }
            if (keenter != 0) {
                if (cursor == 0) {
                    if (zvuk == 0) {
                        zvuk = 1;
                    } else {
                        zvuk = 0;
                    }
                }
                if (cursor == 1) {
                    loadgame();
                }
                if (cursor == 2) {
                    runobj("init");
                    dia = 3;
                    ex = 1;
                }
                if (cursor == 3) {
                    options();
                    // options ends by setting ex to 1, so it is reset here to keep the menu open.
                    ex = 0;
                }
                if (cursor == 4) {
                    ex = 1;
                }
                keyh = -1;
            }
            kp = 0;
            T.repaint();
            T.serviceRepaints();
        }
        if (mus.compareTo("") != 0 && zvuk == 1) {
            ope = music(mus, -1);
        }
    }

    // runs the script of object gi until it stops
    public static void runobje(int gi) throws Exception {
        // nf restarts at 0, so loops left open by an earlier run are forgotten.
        nf = 0;
        run = 1;
        // In dialog mode nothing runs here, because R's own loop handles those rows. In mode 3, ii
        // keeps the row where the script stopped; otherwise the object starts at obji[gi].
        if (dia != 2) {
            if (dia != 3) {
                ii = obji[gi];
            }
            // An object already run through opcode 50 this frame is not run again.
            if (so != gi) {
                while (run == 1) {
                    // executed keeps the row that ran; the drawing below happens only if ii did
                    // not jump. Jump targets hold the row before the destination, because ii++
                    // follows every row.
                    int executed = ii;
                    if (isc[0][ii] == 10) {
                        // Opcode 10 jumps into another object's script at row obji[obj] + offset,
                        // stored minus 1. Example: object 3 starting at row 120 with offset 5 sets
                        // ii to 124, so row 125 runs next.
                        ii = obji[isc[1][ii]] + isc[2][ii] - 1;
                    } else if (isc[0][ii] == 2) {
                        // Opcodes 2, 3 and 4 jump to a computed row, or to isc[2] when the
                        // expression is 1 (opcode 3) or 0 (opcode 4).
                        ii = vv(isc[1][ii]);
                    } else if (isc[0][ii] == 3) {
                        if (vv(isc[1][ii]) == 1) {
                            ii = isc[2][ii];
                        }
                    } else if (isc[0][ii] == 4) {
                        if (vv(isc[1][ii]) == 0) {
                            ii = isc[2][ii];
                        }
                    } else if (isc[0][ii] == 5) {
                        // Opcode 5 evaluates a statement with prisv 1, so its first variable can
                        // be assigned.
                        prisv = 1;
                        ope = vv(isc[1][ii]);
                    } else if (isc[0][ii] == 6) {
                        // Opcodes 6 and 7 jump when a key is pressed or not; 41 and 42 also set
                        // keyh, consuming the touch so it cannot fire again while held.
                        if (key(isc[1][ii]) == 1) {
                            ii = isc[2][ii];
                        }
                    } else if (isc[0][ii] == 7) {
                        if (key(isc[1][ii]) == 0) {
                            ii = isc[2][ii];
                        }
                    } else if (isc[0][ii] == 41) {
                        if (key(isc[1][ii]) == 1) {
                            ii = isc[2][ii];
                            keyh = -1;
                        }
                    } else if (isc[0][ii] == 42) {
                        if (key(isc[1][ii]) == 0) {
                            ii = isc[2][ii];
                        } else {
                            keyh = -1;
                        }
                    } else if (isc[0][ii] == 24) {
                        // Opcodes 24 and 25 jump when a point is inside or outside the box of
                        // object isc[3]; 48 and 49 test the running object's own box.
                        if (stalk(vv(isc[1][ii]), vv(isc[2][ii]), vv(isc[3][ii])) == 1) {
                            ii = isc[4][ii];
                        }
                    } else if (isc[0][ii] == 25) {
                        if (stalk(vv(isc[1][ii]), vv(isc[2][ii]), vv(isc[3][ii])) == 0) {
                            ii = isc[4][ii];
                        }
                    } else if (isc[0][ii] == 48) {
                        if (stalk(vv(isc[1][ii]), vv(isc[2][ii]), gi) == 1) {
                            ii = isc[4][ii];
                        }
                    } else if (isc[0][ii] == 49) {
                        if (stalk(vv(isc[1][ii]), vv(isc[2][ii]), gi) == 0) {
                            ii = isc[4][ii];
                        }
                    } else if (isc[0][ii] == 22) {
                        // Opcode 22 resets the variable named by the first character of the sl
                        // entry to the copy in isc[3] of its declaration row, taken when that
                        // opcode 20 last ran.
                        table[S.charAt(sl[isc[1][ii] - 64000], 0) - 97] =
                                isc[3][posit[S.charAt(sl[isc[1][ii] - 64000], 0) - 97]];
                    } else if (isc[0][ii] == 23) {
                        // Opcode 23 resets field n of object isc[1] from isc[3] of that row, n
                        // being the second character of the sl entry minus 96, so 'a' is field 1.
                        ope = obji[isc[1][ii]] + (S.charAt(sl[isc[2][ii] - 64000], 1) - 96);
                        isc[2][ope] = isc[3][ope];
                    } else if (isc[0][ii] == 39) {
                        // push the position in table a/b out of a solid map tile
                        int pointX = vv(isc[1][ii]);
                        int pointY = vv(isc[2][ii]);
                        // table[0] and table[1] are variables a and b, the position, and the
                        // offsets keep the probe's distance from it. With the probe on a kind-1
                        // tile, direction 0 moves it just above the tile, 1 below, 2 right and 3
                        // left. Example: siz 30, probe y 95 (tile top 90) and b 80 give offset 15,
                        // so b becomes 90-16 = 74 and the probe sits at 89.
                        int offsetX = pointX - table[0];
                        int offsetY = pointY - table[1];
                        if (pointX > 0 && pointY > 0 && b[pointX / siz][pointY / siz] == 1) {
                            if (isc[3][ii] == 0) {
                                table[1] = pointY / siz * siz - (offsetY + 1);
                            } else if (isc[3][ii] == 1) {
                                table[1] = pointY / siz * siz + siz + 1 - offsetY;
                            } else if (isc[3][ii] == 2) {
                                table[0] = pointX / siz * siz + siz + 1 - offsetX;
                            } else if (isc[3][ii] == 3) {
                                table[0] = pointX / siz * siz - (offsetX + 1);
                            }
                        }
                    } else if (isc[0][ii] == 40) {
                        int pointX = vv(isc[2][ii]);
                        int pointY = vv(isc[3][ii]);
                        // Opcode 40: when the probe lies in the running object's box, object
                        // isc[1] is moved beside it, using variables a..d (table[0..3]) as this
                        // object's x, y, width and height; directions 0 and 2 put the other's
                        // probe point just above or left of this box, and 1 and 3 put its top or
                        // left edge at this box's bottom or right edge.
                        if (stalk(pointX, pointY, gi) == 1) {
                            int offsetX = pointX - isc[2][obji[isc[1][ii]] + 1];
                            int offsetY = pointY - isc[2][obji[isc[1][ii]] + 2];
                            if (isc[4][ii] == 0) {
                                isc[2][obji[isc[1][ii]] + 2] = table[1] - (offsetY + 1);
                            } else if (isc[4][ii] == 1) {
                                isc[2][obji[isc[1][ii]] + 2] = table[1] + table[3];
                            } else if (isc[4][ii] == 2) {
                                isc[2][obji[isc[1][ii]] + 1] = table[0] - (offsetX + 1);
                            } else if (isc[4][ii] == 3) {
                                isc[2][obji[isc[1][ii]] + 1] = table[0] + table[2];
                            }
                        }
                    } else if (isc[0][ii] == 18) {
                        // Opcode 18 opens a loop: the assignment sets the loop variable, tper
                        // gives its letter code, and the second operand gives the end value.
                        // Opcode 19 adds 1 and returns to the row of 18 until the variable reaches
                        // the end. Example: i=1 to 3 runs the body for 1, 2 and 3.
                        nf++;
                        teki[nf] = ii;
                        prisv = 1;
                        ope = vv(isc[1][ii]);
                        cper[nf] = tper;
                        count[nf] = vv(isc[2][ii]);
                    } else if (isc[0][ii] == 19) {
                        if (table[cper[nf] - 97] < count[nf]) {
                            table[cper[nf] - 97] = table[cper[nf] - 97] + 1;
                            ii = teki[nf];
                        } else {
                            nf--;
                        }
                    } else if (isc[0][ii] == 20) {
                        // Opcode 20 declares a variable from its row: isc[2] holds the value to
                        // load, isc[3] keeps a copy that opcode 22 can return to, and posit points
                        // the variable at this row.
                        msv = 0;
                        table[S.charAt(sl[isc[1][ii] - 64000], 0) - 97] = isc[2][ii];
                        isc[3][ii] = isc[2][ii];
                        posit[S.charAt(sl[isc[1][ii] - 64000], 0) - 97] = ii;
                    } else if (isc[0][ii] == 21) {
                        // Opcode 21 writes the variable back into its declaration row, so the next
                        // pass over opcode 20 loads the value it had rather than the earlier one.
                        msv = 0;
                        isc[2][posit[S.charAt(sl[isc[1][ii] - 64000], 0) - 97]] =
                                table[S.charAt(sl[isc[1][ii] - 64000], 0) - 97];
                    } else if (isc[0][ii] == 14) {
                        // Opcode 14 waits isc[1] ms, then restamps time so naekran does not count
                        // the wait as a late frame.
                        dt = (int) System.currentTimeMillis();
                        while ((int) System.currentTimeMillis() - dt < isc[1][ii]) {
                        }
                        time = (int) System.currentTimeMillis();
                    } else if (isc[0][ii] == 15) {
                        // Opcode 15 reads the text of the next rows as space-separated numbers
                        // into ma[column][row], both counted from 1; empty words leave their cell
                        // unchanged.
                        int columns = isc[1][ii];
                        int rows = isc[2][ii];
                        // Row and column start at 1; ii stops on the last text row, as ii++ follows.
                        for (int row = 1; rows >= row; row++) {
                            ii++;
                            String text = sl[isc[1][ii]];
                            for (int column = 1; columns >= column; column++) {
                                String word = rw(text, column);
                                if (word.compareTo("") != 0) {
                                    ma[column][row] = Integer.parseInt(word);
                                }
                            }
                        }
                    } else if (isc[0][ii] == 16) {
                        // Opcode 16 plays the file named by sl[isc[1]] with isc[2] as the loop
                        // count.
                        ope = music(sl[isc[1][ii]], isc[2][ii]);
                    } else if (isc[0][ii] == 38) {
                        p1i = isc[1][ii];
                    } else if (isc[0][ii] == 43) {
                        // Opcode 43 replaces the script with the one named by the expression and
                        // continues it in mode 3 from row 0.
                        dia = 3;
                        runobj(sl[vv(isc[1][ii])]);
                        xx = 0;
                        yy = 0;
                        cx = 0;
                        cy = 0;
                        M.gi = 0;
                        run = 2;
                        // the new script starts at row 0 after the ii++ below
                        ii = -1;
                    } else if (isc[0][ii] == 44) {
                        // Opcode 44 opens the map named by the expression; run 2 then leaves this
                        // object at once.
                        dia = 7;
                        cx = wid / 2;
                        cy = hei / 2;
                        w = wid / siz;
                        h = hei / siz;
                        zo = 999;
                        openmap(sl[vv(isc[1][ii])]);
                        run = 2;
                        ii = 0;
                        wait = 0;
                    } else if (isc[0][ii] == 47) {
                        // Opcode 47 acts only in map play: it switches to mode 3, continuing this
                        // object's script from the next row in screen coordinates.
                        if (dia == 0) {
                            dia = 3;
                            M.gi = gi;
                            run = 2;
                            xx = 0;
                            yy = 0;
                            cx = 0;
                            cy = 0;
                        }
                    } else if (isc[0][ii] != 46) {
                        if (isc[0][ii] == 50) {
                            // Opcode 50 runs object isc[1] in place unless it was the last one run
                            // this way; ox and oy save the caller's a and b, and op its row,
                            // because the nested run overwrites ii. so then blocks that object for
                            // the rest of the frame.
                            if (so != isc[1][ii]) {
                                ox = table[0];
                                oy = table[1];
                                op = ii;
                                runobje(isc[1][ii]);
                                so = isc[1][op];
                                ii = op;
                            }
                        } else if (isc[0][ii] == 52) {
                            // Opcode 52 restores the checkpoint, sets ii to object 1's start row
                            // and ends this run.
                            resethex();
                            ii = obji[1];
                            run = 2;
                        } else if (isc[0][ii] == 53) {
                            checkpoint(isc[1][ii]);
                        } else if (isc[0][ii] == 13) {
                            // Opcode 13 ends a frame; in mode 3 it also reads touches and opens
                            // the menu on keyp 100.
                            naekran();
                            if (dia == 3) {
                                refkeys();
                                if (keyp == 100) {
                                    menu();
                                }
                            }
                        } else if (isc[0][ii] == 27) {
                            // Opcode 27 opens the dialog that follows it once per object: zo
                            // remembers the opener, and a repeat visit jumps to isc[1] instead.
                            if (gi != zo) {
                                zo = gi;
                                dia = 1;
                                si = ii;
                                ei = ii + 3;
                                dialog();
                                run = 2;
                            } else {
                                ii = isc[1][ii];
                            }
                        } else if (isc[0][ii] == 666) {
                            // Opcode 666 ends the script; a mode-3 script returns to map play with
                            // the camera centred.
                            run = 0;
                            if (dia == 3) {
                                dia = 0;
                                cx = wid / 2;
                                cy = hei / 2;
                            }
                        }
                    }
                    // Drawing opcodes are skipped on frames naekran marked late; a row reached by a
                    // jump is not drawn.
                    if (wait == 0 && ii == executed) {
                        // Opcodes 8, 9, 12, 26, 35, 36 and 37 draw at operand positions shifted by
                        // the camera; 11 sets the colour through col, and 45 fills the play area.
                        if (isc[0][ii] == 8) {
                            reg(vv(isc[1][ii]), vv(isc[2][ii]) - xx + cx,
                                    vv(isc[3][ii]) - yy + cy, vv(isc[4][ii]),
                                    vv(isc[5][ii]), vv(isc[6][ii]), vv(isc[7][ii]));
                        } else if (isc[0][ii] == 9) {
                            drw(vv(isc[1][ii]), vv(isc[2][ii]) - xx + cx,
                                    vv(isc[3][ii]) - yy + cy);
                        } else if (isc[0][ii] == 11) {
                            G.setColor(col(vv(isc[1][ii])), col(vv(isc[2][ii])),
                                    col(vv(isc[3][ii])));
                        } else if (isc[0][ii] == 12) {
                            G.fillRect(vv(isc[1][ii]) - xx + cx, vv(isc[2][ii]) - yy + cy,
                                    vv(isc[3][ii]), vv(isc[4][ii]));
                        } else if (isc[0][ii] == 45) {
                            G.fillRect(0, 0, wid, hei);
                        } else if (isc[0][ii] == 26) {
                            drtext(vv(isc[1][ii]) - xx + cx, vv(isc[2][ii]) - yy + cy,
                                    sl[isc[3][ii]], vv(isc[4][ii]));
                        } else if (isc[0][ii] == 35) {
                            G.drawLine(vv(isc[1][ii]) - xx + cx, vv(isc[2][ii]) - yy + cy,
                                    vv(isc[3][ii]) - xx + cx, vv(isc[4][ii]) - yy + cy);
                        } else if (isc[0][ii] == 36) {
                            drtext(vv(isc[1][ii]) - xx + cx, vv(isc[2][ii]) - yy + cy,
                                    String.valueOf(vv(isc[3][ii])), vv(isc[4][ii]));
                        } else if (isc[0][ii] == 37) {
                            G.fillArc(vv(isc[1][ii]) - xx + cx, vv(isc[2][ii]) - yy + cy,
                                    vv(isc[3][ii]), vv(isc[4][ii]), 0, 360);
                        }
                    }
                    ii++;
                }
            }
            if (run == 2) {
                run = 1;
            }
            // run is left at 1 on return, the state refkeys treats as map play.
            run = 1;
        }
    }

    public static String ing(int arg) throws Exception {
        String result;
        if (arg < 64000) {
            result = String.valueOf(arg);
        } else {
            result = sl[arg - 64000];
        }
        return result;
    }

    public static void R() throws Exception {
        // Sets every shared field before the first menu; the arrays get their sizes here: isc
        // 8x2001, sl 1025 entries, the image cache 64 slots and the tile grids 257x257.
        RNG = new Random();
        IC = new int[25];
        KC = 0;
        KP = 0;
        isc = new int[8][2001];
        sl = new String[1025];
        IC[0] = 0;
        do {
            sl[IC[0]] = "";
            IC[0]++;
        } while (IC[0] <= 1024);
        ch = 0;
        tper = 0;
        prisv = 0;
        scripthex = 0;
        ind = 0;
        ii = 0;
        ope = 0;
        xm = 0;
        ym = 0;
        xm1 = 0;
        ym1 = 0;
        msv = 0;
        run = 0;
        iy = 0;
        keyp = 0;
        kp = 0;
        exc = 0;
        p1i = 0;
        keyh = 0;
        keup = 0;
        kedown = 0;
        keleft = 0;
        keright = 0;
        keenter = 0;
        table = new int[26];
        ma = new int[33][33];
        abc = "";
        sour = "";
        cp = 0;
        ip = 0;
        sm = 0;
        ik = 0;
        time = 0;
        tm = 0;
        fps = 0;
        nf = 0;
        cper = new int[9];
        teki = new int[9];
        count = new int[9];
        musica = "";
        imgname = new String[64];
        IC[0] = 0;
        do {
            imgname[IC[0]] = "";
            IC[0]++;
        } while (IC[0] <= 63);
        imgmil = new int[64];
        imgdata = new Image[64];
        IC[0] = 0;
        do {
            imgdata[IC[0]] = Image.createImage(1, 1);
            IC[0]++;
        } while (IC[0] <= 63);
        imi = 0;
        imc = 0;
        objcount = 0;
        blank = Image.createImage(1, 1);
        obji = new int[64];
        objd = new int[64];
        zo = 0;
        oi = 0;
        posit = new int[26];
        oby = 0;
        ply = 0;
        zvuk = 0;
        gauge = 0;
        invi = new int[24];
        invs = new String[24];
        IC[0] = 0;
        do {
            invs[IC[0]] = "";
            IC[0]++;
        } while (IC[0] <= 23);
        invv = 0;
        a = new int[257][257];
        b = new int[257][257];
        mapname = 0;
        imname = 0;
        mapw = 0;
        maph = 0;
        siz = 0;
        wait = 0;
        dt = 0;
        xx = 0;
        yy = 0;
        wid = 0;
        hei = 0;
        w = 0;
        h = 0;
        x1 = 0;
        x2 = 0;
        y1 = 0;
        y2 = 0;
        cx = 0;
        cy = 0;
        ox = 0;
        oy = 0;
        ow = 0;
        oh = 0;
        px = 0;
        py = 0;
        an = 0;
        op = 0;
        so = 0;
        p1d = 0;
        dia = 0;
        scm = new String[513];
        IC[0] = 0;
        do {
            scm[IC[0]] = "";
            IC[0]++;
        } while (IC[0] <= 512);
        si = 0;
        ei = 0;
        kst = 0;
        scroll = 0;
        kur = 0;
        i = 0;
        j = 0;
        p2 = 0;
        p1 = 0;
        kn = 0;
        gi = 0;
        fr = 0;
        res = null;
        ex = 0;
        dl = 0;
        rsr = 0;
        obn = 0;
        mus = "";
        Lib_sensor.init();
        rsr = 0;
        dl = 0;
        obn = 0;
        p1i = 1;
        gauge = 2000;
        mus = "";
        cp = 1;
        wid = I.getWidth();
        hei = I.getHeight();
        siz = 30;
        cx = wid / 2;
        cy = hei / 2;
        w = wid / siz;
        h = hei / siz;
        zo = 999;
        so = 999;
        gi = 0;
        resetscr();
        RNG = new Random();
        // With dia 9, the first menu hides its last entry and returns only once loadgame finds a
        // save or the init script starts.
        dia = 9;
        zvuk = 1;
        menu();
        iy = 0;
        time = (int) System.currentTimeMillis();
        wait = 1;
        imc = 0;
        p1i = 1;
        // Each pass handles one frame of the current mode; the loop ends only when keyp is 999.
        while (keyp != 999) {
            if (dia == 3) {
                // Script mode draws in screen coordinates; a map frame that switched to it has moved
                // the camera since.
                xx = 0;
                yy = 0;
                cx = 0;
                cy = 0;
                runobje(gi);
            }
            if (dia == 0) {
                // Cleared each frame, so opcode 50 can run each object again.
                so = 999;
                if (KP == KEY_NUM0) {
                    dia = 5;
                }
                // On a frame after a late one, the camera update, the first tile pass and object 0
                // are skipped; the objects below still run, but with drawing off.
                if (wait == 0) {
                    xx = 0;
                    yy = 0;
                    cx = 0;
                    cy = 0;
                    // Object 0 runs first, in screen coordinates.
                    runobje(0);
                    // The camera follows p1i, placing its top-left 20 px left of and above the
                    // screen centre.
                    xx = isc[2][obji[p1i] + 1];
                    yy = isc[2][obji[p1i] + 2];
                    cx = wid / 2 - 20;
                    cy = hei / 2 - 20;
                    // Visible tile range with a one-tile margin on each side. Example: xx 300, cx
                    // 68 and siz 30 give (300-68)/30 = 7, so with w 5 columns 6 to 13 are drawn.
                    x1 = (xx - cx) / siz - 1;
                    x2 = (xx - cx) / siz + w;
                    y1 = (yy - cy) / siz - 1;
                    y2 = (yy - cy) / siz + h;
                    // map tiles below the objects
                    i = x1;
                    while (x2 + 1 >= i) {
                        j = y1;
                        while (y2 + 1 >= j) {
                            // Tile n sits in sheet column n%6 (n - n/6*6) and row n/6; kind 4 adds
                            // an/8 columns (0 or 1) and kind 5 adds an/4 (0 to 3). Kind-2 cells
                            // draw sheet cell 0,0 here and their own image in the pass after the
                            // objects; tile number 0 is not drawn.
                            if (i > -1 && j > -1 && i < mapw && j < maph && a[i][j] > 0) {
                                if (b[i][j] != 2) {
                                    if (b[i][j] == 4) {
                                        reg(0, i * siz - xx + cx, j * siz - yy + cy,
                                                (a[i][j] - a[i][j] / 6 * 6 + an / 8) * siz,
                                                a[i][j] / 6 * siz, siz, siz);
                                    } else if (b[i][j] == 5) {
                                        reg(0, i * siz - xx + cx, j * siz - yy + cy,
                                                (a[i][j] - a[i][j] / 6 * 6 + an / 4) * siz,
                                                a[i][j] / 6 * siz, siz, siz);
                                    } else {
                                        reg(0, i * siz - xx + cx, j * siz - yy + cy,
                                                (a[i][j] - a[i][j] / 6 * 6) * siz,
                                                a[i][j] / 6 * siz, siz, siz);
                                    }
                                } else {
                                    reg(0, i * siz - xx + cx, j * siz - yy + cy, 0, 0, siz, siz);
                                }
                            }
                            j++;
                        }
                        i++;
                    }
                }
                // p1d -1 means the followed object has not run yet this frame.
                p1d = -1;
                i = 1;
                // An object that switched to script mode (47) ends the objects' turn in this frame.
                while (objcount - 1 >= i && dia == 0) {
                    // Objects 1 to objcount-1 run except p1i and object 2, and only those whose
                    // position lies within the view plus a 50 px margin.
                    if (i != p1i && i != 2) {
                        ox = isc[2][obji[i] + 1];
                        oy = isc[2][obji[i] + 2];
                        ow = isc[2][obji[i] + 3];
                        oh = isc[2][obji[i] + 4];
                        if (ox > xx - cx - siz - 50 && ox < xx + cx + 50
                                && oy > yy - cy - siz - 50 && oy < yy + cy + 50) {
                            if (objd[i] == 1) {
                                runobje(i);
                            }
                            // Mode-0 objects are ordered against p1i by depth: p1i runs before the
                            // first one whose bottom (y + height) lies below its own, so that
                            // object is drawn over it. Mode-2 objects always come after p1i.
                            if (objd[i] == 0) {
                                ply = yy + isc[2][obji[p1i] + 4];
                                oby = oy + oh;
                                if (ply < oby && p1d != 0) {
                                    runobje(p1i);
                                    p1d = 0;
                                }
                            }
                            if (objd[i] == 2 && p1d != 0) {
                                p1d = 0;
                                runobje(p1i);
                            }
                            // Mode-0 and mode-2 objects run here after that check; mode-1 objects
                            // ran above.
                            if (objd[i] != 1 && i != p1i) {
                                runobje(i);
                            }
                        }
                    }
                    i++;
                }
                // If no object caused it to run earlier, p1i runs last.
                if (p1d != 0 && dia == 0) {
                    runobje(p1i);
                }
                // px and py are the bottom centre of the followed object.
                px = isc[2][obji[p1i] + 1] + isc[2][obji[p1i] + 3] / 2;
                py = isc[2][obji[p1i] + 2] + isc[2][obji[p1i] + 4];
                if (wait == 0) {
                    // map tiles drawn over the objects
                    i = x1;
                    while (x2 + 1 >= i) {
                        j = y1;
                        while (y2 + 1 >= j) {
                            if (i > -1 && j > -1 && i < mapw && j < maph && b[i][j] == 2) {
                                reg(0, i * siz - xx + cx, j * siz - yy + cy,
                                        (a[i][j] - a[i][j] / 6 * 6) * siz,
                                        a[i][j] / 6 * siz, siz, siz);
                            }
                            j++;
                        }
                        i++;
                    }
                    // Object 2 in mode 1 runs last in screen coordinates; the camera then returns
                    // to p1i, this time centred without the 20 px shift.
                    if (objd[2] == 1 && dia == 0) {
                        xx = 0;
                        yy = 0;
                        cx = 0;
                        cy = 0;
                        runobje(2);
                        xx = isc[2][obji[p1i] + 1];
                        yy = isc[2][obji[p1i] + 2];
                        cx = wid / 2;
                        cy = hei / 2;
                    }
                    an++;
                    if (an > 15) {
                        an = 0;
                    }
                }
                // The frame is shown, then touches are read; keyp 100 opens the menu.
                naekran();
                refkeys();
                if (keyp == 100) {
                    menu();
                }
            }
            // Dialog mode runs rows from ii until exc is set, then starts again from si next frame
            // unless the dialog has ended.
            if (dia == 2) {
                exc = 0;
                do {
                    if (isc[0][ii] == 29) {
                        // Opcode 29 draws an image slot at the top-left; 30 draws a portrait frame
                        // with that image and a name in font 2.
                        drw(isc[1][ii], 0, 0);
                    } else if (isc[0][ii] == 30) {
                        G.setColor(60, 60, 70);
                        G.fillRect(7, 7, 63, 75);
                        G.fillRect(64, 6, wid - 5, 30);
                        drw(isc[1][ii], 10, 10);
                        drtext(65, 10, sl[isc[2][ii]], 2);
                    } else if (isc[0][ii] == 2) {
                        ii = vv(isc[1][ii]);
                    } else if (isc[0][ii] == 3) {
                        if (vv(isc[1][ii]) == 1) {
                            ii = isc[2][ii];
                        }
                    } else if (isc[0][ii] == 4) {
                        if (vv(isc[1][ii]) == 0) {
                            ii = isc[2][ii];
                        }
                    } else if (isc[0][ii] == 5) {
                        prisv = 1;
                        ope = vv(isc[1][ii]);
                    } else if (isc[0][ii] == 6) {
                        if (key(isc[1][ii]) == 1) {
                            ii = isc[2][ii];
                        }
                    } else if (isc[0][ii] == 7) {
                        if (key(isc[1][ii]) == 0) {
                            ii = isc[2][ii];
                        }
                    } else if (isc[0][ii] == 41) {
                        if (key(isc[1][ii]) == 1) {
                            ii = isc[2][ii];
                            keyh = -1;
                        }
                    } else if (isc[0][ii] == 42) {
                        if (key(isc[1][ii]) == 0) {
                            ii = isc[2][ii];
                        } else {
                            keyh = -1;
                        }
                    } else if (isc[0][ii] == 5) {
                        ope = vv(isc[1][ii]);
                    } else if (isc[0][ii] == 24) {
                        if (stalk(vv(isc[1][ii]), vv(isc[2][ii]), vv(isc[3][ii])) == 1) {
                            ii = isc[4][ii];
                        }
                    } else if (isc[0][ii] == 25) {
                        if (stalk(vv(isc[1][ii]), vv(isc[2][ii]), vv(isc[3][ii])) == 0) {
                            ii = isc[4][ii];
                        }
                    } else if (isc[0][ii] == 13) {
                        naekran();
                    } else if (isc[0][ii] == 14) {
                        // Opcode 14 shows a text page in the lower half: lines scroll-6 to
                        // scroll+kst are visited so a '^' above the view still switches to font 2,
                        // and only lines from scroll on are drawn, 15 px apart. After isc[1] ms of
                        // frames, the next page is laid out from the following row.
                        kur = 0;
                        kn = 0;
                        exc = 1;
                        dt = (int) System.currentTimeMillis();
                        G.setColor(255, 255, 255);
                        G.fillRect(0, hei / 2, wid, hei);
                        G.setColor(0, 0, 0);
                        G.drawLine(0, hei / 2, wid, hei / 2);
                        // kst is the number of lines that fit, for example 104/18 + 1 = 6 for hei
                        // 208.
                        kst = hei / 2 / 18 + 1;
                        j = scroll - 6;
                        while (scroll + kst >= j) {
                            if (j > -1) {
                                if (S.charAt(scm[j], 0) == 94) {
                                    kn = -1;
                                } else if (S.charAt(scm[j], 0) == 35) {
                                    kn = 0;
                                } else if (j > scroll - 1) {
                                    if (kn == 0) {
                                        drtext(5, hei / 2 + j * 15 - scroll * 15, scm[j], 1);
                                    } else {
                                        drtext(5, hei / 2 + j * 15 - scroll * 15, scm[j], 2);
                                    }
                                }
                            }
                            j++;
                        }
                        climg();
                        tm = (int) System.currentTimeMillis();
                        do {
                            naekran();
                        } while ((int) System.currentTimeMillis() - tm <= isc[1][ii]);
                        si = ii + 1;
                        dia = 1;
                        dialog();
                        keyp = 0;
                        keyh = -1;
                    } else if (isc[0][ii] == 16) {
                        ope = music(sl[isc[1][ii]], isc[2][ii]);
                    } else if (isc[0][ii] == 18) {
                        nf++;
                        teki[nf] = ii;
                        prisv = 1;
                        ope = vv(isc[1][ii]);
                        cper[nf] = tper;
                        count[nf] = vv(isc[2][ii]);
                    } else if (isc[0][ii] == 19) {
                        if (table[cper[nf] - 97] < count[nf]) {
                            table[cper[nf] - 97] = table[cper[nf] - 97] + 1;
                            ii = teki[nf];
                        } else {
                            nf--;
                        }
                    } else if (isc[0][ii] == 21) {
                        msv = 0;
                        isc[2][posit[S.charAt(sl[isc[1][ii] - 64000], 0) - 97]] =
                                table[S.charAt(sl[isc[1][ii] - 64000], 0) - 97];
                    } else if (isc[0][ii] == 38) {
                        // Opcode 38 here swaps the start rows of object 1 and object isc[1].
                        ope = obji[1];
                        obji[1] = obji[isc[1][ii]];
                        obji[isc[1][ii]] = ope;
                    } else if (isc[0][ii] == 43) {
                        runobj(sl[vv(isc[1][ii])]);
                        // the dialog ends; the new script starts at row 0 after the ii++ below
                        exc = 1;
                        ii = -1;
                        xx = 0;
                        yy = 0;
                        cx = 0;
                        cy = 0;
                        dia = 3;
                        gi = 0;
                    } else if (isc[0][ii] == 44) {
                        // Opcode 44 opens a map; openmap itself switches dia to 0.
                        dia = 7;
                        cx = wid / 2;
                        cy = hei / 2;
                        w = wid / siz;
                        h = hei / siz;
                        zo = 999;
                        openmap(sl[vv(isc[1][ii])]);
                        wait = 0;
                    } else if (isc[0][ii] == 33) {
                        // choice menu: '^' starts a choice, '#' ends it with its jump target
                        exc = 1;
                        // ii moves to ei, so this frame's pass ends with the choice page on
                        // screen; each frame first paints a grey box behind every choice block.
                        ii = ei;
                        kn = 0;
                        G.setColor(255, 255, 255);
                        G.fillRect(0, hei / 2, wid, hei);
                        G.setColor(0, 0, 0);
                        G.drawLine(0, hei / 2, wid, hei / 2);
                        kst = hei / 2 / 18 + 1;
                        j = scroll - 6;
                        while (scroll + kst >= j) {
                            if (j > -1) {
                                p1 = j;
                                if (p1 < scroll) {
                                    p1 = scroll;
                                }
                                if (S.charAt(scm[j], 0) == 94) {
                                    p2 = j;
                                    do {
                                        p2++;
                                    } while (S.charAt(scm[p2], 0) != 35);
                                    G.setColor(150, 150, 140);
                                    G.fillRect(3, hei / 2 + p1 * 15 - scroll * 15, wid - 5, (p2 - p1) * 15 + 10);
                                }
                            }
                            j++;
                        }
                        j = scroll - 6;
                        while (scroll + kst >= j) {
                            if (j > -1) {
                                if (S.charAt(scm[j], 0) == 94) {
                                    kn = -1;
                                } else if (S.charAt(scm[j], 0) == 35) {
                                    kn = 0;
                                } else if (j > scroll - 1) {
                                    if (kn == 0) {
                                        drtext(5, hei / 2 + j * 15 - scroll * 15, scm[j], 1);
                                    } else {
                                        drtext(5, hei / 2 + j * 15 - scroll * 15, scm[j], 2);
                                    }
                                }
                            }
                            j++;
                        }
                        // The cursor image in slot 3 marks line kur at the right edge.
                        drw(3, wid - 30, (kur - scroll) * 15 + hei / 2);
                        refkeys();
                        if (keup != 0) {
                            kur--;
                        }
                        if (kedown != 0) {
                            kur++;
                        }
                        if (keenter != 0) {
                            j = kur - 1;
                            do {
                                j++;
                                if (j > 126) {
                                    showmessage("\u0437\u0430 \u043c\u0430\u0441\u0441\u0438\u0432 scm");
                                }
                            } while (S.charAt(scm[j], 0) != 35);
                            ii = Integer.parseInt(rw(scm[j], 2));
                            si = ii;
                            dia = 1;
                            dialog();
                            keyp = 0;
                            keyh = -1;
                        }
                    } else if (isc[0][ii] == 34) {
                        // Opcode 34 ends the dialog, and the script continues after it in mode 3.
                        exc = 1;
                        dia = 3;
                        xx = 0;
                        yy = 0;
                        cx = 0;
                        cy = 0;
                    }
                    // Keeps the cursor near the middle of the box: scroll = kur - kst/2, at least
                    // 0, so kur 8 and kst 6 give 5. kur stays at 0 or more and steps back when the
                    // line after it is unused.
                    scroll = kur - kst / 2;
                    if (scroll < 0) {
                        scroll = 0;
                    }
                    if (kur < 0) {
                        kur = 0;
                    }
                    if (scm[kur + 1].compareTo(" ") == 0) {
                        kur--;
                    }
                    // Passing the page end ei ends this frame's pass.
                    if (ii > ei) {
                        exc = 1;
                    }
                    ii++;
                } while (exc != 1);
                // While the dialog goes on, the next frame runs the page again from si.
                if (dia != 3) {
                    ii = si;
                }
                naekran();
                refkeys();
            }
        }
        // Reached once keyp is 999, ending the application through destroyApp on FW.fw.
        FW.fw.destroyApp(true);
    }
}
