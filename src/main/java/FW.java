import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// The MIDlet that the phone starts: it shows the canvas M and runs the game on a thread of its own.
public class FW extends MIDlet {
    public static FW fw;

    public FW() {
        fw = this;
    }

    public void startApp() {
        // startApp runs again after every pause, so the canvas, image and game thread are made
        // only on the first call.
        if (M.T == null) {
            M.T = new M();
            M.I = Image.createImage(M.T.getWidth(), M.T.getHeight());
            M.G = M.I.getGraphics();
            Display.getDisplay(this).setCurrent(M.T);
            new Thread(M.T).start();
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
