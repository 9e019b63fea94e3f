/*
 * Tests enemy kinds, their drops and the hazards that hurt the player. Some tests drive whole
 * games through Phone; others build lone enemies with the helper and call update directly. In
 * those, the player's position and facing are set first, since the enemies react to them. The
 * checks cover touch damage, death with an explosion and respawn, each kind's movement, dart
 * tokens and their cap, and damage from shots and drips.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** Jobs 11 to 13: enemies, pickups and hazards. */
public class EnemyTest extends OneMidletTest {
    GameWorld world;
    PlayerActor player;

    @Before
    public void findThePlayer() {
        // Taken from the screen at the menu; tests that start a game take the new world but keep
        // this player, which they go on using.
        world = Phone.screen().engine;
        player = world.player;
    }

    /**
     * Builds an enemy for no world from a short array of x, y, kind and range, for tests that call
     * update themselves.
     */
    static Enemy enemy(int x, int y, int kind, int range) {
        Enemy enemy = new Enemy(null);
        enemy.configure(new short[] {(short) x, (short) y, (short) kind, (short) range});
        return enemy;
    }

    @Test
    public void anEnemyHurtsOnTouchDiesWithAnExplosionAndRespawnsOffScreen() {
        world = Phone.newGame(0);
        // Index 28 on level 0 is a kind 1 enemy that the player meets by walking right.
        Enemy patrol = world.enemies[28];
        assertEquals(1, patrol.kind);
        Phone.press(Phone.RIGHT);
        // Touching it costs 10 health, 100 − 10 = 90.
        assertTrue(Phone.within(40, () -> player.health == 90));
        Phone.release(Phone.RIGHT);
        Phone.play(6);
        // Standing 90 px left of the enemy and tapping right faces it, so the dart below flies
        // toward it.
        player.posX = (short) (patrol.posX - 90);
        Phone.tap(Phone.RIGHT);
        assertTrue(Phone.within(5, () -> player.state == PlayerActor.STATE_IDLE));
        patrol.health = 1;
        // Cleared first, so a non-empty list after the kill comes from this death.
        GameWorld.explosions.removeAllElements();
        Phone.tap('1');
        assertTrue(Phone.within(10, () -> !patrol.alive));
        assertFalse(GameWorld.explosions.isEmpty());
        // With the camera at 400 and the player at 700, the enemy returns within three frames at x
        // 152, left of the view, with health 4.
        player.posX = 700;
        GameWorld.cameraX = 400;
        assertTrue(Phone.within(3, () -> patrol.alive));
        assertEquals(152, patrol.posX);
        assertEquals(4, patrol.health);
    }

    @Test
    public void eachKindMovesByItsOwnRule() {
        // The player stands at x 0 on the floor, facing right, with no bullets about.
        player.posX = 0;
        player.posY = 504;
        PlayerActor.facingLeft = false;
        Enemy.bullets.removeAllElements();
        // Kinds 0 and 5 both shoot: after 32 updates at 100 px from the player they are in state 1
        // with one bullet at (85, 479), 15 px left and 25 px above the enemy.
        for (int kind : new int[] {0, 5}) {
            Enemy shooter = enemy(100, 504, kind, 0);
            for (int i = 0; i < 32; i++) {
                shooter.update();
            }
            assertEquals(1, shooter.state);
            assertEquals(1, Enemy.bullets.size());
            assertEquals(85, ((int[]) Enemy.bullets.elementAt(0))[0]);
            assertEquals(479, ((int[]) Enemy.bullets.elementAt(0))[1]);
            Enemy.bullets.removeAllElements();
        }
        // At 300 px from the player, the same kind never leaves state 0.
        Enemy far = enemy(300, 504, 0, 0);
        for (int i = 0; i < 32; i++) {
            far.update();
        }
        assertEquals(0, far.state);

        // With range 40, over 80 updates, it moves from 58 to 102 around its start at 100.
        Enemy patrol = enemy(100, 504, 1, 40);
        int min = 100, max = 100;
        for (int i = 0; i < 80; i++) {
            patrol.update();
            min = Math.min(min, patrol.posX);
            max = Math.max(max, patrol.posX);
        }
        assertEquals(102, max);
        assertEquals(58, min);

        Enemy walker = enemy(100, 504, 2, 40);
        // A dying kind 2 driven through ticks 0 to 4 ends at x 140, its start plus its range, at
        // the same height.
        walker.state = Enemy.STATE_DYING;
        for (int tick = 0; tick < 5; tick++) {
            walker.tick = (byte) tick;
            walker.update();
        }
        assertEquals(504, walker.posY);
        assertEquals(140, walker.posX);

        // Kind 3 starting at −50 jumps to 196 and turns on its first update, then moves 5 px left
        // to 191.
        Enemy runner = enemy(-50, 192, 3, 0);
        runner.update();
        assertEquals(196, runner.posX);
        assertTrue(runner.reversed);
        runner.update();
        assertEquals(191, runner.posX);

        // Kind 4 at −100 dies on its first update without moving.
        Enemy hider = enemy(-100, 1032, 4, 0);
        hider.update();
        assertFalse(hider.alive);
        assertEquals(-100, hider.posX);
    }

    @Test
    public void aBeatenEnemyDropsItsTokenWhereItFellAndTheTokenAddsTenDarts() {
        world = Phone.newGame(0);
        Phone.clearEnemies(world);
        // An offscreen graphics the size of the screen, so updateAndDraw has something to draw on.
        Graphics g = Image.createImage(176, 208).getGraphics();
        short[] token = null;
        // Not every death drops a token, so up to 100 dying enemies are tried until a pickup with
        // a kind other than −1 shows.
        for (int i = 0; i < 100 && token == null; i++) {
            Enemy beaten = enemy(500, 504, 1, 0);
            beaten.state = Enemy.STATE_DYING;
            beaten.updateAndDraw(g);
            for (short[] pickup : world.pickups) {
                if (pickup[2] != -1) {
                    token = pickup;
                }
            }
        }
        // The token lies 10 px right of the enemy's x of 500, at its floor height.
        assertEquals(510, token[0]);
        assertEquals(504, token[1]);
        // Walking onto it adds ten darts: 60 + 10 = 70.
        player.dartCount = 60;
        player.posX = 505;
        assertTrue(Phone.within(3, () -> player.dartCount == 70));

        // From 95 the count stops at 99 and does not reach 105.
        player.dartCount = 95;
        world.addPickup((short) 510, (short) 504);
        assertTrue(Phone.within(3, () -> player.dartCount == 99));
    }

    @Test
    public void shooterBulletsAndDripsCostTenHealth() {
        world = Phone.newGame(0);
        Phone.clearEnemies(world);
        // A lone shooter 100 px ahead of the player hits him for 10 within 60 frames.
        Enemy shooter = enemy(player.posX + 100, player.posY, 0, 0);
        world.enemies = new Enemy[] {shooter};
        assertTrue(Phone.within(60, () -> player.health == 90));
        Phone.quitToMenu();

        world = Phone.newGame(1);
        Phone.clearEnemies(world);
        // On level 1, standing at x 136 puts the player under a drip, which also costs 10.
        player.posX = 136;
        assertTrue(Phone.within(40, () -> player.health == 90));
    }
}
