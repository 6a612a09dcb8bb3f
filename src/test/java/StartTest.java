import org.junit.Test;

public class StartTest {

    @Test
    public void startShowsMainMenuAndTouchMovesCursorDown() throws Exception {
        Phone.start();
        // the cursor box stands at item 1 (load game), then at item 2 after a touch in the lower third
        Phone.waitForCursor(1);
        // A touch in the lower third moves the cursor down one item.
        Phone.down();
        Phone.waitForCursor(2);
    }
}
