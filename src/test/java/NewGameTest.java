/*
 * New game runs the init script and reaches map 1, a map of 10 by 8 tiles with two objects.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void newGameRunsInitAndReachesMap1() throws Exception {
        Phone.start();
        Phone.newGame();
        assertEquals(10, M.mapw);
        assertEquals(8, M.maph);
        assertEquals(2, M.objcount);
    }
}
