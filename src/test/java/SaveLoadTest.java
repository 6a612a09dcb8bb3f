/*
 * Load game with no save shows a red message and sets dia to 9. After New game saves map 1, Load
 * game reopens that map.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveLoadTest {

    @Test
    public void loadGameWithoutSaveShowsMessageThenReopensTheSavedMap() throws Exception {
        Phone.start();
        Phone.enter();
        Phone.waitFor("the red no-save message", new Phone.Condition() {
            public boolean holds() {
                return Phone.shows(0xFF0000, 30, 30, 50, 15);
            }
        });
        Phone.waitForCursor(1);
        assertEquals(9, M.dia);

        Phone.newGame();
        // New game stores the map name "1" as record 1 of the save store.
        RecordStore save = RecordStore.openRecordStore("save", false);
        assertEquals("1", new String(save.getRecord(1)));
        save.closeRecordStore();
        Phone.hold(M.I.getWidth() - 10, M.I.getHeight() / 2, 300);
        Phone.openMenu();
        Phone.enter();
        Phone.waitForMap(1);
        // The walk before the menu is not kept: the reloaded map puts the player at x 60.
        assertEquals(60, Phone.playerX());
    }
}
