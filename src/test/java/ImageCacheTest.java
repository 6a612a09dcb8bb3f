/*
 * Sets a frame delay of 1 in Settings, then checks on map 307 that big.png in image slot 4 is
 * dropped after about nine seconds unused and is loaded again when it is drawn.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ImageCacheTest {

    @Test
    public void bigImageUnusedFor9SecondsIsDroppedAndLoadedAgainOnUse() throws Exception {
        Phone.start();
        // Settings: a frame delay of 1, under which each frame lets M.climg look at one image slot
        Phone.down();
        Phone.down();
        Phone.enter();
        // Cursor 0 shows that the Settings screen is open.
        Phone.waitForCursor(0);
        Phone.down();
        Phone.right();
        Phone.down();
        Phone.down();
        // The cursor at 3 stands on OK, which stores the settings.
        Phone.waitForCursor(3);
        Phone.enter();
        Phone.up();
        Phone.up();
        // The two up touches bring the main menu cursor back to Load game at item 1.
        Phone.waitForCursor(1);
        assertEquals(1, M.dl);
        // map 307 draws big.png from slot 4 until the enter touch
        Phone.loadMap(307);
        Phone.waitFor("big.png drawn", new Phone.Condition() {
            public boolean holds() {
                return Phone.pixel(5, 5) == 0x0000C8;
            }
        });
        Phone.enter();
        long unused = System.currentTimeMillis();
        Phone.waitFor("big.png dropped", new Phone.Condition() {
            public boolean holds() {
                // blank and -9 are what a dropped slot holds.
                return M.imgdata[4] == M.blank && M.imgmil[4] == -9;
            }
        });
        // The 200 ms margin under nine seconds allows for the 10 ms polling and the frame timing.
        assertEquals(true, System.currentTimeMillis() - unused >= 8800);
        // The right touch makes the script draw big.png again, which reloads it into slot 4.
        Phone.right();
        Phone.waitFor("big.png loaded and drawn again", new Phone.Condition() {
            public boolean holds() {
                return M.imgdata[4] != M.blank && Phone.pixel(5, 5) == 0x0000C8;
            }
        });
    }
}
