/*
 * Changes the resolution, frame delay and image unloading in Settings. It checks that the resol
 * store holds them as records 1 to 3 and that M applies them.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SettingsTest {

    @Test
    public void settingsAreStoredAndApplied() throws Exception {
        Phone.start();
        Phone.down();
        Phone.down();
        Phone.enter();
        Phone.waitForCursor(0);
        // screen 176x128, delay 1, image unloading off, OK
        Phone.right();
        Phone.right();
        Phone.down();
        Phone.right();
        Phone.down();
        Phone.enter();
        Phone.down();
        Phone.waitForCursor(3);
        Phone.enter();
        Phone.waitForCursor(3);
        RecordStore resol = RecordStore.openRecordStore("resol", false);
        // Records hold the chosen options as text; the "2" of record 1 gives the 176x128 play area
        // checked below.
        assertEquals("2", new String(resol.getRecord(1)));
        assertEquals("1", new String(resol.getRecord(2)));
        assertEquals("1", new String(resol.getRecord(3)));
        resol.closeRecordStore();
        assertEquals(176, M.wid);
        assertEquals(128, M.hei);
        // A delay of 1 is also what record 2 holds.
        assertEquals(1, M.dl);
        // the main menu again; in a map the rest of the screen below the play area is grey
        Phone.up();
        Phone.waitForCursor(2);
        Phone.enterNewGame();
        // The 176x128 play area ends at y 128, so y 140 lies in the grey below it and y 120 does
        // not.
        Phone.waitFor("grey below the play area", new Phone.Condition() {
            public boolean holds() {
                return Phone.pixel(10, 140) == 0x646464 && Phone.pixel(10, 120) != 0x646464;
            }
        });
    }
}
