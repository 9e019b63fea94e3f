/*
 * Checks play on level 0. Before each test, the left soft key on the menu starts a fresh game, and
 * the world and player are taken once the entry effect begins. Tests press keys through Phone and
 * read the player, enemies, darts and screen pixels as frames pass. Several tests clear enemies
 * first, so nothing but the tested input moves the player.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 6 to 9, 14, 18 and 19 on level 0, each from a new game. */
public class PlayTest extends OneMidletTest {
    GameWorld world;
    PlayerActor player;

    @Before
    public void newGame() {
        // The base class has just returned to the menu with the first item selected, so this
        // starts a game; the screen is already loading once the tap has settled.
        Phone.tap(Phone.SOFT_LEFT);
        assertEquals(GameScreen.STATE_LOADING, GameScreen.state);
        Phone.waitState(GameScreen.STATE_ENTER_FX);
        world = Phone.screen().engine;
        player = world.player;
        Phone.waitState(GameScreen.STATE_PLAYING);
    }

    @Test
    public void newGameLoadsTheLevelAndPlayStarts() {
        // Level 0 has a 22 × 110 map and 40 enemies; the player starts at (0, 504) with 100 health
        // and is still at 504 three frames later, standing on the floor.
        assertEquals(22 * 110, world.map.tiles.length);
        assertEquals(40, world.enemies.length);
        assertEquals(0, player.posX);
        assertEquals(504, player.posY);
        assertEquals(100, player.health);
        Phone.play(3);
        assertEquals(504, player.posY);
    }

    @Test
    public void walkingMovesThePlayerAndTheCameraFollowsAndDownCrouches() {
        Phone.clearEnemies(world);
        Phone.press(Phone.RIGHT);
        // Twenty frames of RIGHT move the player at least 100 px and pull the camera off 0.
        Phone.play(20);
        Phone.release(Phone.RIGHT);
        assertTrue(player.posX >= 100);
        assertTrue(GameWorld.cameraX > 0);
        Phone.play(1);
        int x = player.posX;
        // Key '4' also walks left and turns the player to face left.
        Phone.press('4');
        Phone.play(5);
        Phone.release('4');
        assertTrue(player.posX < x);
        assertTrue(PlayerActor.facingLeft);
        Phone.play(1);
        // DOWN crouches while held and returns to idle on release.
        Phone.press(Phone.DOWN);
        Phone.play(1);
        assertEquals(PlayerActor.STATE_CROUCH, player.state);
        Phone.release(Phone.DOWN);
        Phone.play(1);
        assertEquals(PlayerActor.STATE_IDLE, player.state);
    }

    @Test
    public void aJumpLandsOnALedgeAndWalkingOffItFalls() {
        Phone.clearEnemies(world);
        // From x 610, a jump lands on the ledge at 456, and key '2' also jumps, here to the ledge
        // at 408.
        player.posX = 610;
        Phone.play(1);
        Phone.tap(Phone.UP);
        Phone.play(15);
        assertEquals(456, player.posY);
        Phone.press(Phone.RIGHT);
        Phone.play(2);
        Phone.release(Phone.RIGHT);
        Phone.play(1);
        Phone.tap('2');
        Phone.play(15);
        assertEquals(408, player.posY);
        // Sixty frames of walking right go past 960 and off the ledge, and the player falls back
        // to the floor at 504.
        Phone.press(Phone.RIGHT);
        Phone.play(60);
        Phone.release(Phone.RIGHT);
        Phone.play(5);
        assertTrue(player.posX > 960);
        assertEquals(504, player.posY);
    }

    @Test
    public void strikesHurtAnEnemyAndTheFourthPressCastsTheMantle() {
        // Index 16 on level 0 is a kind 0 enemy, moved 20 px in front of the player for the
        // strikes.
        Enemy shooter = world.enemies[16];
        assertEquals(0, shooter.kind);
        shooter.posX = (short) (player.posX + 20);
        shooter.posY = player.posY;
        shooter.tick = 0;
        for (int i = 0; i < 3; i++) {
            Phone.tap('5');
            Phone.play(2);
        }
        assertEquals(3, shooter.health);
        // The fourth '5' in a row casts the mantle at once, and that finishes the shooter within
        // four frames.
        Phone.tap('5');
        assertEquals(PlayerActor.STATE_CAST_MANTLE, player.state);
        assertTrue(Phone.within(4, () -> shooter.health <= 0));
    }

    @Test
    public void dartsCostByWeaponAndTheBoomerangComesBack() {
        Phone.clearEnemies(world);
        // A straight dart costs 1 (70 → 69) and is gone after 20 frames in all.
        Phone.tap('1');
        Phone.play(3);
        assertEquals(69, player.dartCount);
        assertEquals(1, player.darts.size());
        Phone.play(17);
        assertEquals(0, player.darts.size());

        // '3' moves to the next weapon: the boomerang, kind 1 in the dart array, costs 2 (69 → 67)
        // and is back within 23 frames.
        Phone.tap('3');
        Phone.tap('1');
        Phone.play(3);
        assertEquals(67, player.dartCount);
        assertEquals(1, ((int[]) player.darts.elementAt(0))[2]);
        Phone.play(20);
        assertEquals(0, player.darts.size());

        // The next weapon costs 3 (67 → 64) and throws three darts.
        Phone.tap('3');
        Phone.tap('1');
        Phone.play(3);
        assertEquals(64, player.dartCount);
        assertEquals(3, player.darts.size());

        // The fourth weapon, held, drains darts as a bat swarm: from 64 to under 34 in five
        // frames; it ends on release, and a tap leaves the player idle.
        Phone.tap('3');
        Phone.press('1');
        assertEquals(PlayerActor.STATE_BAT_SWARM, player.state);
        Phone.play(5);
        Phone.release('1');
        assertEquals(PlayerActor.STATE_IDLE, player.state);
        assertTrue(player.dartCount < 34);
        Phone.tap('1');
        assertEquals(PlayerActor.STATE_IDLE, player.state);
    }

    @Test
    public void dartsHurtAnEnemy() {
        Enemy shooter = world.enemies[16];
        // One dart from 60 px away takes the shooter to health 4.
        shooter.posX = (short) (player.posX + 60);
        shooter.posY = player.posY;
        shooter.tick = 0;
        Phone.tap('1');
        Phone.play(8);
        assertEquals(4, shooter.health);
    }

    @Test
    public void hudShowsFaceHealthWeaponAndDartCount() {
        Phone.clearEnemies(world);
        Phone.play(2);
        // Checks fixed HUD pixels with no enemies in play; the left of these pixel colours are not
        // checked after a change.
        assertEquals(0xC8C83C, Phone.pixel(5, 5));
        assertEquals(0xC81E1E, Phone.pixel(30, 18));
        assertEquals(0xC8C8C8, Phone.pixel(36, 7));
        assertEquals(0xFFFFFF, Phone.pixel(59, 8));
        assertEquals(0xFFFFFF, Phone.pixel(65, 8));
        // Two '3' taps and five darts change the pixel at (36, 7) and the one at (65, 8); at zero
        // darts (36, 7) changes again.
        Phone.tap('3');
        Phone.tap('3');
        player.dartCount = 5;
        Phone.play(2);
        assertEquals(0xDCDCDC, Phone.pixel(36, 7));
        assertNotEquals(0xFFFFFF, Phone.pixel(65, 8));
        player.dartCount = 0;
        Phone.play(2);
        assertNotEquals(0xDCDCDC, Phone.pixel(36, 7));
    }

    @Test
    public void theRightSoftKeyAndHidingTheScreenPause() throws Exception {
        // While paused no frames are counted; the right soft key resumes.
        Phone.tap(Phone.SOFT_RIGHT);
        assertEquals(GameScreen.STATE_PAUSED, GameScreen.state);
        long frame = GameScreen.frameCount;
        Phone.frames(3);
        assertEquals(frame, GameScreen.frameCount);
        Phone.tap(Phone.SOFT_RIGHT);
        Phone.play(2);

        GameScreen screen = Phone.screen();
        // Showing another screen over the game pauses it, and it stays paused when the game screen
        // comes back.
        Display.getDisplay(GameMIDlet.instance).setCurrent(new Form("call"));
        Phone.frames(2);
        assertEquals(GameScreen.STATE_PAUSED, GameScreen.state);
        Display.getDisplay(GameMIDlet.instance).setCurrent(screen);
        Phone.frames(2);
        assertEquals(GameScreen.STATE_PAUSED, GameScreen.state);
        Phone.tap(Phone.SOFT_RIGHT);
        Phone.play(2);

        // Pausing and restarting the MIDlet also leaves the game paused until the right soft key.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        Phone.frames(2);
        assertEquals(GameScreen.STATE_PAUSED, GameScreen.state);
        Phone.tap(Phone.SOFT_RIGHT);
        Phone.play(2);
    }

    @Test
    public void thePauseMenuContinuesShowsHelpAndGoesBackToTheMainMenu() {
        // The first pause menu item continues play.
        Phone.tap(Phone.SOFT_LEFT);
        assertEquals(GameScreen.STATE_PAUSE_MENU, GameScreen.state);
        Phone.tap(Phone.SOFT_LEFT);
        Phone.play(2);

        Phone.tap(Phone.SOFT_LEFT);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.SOFT_LEFT);
        assertEquals(GameScreen.STATE_HELP, GameScreen.state);
        // Leaving help returns to the pause menu with its first item selected, so two DOWN taps
        // reach the quit item, as in Phone.quitToMenu.
        Phone.tap(Phone.SOFT_RIGHT);
        assertEquals(GameScreen.STATE_PAUSE_MENU, GameScreen.state);

        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.SOFT_LEFT);
        assertEquals(GameScreen.STATE_MENU, GameScreen.state);
        // Going back to the main menu releases the level: enemies and tiles are null and the
        // screen is no longer in a game.
        assertNull(world.enemies);
        assertNull(world.map.tiles);
        assertFalse(Phone.screen().inGame);
    }
}
