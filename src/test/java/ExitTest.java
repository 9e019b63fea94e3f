import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 5: exit from the main menu shows the thanks screen, then the MIDlet ends. */
public class ExitTest {

    @Test
    public void exitShowsThanksThenEndsTheMidlet() {
        Phone.startToMenu();
        GameMIDlet midlet = GameMIDlet.instance;
        Phone.tap(Phone.UP);
        Phone.tap(Phone.SOFT_LEFT);
        assertEquals(GameScreen.STATE_CREDITS, GameScreen.state);
        Phone.frames(8);
        assertTrue(GameMIDlet.instance == midlet);
        Phone.frames(12);
        assertNull(GameMIDlet.instance);
    }
}
