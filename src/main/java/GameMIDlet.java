import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Drives repainting from its own thread, started once the canvas is shown.
 */
public class GameMIDlet extends MIDlet implements Runnable {
    public static GameMIDlet instance;
    private GameScreen canvas = new GameScreen();
    Thread thread = new Thread(this);
    static int tick = 0;

    public GameMIDlet() { instance = this; }
    
    public void startApp() { 
    	Display.getDisplay(this).setCurrent(canvas);
    	// startApp runs again when the phone resumes the MIDlet; the thread is started once.
    	if (!thread.isAlive()) {
    		thread.start();
    	}
    }
    public void pauseApp() {}
    public void destroyApp(boolean unconditional) {}
    
    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

	/**
	 * Repaints roughly every 100 ms until quit() ends the MIDlet; exceptions are swallowed.
	 */
	public void run() {
		while (instance != null) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {};
			System.gc();
			canvas.repaint();
		}
    } 
}
