import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// The music player: one player at a time, made from a file of the jar.
public class P {
    public static Player player;

    // stops and releases the current player
    public static void close() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    // a player for the jar resource "/" + file of that type: 1 if it could be made, else 0
    public static int open(String file, String mimeType) {
        try {
            // A missing file gives a null stream, which makes createPlayer throw, so open returns
            // 0.
            player = Manager.createPlayer(S.resource("/" + file), mimeType);
            player.realize();
            return 1;
        } catch (Exception e) {
            // Nulled so close and a later failed call never act on a half-made player.
            player = null;
            return 0;
        }
    }

    // the loop count, -1 for ever
    public static int setLoopCount(int loops) {
        // player is null after a failed open; the exception is caught and 0 comes back.
        try {
            player.setLoopCount(loops);
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }

    public static int start() {
        try {
            player.start();
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }
}
