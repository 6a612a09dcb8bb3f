/*
 * Checks that map 201's music starts while sound is on and that switching sound off in the menu
 * closes the player. With sound off, running the map again only records the file name in M.mus.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {

    @Test
    public void musicPlaysWithSoundOnSoundOffStopsItAndMusicThenOnlyRemembersItsFile() throws Exception {
        Phone.start();
        // Sound starts on, so the music opcode creates and starts a player.
        assertEquals(1, M.zvuk);
        // map 201 plays music.mid with opcode 16
        Phone.loadMap(201);
        Phone.waitFor("the music started", new Phone.Condition() {
            public boolean holds() {
                Player player = P.player;
                return player != null && player.getState() == Player.STARTED;
            }
        });
        Phone.openMenu();
        Phone.up();
        Phone.waitForCursor(0);
        // Item 0 of the menu toggles sound, and the red text shows it is off.
        Phone.enter();
        Phone.waitFor("the red off", new Phone.Condition() {
            public boolean holds() {
                return Phone.shows(0xFF0000, 90, 30, 30, 15);
            }
        });
        assertEquals(0, M.zvuk);
        assertNull(P.player);
        // Load game runs map 201 again, now with sound off
        M.mus = "";
        Phone.down();
        Phone.waitForCursor(1);
        Phone.enter();
        Phone.waitFor("the music opcode run", new Phone.Condition() {
            public boolean holds() {
                return M.mus.equals("music.mid");
            }
        });
        assertNull(P.player);
        // With sound off, music returns 0 and no player is made.
        assertEquals(0, M.music("music.mid", 2));
    }
}
