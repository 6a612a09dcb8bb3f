import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

// MicroEmulator's headless device inside the test JVM, and the game started on it as the phone starts it.
class Phone {

    static void start() throws Exception {
        // This is set before Headless builds its device, so AWT opens no window.
        System.setProperty("java.awt.headless", "true");
        Headless headless = new Headless();
        // The emulator inside Headless is private; reflection reaches it to set the parameters
        // without launching a jar.
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        Common emulator = (Common) field.get(headless);
        List params = new ArrayList();
        // Record stores are held in memory rather than in files.
        params.add("--rms");
        params.add("memory");
        emulator.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
                J2SEDevice.class);
        // the MIDlet becomes the current one, as MicroEmulator's launcher does
        MIDletBridge.setCurrentMIDlet(new FW());
        // This is called on the test thread; FW makes the canvas and starts the game thread
        // itself.
        FW.fw.startApp();
        // the menu loop runs, openres done
        waitForCursor(1);
    }

    // a touch as the phone hands it on: pressed, held a moment, released
    static void touch(int x, int y) throws Exception {
        hold(x, y, 60);
    }

    // the main menu's cursor box stands beside item number item
    static void waitForCursor(final int item) throws Exception {
        // The 4 pixels of line spacing and the 36 pixel top must match the menu's layout.
        final int lineHeight = M.G.getFont().getHeight() + 4;
        waitFor("the menu cursor at item " + item, new Condition() {
            public boolean holds() {
                // The item's row must be white and the row above must not be; item 0 checks row 1
                // instead.
                return pixel(15, item * lineHeight + 36) == 0xFFFFFF
                        && pixel(15, (item == 0 ? 1 : item - 1) * lineHeight + 36) != 0xFFFFFF;
            }
        });
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        M.I.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops alpha, so colours compare as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    // touches on the 3x3 grid of the screen
    static void enter() throws Exception {
        touch(M.I.getWidth() / 2, M.I.getHeight() / 2);
    }

    static void up() throws Exception {
        touch(M.I.getWidth() / 2, 10);
    }

    static void right() throws Exception {
        touch(M.I.getWidth() - 10, M.I.getHeight() / 2);
    }

    static void down() throws Exception {
        touch(M.I.getWidth() / 2, M.I.getHeight() - 10);
    }

    // held for a while, as a player walks
    static void hold(int x, int y, int millis) throws Exception {
        // Events come from the test thread, not the game thread, as the phone's event thread would
        // send them.
        M.T.pointerPressed(x, y);
        Thread.sleep(millis);
        M.T.pointerReleased(x, y);
        // The pause lets the game see the release before the next touch.
        Thread.sleep(60);
    }

    // Load game of map n, saved as a game that reached it saves it
    static void loadMap(final int n) throws Exception {
        // Stored as the save; the menu opens with its cursor on Load game, so the enter touch
        // loads it.
        M.savegame(String.valueOf(n));
        enter();
        waitFor("map " + n, new Condition() {
            public boolean holds() {
                return M.mapname == n;
            }
        });
    }

    // the script variable a..z
    static int var(char letter) {
        // letter must be a..z, or the index falls outside table.
        return M.table[letter - 'a'];
    }

    static void waitForVar(final char letter, final int value) throws Exception {
        waitFor(letter + " = " + value, new Condition() {
            public boolean holds() {
                return var(letter) == value;
            }
        });
    }

    // the touch at the lower left of a map that opens the menu
    static void openMenu() throws Exception {
        // 5 pixels in from the lower left corner of the whole screen, not of the play area.
        touch(5, M.I.getHeight() - 5);
        waitForCursor(1);
    }

    // the player's x, field 2 of the row after its object's start
    static int playerX() {
        // Field 2 of the row after the object's start row holds x.
        return M.isc[2][M.obji[M.p1i] + 1];
    }

    // the main menu's New game, then the enter touch that init.hex waits for
    static void newGame() throws Exception {
        down();
        waitForCursor(2);
        enterNewGame();
    }

    // enter on the main menu's New game
    static void enterNewGame() throws Exception {
        enter();
        waitFor("the script init", new Condition() {
            public boolean holds() {
                return M.dia == 3;
            }
        });
        // the script's frames see the New game touch released first
        Thread.sleep(200);
        // in a script the grid covers the chosen play area
        touch(M.wid / 2, M.hei / 2);
        waitForMap(1);
    }

    static void waitForMap(final int name) throws Exception {
        waitFor("map " + name, new Condition() {
            public boolean holds() {
                // dia 0 means no dialog or script is open.
                return M.dia == 0 && M.mapname == name && M.run == 1;
            }
        });
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    // whether some pixel of the box has that colour
    static boolean shows(int color, int x, int y, int width, int height) {
        // This reads width times height pixels, one call each.
        for (int i = x; i < x + width; i++) {
            for (int j = y; j < y + height; j++) {
                if (pixel(i, j) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    // a minute, for a machine that is busy with more than the test
    static void waitFor(String what, Condition condition) throws Exception {
        // 60000 ms is the minute.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Polls every 10 ms, so a condition that holds only briefly may be missed.
            Thread.sleep(10);
        }
    }
}
