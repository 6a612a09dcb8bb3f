import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CheckpointTest {

    @Test
    public void checkpointResetAnotherScriptFileAndAnotherMap() throws Exception {
        Phone.start();
        Phone.loadMap(306);
        Thread.sleep(300);
        Phone.enter();
        // the enter touch saves object 1's x, moved on since the start, as its checkpoint
        Phone.waitFor("the checkpoint", new Phone.Condition() {
            public boolean holds() {
                return M.a[1][1] == 7;
            }
        });
        int saved = M.isc[4][M.obji[1] + 1];
        // A value above 10 shows that the moved x was saved, not the start.
        assertEquals(true, saved > 10);
        Thread.sleep(300);
        // the left touch resets object 1 to its checkpoint and reloads the map
        Phone.touch(10, M.hei / 2);
        Phone.waitFor("the map loaded again", new Phone.Condition() {
            public boolean holds() {
                return M.a[1][1] == 1;
            }
        });
        int x = M.isc[2][M.obji[1] + 1];
        // The object may walk up to 7 pixels past its checkpoint before this read.
        assertEquals(true, x >= saved && x < saved + 8);
        // the right touch runs t306.hex: its first row sets y, its enter touch opens map 1
        Phone.right();
        Phone.waitForVar('y', 5);
        // The script's frames see the right touch released before the enter touch comes.
        Thread.sleep(200);
        Phone.touch(M.wid / 2, M.hei / 2);
        Phone.waitForMap(1);
    }
}
