/*
 * Checks death on level 4: at zero health the player shows the death state, then the clear effect,
 * GAME OVER and the menu. A new game from the menu must restart the same level with player and
 * boss reset and enemy bullets moving. A second death then checks that the left soft key on GAME
 * OVER goes straight to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 17: at no health the death frame, GAME OVER and the menu; a new game retries the level, on
 * level 4 with a sleeping boss at full health and moving enemy bullets.
 */
public class DeathTest {

    @Test
    public void deathLeadsToGameOverAndTheMenuAndANewGameRetriesTheLevel() {
        Phone.startToMenu();
        GameWorld world = Phone.newGame(4);
        Phone.clearEnemies(world);
        PlayerActor player = world.player;
        // Kept to check that a retry puts the player back at the level's start.
        short startX = player.posX;
        player.posX = 1000;
        player.posY = 192;
        assertTrue(Phone.within(3, () -> Boss.ready));
        // Any value below 100 shows whether the retry restores the boss.
        world.boss.health = 60;
        player.health = 0;
        assertTrue(Phone.within(2, () -> player.state == PlayerActor.STATE_DEATH));
        Phone.waitState(GameScreen.STATE_CLEAR_FX);
        Phone.waitState(GameScreen.STATE_GAME_OVER);
        Phone.waitState(GameScreen.STATE_MENU);

        // Unlike after the ending, the level is not reset here, so the new game is level 4 again.
        Phone.tap(Phone.SOFT_LEFT);
        Phone.waitState(GameScreen.STATE_PLAYING);
        assertEquals(4, GameScreen.level);
        assertEquals(100, player.health);
        assertEquals(startX, player.posX);
        assertFalse(Boss.ready);
        assertEquals(100, world.boss.health);
        // The bullet is placed 150 px right of the camera and 100 px above the player; moving left
        // within two frames shows bullets run in the retried game.
        int bulletX = GameWorld.cameraX + 150;
        int[] bullet = {bulletX, player.posY - 100, 0};
        Enemy.bullets.addElement(bullet);
        Phone.play(2);
        assertTrue(bullet[0] < bulletX);

        player.health = 0;
        Phone.waitState(GameScreen.STATE_GAME_OVER);
        // The left soft key during GAME OVER goes to the menu at once, with the selector on the
        // first item.
        Phone.tap(Phone.SOFT_LEFT);
        assertEquals(GameScreen.STATE_MENU, GameScreen.state);
        assertEquals(0, Phone.screen().index);
    }
}
