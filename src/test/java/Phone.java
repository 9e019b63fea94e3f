import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the game in MicroEmulator, in this JVM, and presses its keys as the phone does. */
public class Phone {
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    static void start() {
        Headless.main(new String[] {"--appclassloader", "system", "GameMIDlet"});
    }

    static GameScreen screen() {
        return (GameScreen) Display.getDisplay(GameMIDlet.instance).getCurrent();
    }

    /** Starts the MIDlet, lets the splash screens pass and opens the main menu. */
    static void startToMenu() {
        start();
        waitState(GameScreen.STATE_OPEN_LOAD);
        tap('0');
        waitState(GameScreen.STATE_MENU);
    }

    static void press(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        settle();
    }

    static void release(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        settle();
    }

    /** Key events are queued to the MIDlet's event thread: waits until that queue has run. */
    static void settle() {
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(GameMIDlet.instance).callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        try {
            done.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void tap(int code) {
        press(code);
        release(code);
    }

    /** Waits until the screen is in the given state; fails after ten seconds. */
    static void waitState(int state) {
        long end = System.currentTimeMillis() + 10000;
        while (GameScreen.state != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + GameScreen.state + ", expected " + state);
            }
            sleep(10);
        }
    }

    /** Waits for the given number of painted frames (about 100 ms each). */
    static void frames(int n) {
        sleep(100L * n + 50);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
