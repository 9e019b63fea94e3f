import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 17: at no health the death frame, GAME OVER and the menu; a new game retries the level. */
public class DeathTest {

    @Test
    public void deathLeadsToGameOverAndTheMenuAndANewGameRetriesTheLevel() {
        Phone.startToMenu();
        GameWorld world = Phone.newGame(2);
        Phone.clearEnemies(world);
        PlayerActor player = world.player;
        player.posX = 300;
        player.health = 0;
        assertTrue(Phone.within(2, () -> player.state == PlayerActor.STATE_DEATH));
        Phone.waitState(GameScreen.STATE_CLEAR_FX);
        Phone.waitState(GameScreen.STATE_GAME_OVER);
        Phone.waitState(GameScreen.STATE_MENU);

        Phone.tap(Phone.SOFT_LEFT);
        Phone.waitState(GameScreen.STATE_PLAYING);
        assertEquals(2, GameScreen.level);
        assertEquals(100, player.health);
        assertEquals(0, player.posX);

        player.health = 0;
        Phone.waitState(GameScreen.STATE_GAME_OVER);
        Phone.tap(Phone.SOFT_LEFT);
        assertEquals(GameScreen.STATE_MENU, GameScreen.state);
        assertEquals(0, Phone.screen().index);
    }
}
