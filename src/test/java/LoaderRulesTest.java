import static org.junit.Assert.assertEquals;

import org.junit.Test;

// The rules that the script and map loaders rest on, through Load game of a saved map.
public class LoaderRulesTest {

    @Test
    public void scriptLinesEndingInCrLfAndMapsWiderThan127Load() throws Exception {
        Phone.start();
        M.savegame("200");
        Phone.enter();
        Phone.waitForMap(200);
        // 200.nsr: 130 columns, tile number x mod 7 in column x
        assertEquals(130, M.mapw);
        assertEquals(2, M.maph);
        // Tiles count from 1: column 129 holds 129 mod 7 = 3, and column 130 holds 4.
        assertEquals(129 % 7, M.a[129][1]);
        assertEquals(130 % 7, M.a[130][2]);
        // 200.hex, every line ending in CR LF
        assertEquals(2, M.objcount);
        assertEquals(1, M.obji[1]);
        assertEquals(2, M.objd[1]);
        assertEquals(20, M.isc[0][2]);
        assertEquals(10, M.isc[2][2]);
        assertEquals(0, M.isc[1][1]);
        assertEquals("fonts.png", M.imgname[2]);
    }
}
