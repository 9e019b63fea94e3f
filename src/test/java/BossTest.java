/*
 * Plays the boss fight on level 4 through the emulator and checks the ending and the new game
 * after it. The boss sleeps until the player stands at the top, then idles and sways. A block run
 * on the event thread checks how darts cost him health. The test then draws on screen, takes touch
 * damage and finishes him with a dart, and follows the ending back to the menu. A new game must
 * then move enemy bullets, and a fresh level 4 must have the boss asleep again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/** Job 16: the boss wakes at the top of level 4; beating him plays the ending, then a new game. */
public class BossTest {

    @Test
    public void theBossWakesFightsAndHisDefeatPlaysTheEndingThenANewGamePlaysAnew() {
        Phone.startToMenu();
        GameWorld world = Phone.newGame(4);
        PlayerActor player = world.player;
        Boss boss = world.boss;
        Phone.tap(Phone.SOFT_LEFT);
        Phone.tap(Phone.SOFT_LEFT);
        // The boss must still be asleep after three frames at the level's start; ready is read as
        // a static in DeathTest, so it carries from game to game unless the level resets it.
        Phone.play(3);
        assertFalse(boss.ready);
        // Standing at x 1000 on the top floor (y 192) wakes him within three frames.
        player.posX = 1000;
        player.posY = 192;
        assertTrue(Phone.within(3, () -> boss.ready));
        // The timer reset makes the idle phase start now: he stays idle for at least 12 frames,
        // then turns to swaying within the next 12.
        boss.state = Boss.STATE_IDLE;
        boss.timer = 0;
        assertFalse(Phone.within(12, () -> boss.state != Boss.STATE_IDLE));
        assertTrue(Phone.within(12, () -> boss.state == Boss.STATE_SWAY));

        // Between two frames: a boomerang on the boss with no enemy about costs him 1; a straight
        // dart on him and on an enemy is the only dart removed.
        int[] after = new int[3];
        Display.getDisplay(GameMIDlet.instance).callSerially(() -> {
            // The level's own enemies are kept and put back at the end, so play goes on as before.
            Enemy[] enemies = world.enemies;
            boss.health = 50;
            world.enemies = new Enemy[0];
            player.darts.addElement(new int[] {boss.x, boss.y, 1, 0, 1});
            world.checkBulletHits();
            after[0] = boss.health;
            player.darts.removeAllElements();
            Enemy enemy = new Enemy(world);
            enemy.configure(new short[] {boss.x, boss.y, 5, 0});
            world.enemies = new Enemy[] {enemy};
            player.darts.addElement(new int[] {boss.x, boss.y, 0, 0, 1});
            // This second straight dart is 100 px to the right of both targets, so it hits
            // nothing; the size of 1 shows only the dart on target was taken out.
            player.darts.addElement(new int[] {boss.x + 100, boss.y, 0, 0, 1});
            world.checkBulletHits();
            after[1] = boss.health;
            after[2] = player.darts.size();
            player.darts.removeAllElements();
            world.enemies = enemies;
        });
        Phone.settle();
        // 50 − 1 = 49 from the boomerang, then 49 − 1 = 48 from the straight dart that also
        // touched the enemy.
        assertEquals(49, after[0]);
        assertEquals(48, after[1]);
        assertEquals(1, after[2]);
        // Restores the health the two hits took, before the drawing is checked at row 202.
        boss.health = 50;
        Phone.play(2);
        assertEquals(0xFFFF00, Phone.pixel(60, 202));
        assertEquals(0xFF0000, Phone.pixel(120, 202));

        // Touching the boss costs the player 25: 100 − 25 = 75.
        player.posX = boss.x;
        assertTrue(Phone.within(3, () -> player.health == 75));
        // At health 1, a single dart ends the fight; the loop retries up to 20 times in case a
        // dart misses.
        boss.health = 1;
        for (int i = 0; i < 20 && boss.health > 0; i++) {
            Phone.within(10, () -> player.state == PlayerActor.STATE_IDLE);
            // Each try puts the player 60 px left of the boss, faces him right, waits to be idle
            // and fires.
            player.posX = (short) (boss.x - 60);
            Phone.tap(Phone.RIGHT);
            Phone.within(3, () -> player.state == PlayerActor.STATE_IDLE);
            Phone.tap('1');
            Phone.play(8);
        }
        assertTrue(boss.health <= 0);
        Phone.waitState(GameScreen.STATE_CLEAR_FX);
        Phone.waitState(GameScreen.STATE_ENDING);
        Phone.waitState(GameScreen.STATE_MENU);
        // After the ending the level is back at 0.
        assertEquals(0, GameScreen.level);
        // DOWN and the left soft key open help, and the next left soft key must lead back to the
        // menu, with the selector on the first item for the new game below.
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.SOFT_LEFT);
        Phone.tap(Phone.SOFT_LEFT);
        assertEquals(GameScreen.STATE_MENU, GameScreen.state);

        Phone.tap(Phone.SOFT_LEFT);
        Phone.waitState(GameScreen.STATE_PLAYING);
        // The world object from the first game is still the screen's engine, so it shows the boss
        // back at full health.
        assertEquals(100, world.boss.health);
        int[] bullet = {300, 400, 0};
        Enemy.bullets.addElement(bullet);
        Phone.play(2);
        assertTrue(bullet[0] < 300);
        Phone.quitToMenu();
        // After quitting, a fresh level 4 must have him asleep again for five frames.
        Phone.newGame(4);
        Phone.play(5);
        assertEquals(GameScreen.STATE_PLAYING, GameScreen.state);
        assertFalse(world.boss.ready);
    }
}
