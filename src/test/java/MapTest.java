import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapTest {

    @Test
    public void tilesAndPlayerAreDrawnAndThePlayerWalksToTheWall() throws Exception {
        Phone.start();
        Phone.newGame();
        final int w = M.I.getWidth();
        final int h = M.I.getHeight();
        // the player's box stands at the middle, the camera on it, on floor tiles
        Phone.waitFor("the player and the tiles drawn", new Phone.Condition() {
            public boolean holds() {
                // 0x286E28 is the floor 20 pixels left of the player's box.
                return Phone.pixel(w / 2 - 10, h / 2 - 10) == 0xFFFF00 && Phone.pixel(w / 2 - 30, h / 2 - 10) == 0x286E28;
            }
        });
        Phone.hold(w - 10, h / 2, 300);
        int walked = Phone.playerX();
        // The player starts at x 60 on map 1.
        assertTrue(walked > 60);
        Phone.waitFor("the camera on the player", new Phone.Condition() {
            public boolean holds() {
                return M.xx == Phone.playerX() && Phone.pixel(w / 2 - 10, h / 2 - 10) == 0xFFFF00;
            }
        });
        // the solid wall in column 9 (from x 270) stops the 20 pixel wide player
        Phone.hold(w - 10, h / 2, 2500);
        // The wall begins at x 270; a 20 wide player stops with its right edge at 269, so at x 270
        // - 20 - 1 = 249.
        assertEquals(249, Phone.playerX());
    }
}
