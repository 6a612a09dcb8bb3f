import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DialogTest {

    @Test
    public void dialogWrapsTextShowsChoicesJumpsToTheChosenRowRunsOnceAndAChoiceRunsAScript() throws Exception {
        Phone.start();
        Phone.loadMap(303);
        // This is used twice: once for the map's own dialog and once after the map is loaded
        // again.
        Phone.Condition choiceMenu = new Phone.Condition() {
            public boolean holds() {
                // the cursor on the first line, drawn by opcode 33 only
                return M.dia == 2 && Phone.pixel(M.wid - 25, M.hei / 2 + 5) == 0xC80000 && Phone.pixel(5, 5) == 0xC80000
                        && Phone.pixel(15, 15) == 0xC80000 && Phone.pixel(40, 50) == 0x3C3C46;
            }
        };
        Phone.waitFor("the choice menu", choiceMenu);
        // wid / 8 - 1 glyphs a line
        int width = M.wid / 8 - 1;
        String text = "Hello world, this line is longer than the screen";
        assertEquals(text.substring(0, width), M.scm[0]);
        assertEquals(text.substring(width, 2 * width), M.scm[1]);
        // Rows 3 and 6 hold "^", each ahead of its choice's text.
        assertEquals("^", M.scm[3]);
        assertEquals("Yes", M.scm[4]);
        assertEquals("^", M.scm[6]);
        assertEquals("No", M.scm[7]);
        // the cursor moves down a line a frame, past Yes to No, and enter takes it
        Phone.hold(M.wid / 2, M.hei - 10, 1000);
        Phone.touch(M.wid / 2, M.hei / 2);
        // y = 2 is what the No row sets.
        Phone.waitForVar('y', 2);
        Phone.waitFor("the map after the dialog", new Phone.Condition() {
            public boolean holds() {
                // A z past 3 shows the map ran on after the dialog closed.
                return Phone.var('z') > 3;
            }
        });
        // A dia of 0 shows that no dialog is left open.
        assertEquals(0, M.dia);
        assertEquals(0, M.zo);
        // loaded again, the map shows its dialog again; Yes runs t303.hex with opcode 43
        Phone.openMenu();
        Phone.enter();
        Phone.waitFor("the choice menu again", choiceMenu);
        Phone.touch(M.wid / 2, M.hei / 2);
        Phone.waitFor("the script's blue frame", new Phone.Condition() {
            public boolean holds() {
                // dia 3 is a running script, the same state Phone waits for after New game.
                return M.dia == 3 && Phone.pixel(1, 1) == 0x0000FF;
            }
        });
        // its enter touch opens its choice menu, whose cursor is cur.png though t303 lists no images
        Phone.touch(M.wid / 2, M.hei / 2);
        Phone.waitFor("the script's choice menu with its cursor", new Phone.Condition() {
            public boolean holds() {
                // dia 2 is a choice menu, as in the map's own dialog.
                return M.dia == 2 && Phone.pixel(M.wid - 25, M.hei / 2 + 5) == 0xC80000;
            }
        });
        Phone.touch(M.wid / 2, M.hei / 2);
        // x = 1 shows that the script's choice ran its row.
        Phone.waitForVar('x', 1);
        Phone.waitFor("the script's green frame", new Phone.Condition() {
            public boolean holds() {
                return M.dia == 3 && Phone.pixel(1, 1) == 0x00FF00;
            }
        });
    }
}
