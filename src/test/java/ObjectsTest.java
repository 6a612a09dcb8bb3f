import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ObjectsTest {

    @Test
    public void objectVariablesCollisionsAndRunningAnotherObject() throws Exception {
        Phone.start();
        Phone.loadMap(304);
        Phone.waitFor("object 5 pushed below object 4", new Phone.Condition() {
            public boolean holds() {
                return M.isc[2][M.obji[5] + 2] == 120;
            }
        });
        // 50: object 3, out of view, runs only through object 0
        int runs = Phone.var('k');
        Thread.sleep(200);
        // k rising over 200 ms shows that object 3 keeps running while out of view.
        assertEquals(true, Phone.var('k') > runs);
        // 24 and 25: a point inside and outside object 4
        assertEquals(1, Phone.var('l'));
        assertEquals(1, Phone.var('m'));
        // 22 takes back the value of a's opcode-20 row, 23 the field of object 4 set to 130
        assertEquals(100, Phone.var('n'));
        assertEquals(130, Phone.var('o'));
        // Object 4's field reads 100 again after being set to 130.
        assertEquals(100, M.isc[2][M.obji[4] + 1]);
        // 48 and 49: a point inside and outside the running object's own box
        assertEquals(1, Phone.var('e'));
        assertEquals(1, Phone.var('f'));
        assertEquals(105, M.isc[2][M.obji[5] + 1]);
    }
}
