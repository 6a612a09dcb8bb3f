/*
 * Loads map 305 and checks that its layers are drawn in depth order and that animated tile types
 * step through cells of the sheet. It then checks that a right touch moves the camera to object 8.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DepthTest {

    @Test
    public void depthOrderTopTilesAnimatedTilesAndThePlayersObject() throws Exception {
        Phone.start();
        Phone.loadMap(305);
        // the camera on the player at 30,30: the screen shows the world moved by 38,60
        Phone.waitFor("the objects in their depth order", new Phone.Condition() {
            public boolean holds() {
                return Phone.pixel(70, 92) == 0xFFFF00 && Phone.pixel(85, 92) == 0xFFFF00
                        && Phone.pixel(83, 105) == 0x00FF00 && Phone.pixel(70, 107) == 0xFFFFFF
                        && Phone.pixel(108, 100) == 0xD2D2D2 && Phone.pixel(4, 4) == 0xFF00FF;
            }
        });
        // tile type 4 steps through two cells of the sheet, type 5 through four
        final boolean[] seen = new boolean[256];
        Phone.waitFor("the animated tiles", new Phone.Condition() {
            public boolean holds() {
                // Only the low byte, the blue channel, is recorded, so each cell of the sheet
                // counts once it has been seen on any poll.
                seen[Phone.pixel(140, 165) & 255] = true;
                seen[Phone.pixel(140, 195) & 255] = true;
                // Both tiles must have shown all four blue values 50, 90, 130 and 170 before the
                // wait ends.
                return seen[50] && seen[90] && seen[130] && seen[170];
            }
        });
        // The value 210 is never expected at these two points.
        assertEquals(false, seen[210]);
        Phone.right();
        Phone.waitFor("the camera on object 8", new Phone.Condition() {
            public boolean holds() {
                // The camera's x becomes object 8's x, 300.
                return M.p1i == 8 && M.xx == 300;
            }
        });
    }
}
