import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** Job 1: the splash pictures pass by themselves to the open picture; any key opens the menu. */
public class StartTest {

    @Test
    public void splashesPassToTheOpenPictureAndAnyKeyOpensTheMenu() {
        Phone.start();
        Phone.waitState(GameScreen.STATE_SPLASH_2);
        Phone.waitState(GameScreen.STATE_OPEN_LOAD);
        assertNotNull(Phone.screen().openImage);
        Phone.frames(5);
        assertEquals(GameScreen.STATE_OPEN_LOAD, GameScreen.state);
        Phone.tap('7');
        assertEquals(GameScreen.STATE_MENU, GameScreen.state);
    }
}
