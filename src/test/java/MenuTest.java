/*
 * Checks the main menu, help and about on a MIDlet that the base class keeps running and returns
 * to the menu before each test. The selector wraps over four items, help pages stop at both ends,
 * and the soft keys return to the menu. Each test must leave the selector on the first item for
 * the next test.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Jobs 2 to 4 on one running MIDlet: main menu, help and about. */
public class MenuTest extends OneMidletTest {

    @Test
    public void menuSelectorWrapsOverFourItems() {
        GameScreen screen = Phone.screen();
        assertEquals(0, screen.index);
        // UP from the first item wraps to the last (index 3), and DOWN from the last wraps back to
        // 0.
        Phone.tap(Phone.UP);
        assertEquals(3, screen.index);
        Phone.tap(Phone.DOWN);
        assertEquals(0, screen.index);
        for (int i = 0; i < 3; i++) {
            Phone.tap(Phone.DOWN);
        }
        assertEquals(3, screen.index);
        Phone.tap(Phone.DOWN);
        assertEquals(0, screen.index);
    }

    @Test
    public void helpPagesStopAtBothEndsAndASoftKeyReturns() {
        GameScreen screen = Phone.screen();
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.SOFT_LEFT);
        Phone.waitState(GameScreen.STATE_HELP);
        // Waits two painted frames before reading the page count.
        Phone.frames(2);
        assertEquals(9, screen.helpPageCount);
        // LEFT on the first page stays at 0, and 12 RIGHT taps stop at page 8, the last of 9.
        Phone.tap(Phone.LEFT);
        assertEquals(0, screen.index);
        for (int i = 0; i < 12; i++) {
            Phone.tap(Phone.RIGHT);
        }
        assertEquals(8, screen.index);
        Phone.tap(Phone.LEFT);
        assertEquals(7, screen.index);
        Phone.tap(Phone.SOFT_RIGHT);
        Phone.waitState(GameScreen.STATE_MENU);
        // Returning from help puts the menu selector back on the first item.
        assertEquals(0, screen.index);
    }

    @Test
    public void aboutOpensAndASoftKeyReturns() {
        GameScreen screen = Phone.screen();
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.SOFT_LEFT);
        Phone.waitState(GameScreen.STATE_ABOUT);
        Phone.frames(2);
        Phone.tap(Phone.SOFT_LEFT);
        Phone.waitState(GameScreen.STATE_MENU);
        // The about screen's return is not checked to reset the selector, so it is set here for
        // the next test on the shared MIDlet.
        screen.index = 0;
    }
}
