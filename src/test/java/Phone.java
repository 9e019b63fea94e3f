import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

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

    /** From the main menu, starts a new game on the given level and waits for play. */
    static GameWorld newGame(int level) {
        GameScreen.level = (byte) level;
        tap(SOFT_LEFT);
        waitState(GameScreen.STATE_PLAYING);
        return screen().engine;
    }

    /** From play, goes back to the main menu through the pause menu; in the menu, stays. */
    static void quitToMenu() {
        if (GameScreen.state == GameScreen.STATE_MENU) {
            return;
        }
        tap(SOFT_LEFT);
        tap(DOWN);
        tap(DOWN);
        tap(SOFT_LEFT);
        waitState(GameScreen.STATE_MENU);
    }

    /** Takes the enemies and their bullets out of the running level. */
    static void clearEnemies(GameWorld world) {
        world.enemies = new Enemy[0];
        Enemy.bullets.removeAllElements();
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

    /** Waits until the screen is in the given state; fails after half a minute. */
    static void waitState(int state) {
        long end = System.currentTimeMillis() + 30000;
        while (GameScreen.state != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + GameScreen.state + ", expected " + state);
            }
            sleep(10);
        }
    }

    /** The colour (0xRRGGBB) of a pixel on the phone's screen. */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** Waits until the given number of frames have been played; fails after ten seconds more. */
    static void play(int n) {
        long target = GameScreen.frameCount + n;
        long end = System.currentTimeMillis() + 150L * n + 10000;
        while (GameScreen.frameCount < target) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("frame " + GameScreen.frameCount + " in state " + GameScreen.state);
            }
            sleep(5);
        }
    }

    /** Whether the condition comes true within the given number of played frames. */
    static boolean within(int frames, BooleanSupplier condition) {
        long target = GameScreen.frameCount + frames;
        long end = System.currentTimeMillis() + 150L * frames + 10000;
        while (!condition.getAsBoolean()) {
            if (GameScreen.frameCount >= target || System.currentTimeMillis() > end) {
                return false;
            }
            sleep(2);
        }
        return true;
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
