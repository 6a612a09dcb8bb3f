/*
 * Walks the player right on map 1, opens the menu and picks item 4, then checks that the map is
 * drawn again with the player where it stood and map 1 still loaded.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuContinueTest {

    @Test
    public void lowerLeftTouchOpensMenuAndContinueReturnsToTheMap() throws Exception {
        Phone.start();
        Phone.newGame();
        Phone.hold(M.I.getWidth() - 10, M.I.getHeight() / 2, 300);
        int walked = Phone.playerX();
        Phone.openMenu();
        Phone.down();
        Phone.down();
        Phone.down();
        // Three down touches from item 1 put the cursor on item 4.
        Phone.waitForCursor(4);
        Phone.enter();
        final int w = M.I.getWidth();
        final int h = M.I.getHeight();
        Phone.waitFor("the map drawn again", new Phone.Condition() {
            public boolean holds() {
                return Phone.pixel(w / 2 - 10, h / 2 - 10) == 0xFFFF00;
            }
        });
        assertEquals(walked, Phone.playerX());
        assertEquals(1, M.mapname);
    }
}
