/*
 * Loads map 300 and waits for its script to set z to 1. It then checks the values its expressions
 * left in the variables, the matrix ma, the map arrays a and b, and object fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExpressionsTest {

    @Test
    public void expressionsAssignVariablesMatrixMapArraysAndObjectFields() throws Exception {
        Phone.start();
        Phone.loadMap(300);
        Phone.waitForVar('z', 1);
        // taken right to left, with no precedence
        assertEquals(8, Phone.var('a'));
        assertEquals(11, Phone.var('b'));
        assertEquals(1, Phone.var('c'));
        assertEquals(4, Phone.var('d'));
        assertEquals(1, Phone.var('e'));
        assertEquals(0, Phone.var('f'));
        assertEquals(1, Phone.var('g'));
        assertEquals(0, Phone.var('h'));
        assertEquals(5, Phone.var('i'));
        assertEquals(20, Phone.var('j'));
        // Only the range 0 to 4 is checked for k.
        assertTrue(Phone.var('k') >= 0 && Phone.var('k') < 5);
        // C and D are the play area's width and height
        assertEquals(M.wid, M.invi['E' - 'C']);
        assertEquals(M.hei + 1, M.invi['F' - 'C']);
        assertEquals(7, M.ma[2][3]);
        assertEquals(8, Phone.var('l'));
        assertEquals(9, M.a[1][1]);
        assertEquals(9, Phone.var('m'));
        assertEquals(4, M.b[1][2]);
        assertEquals(4, Phone.var('n'));
        // Object 1's x is field 2 of the row after its start, obji[1] + 1, and o holds that value
        // plus one.
        assertEquals(50, M.isc[2][M.obji[1] + 1]);
        assertEquals(51, Phone.var('o'));
    }
}
