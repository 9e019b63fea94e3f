import org.junit.Before;
import org.junit.BeforeClass;

/** Tests that share one running MIDlet: started once, back at the main menu before each test. */
public abstract class OneMidletTest {

    @BeforeClass
    public static void start() {
        Phone.startToMenu();
    }

    @Before
    public void backToMenu() {
        Phone.quitToMenu();
    }
}
