/*
 * Loads map 302, whose script draws with the drawing opcodes, and checks chosen pixels of the
 * off-screen image M.I for each shape. It then checks that the script's passes are spaced by their
 * frame wait.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DrawingTest {

    @Test
    public void drawingOpcodesPaintTheOffScreenImage() throws Exception {
        Phone.start();
        Phone.loadMap(302);
        Phone.waitFor("the drawing", new Phone.Condition() {
            public boolean holds() {
                // Each shape is checked by one pixel inside it and one just beyond it, where the
                // red fill of the play area must still show.
                return Phone.pixel(1, M.hei - 1) == 0xFF0000 // whole play area
                        && Phone.pixel(20, 20) == 0x0000FF && Phone.pixel(31, 20) == 0xFF0000 // box
                        && Phone.pixel(50, 10) == 0x00FF00 && Phone.pixel(50, 11) == 0xFF0000 // line
                        && Phone.pixel(80, 20) == 0xFFFFFF && Phone.pixel(71, 11) == 0xFF0000 // ellipse
                        && Phone.pixel(119, 24) == 0xC80000 && Phone.pixel(120, 24) == 0xFF0000 // image
                        && Phone.pixel(134, 14) == 0x5A5A5A && Phone.pixel(135, 14) == 0xFF0000 // part
                        // two glyphs 8 apart: '$' takes no column
                        && Phone.pixel(27, 60) == 0 && Phone.pixel(28, 60) == 0xFF0000
                        && Phone.pixel(27, 90) == 0x5A5A5A && Phone.pixel(28, 90) == 0xFF0000; // "12"
            }
        });
        // each pass waits 100 ms before its frame
        int passes = Phone.var('v');
        Thread.sleep(1000);
        // At 100 ms a pass, one second leaves room for at most ten increments of v.
        assertTrue(Phone.var('v') - passes <= 10);
    }
}
