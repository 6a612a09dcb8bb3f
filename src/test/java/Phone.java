import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

// MicroEmulator's headless device inside the test JVM, and the game started on it as the phone starts it.
class Phone {

    static void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless headless = new Headless();
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        Common emulator = (Common) field.get(headless);
        List params = new ArrayList();
        params.add("--rms");
        params.add("memory");
        emulator.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
                J2SEDevice.class);
        new FW().startApp();
        waitFor("the main menu", new Condition() {
            public boolean holds() {
                return M.dia == 9 && M.mus != null;
            }
        });
    }

    // a touch as the phone hands it on: pressed, held a moment, released
    static void touch(int x, int y) throws Exception {
        M.T.pointerPressed(x, y);
        Thread.sleep(60);
        M.T.pointerReleased(x, y);
        Thread.sleep(60);
    }

    // the main menu's cursor box stands beside item number item
    static void waitForCursor(final int item) throws Exception {
        final int lineHeight = M.G.getFont().getHeight() + 4;
        waitFor("the menu cursor at item " + item, new Condition() {
            public boolean holds() {
                return pixel(15, item * lineHeight + 36) == 0xFFFFFF
                        && pixel(15, (item == 0 ? 1 : item - 1) * lineHeight + 36) != 0xFFFFFF;
            }
        });
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        M.I.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }
}
