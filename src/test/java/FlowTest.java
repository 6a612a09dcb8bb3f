import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FlowTest {

    @Test
    public void jumpsLoopsMatrixRowsObjectJumpsAndKeyTests() throws Exception {
        Phone.start();
        Phone.loadMap(301);
        Phone.waitForVar('z', 1);
        assertEquals(0, Phone.var('a'));
        assertEquals(0, Phone.var('b'));
        assertEquals(0, Phone.var('c'));
        assertEquals(15, Phone.var('v'));
        // three columns, two rows, from 1; the row after them runs
        assertEquals(1, M.ma[1][1]);
        assertEquals(3, M.ma[3][1]);
        assertEquals(6, M.ma[3][2]);
        assertEquals(7, Phone.var('t'));
        // the jump into object 1 and back
        assertEquals(1, Phone.var('u'));
        // The image size is used, not wid and hei, because outside a script the touch grid covers
        // the whole screen.
        int w = M.I.getWidth();
        int h = M.I.getHeight();
        // 41 and 42 take a held touch once, 6 on every frame
        Phone.hold(w / 2, h / 2, 400);
        assertEquals(1, Phone.var('x'));
        Phone.hold(10, h / 2, 400);
        assertTrue(Phone.var('y') > 3);
        assertEquals(0, Phone.var('w'));
        Phone.hold(w - 10, h / 2, 400);
        assertEquals(1, Phone.var('w'));
    }
}
