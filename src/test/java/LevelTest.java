/*
 * Checks the stage maps through GameWorld's queries and whole games. Every level has floor under
 * its start and its end. Blocking differs per level, with the river on level 1, and gates and
 * traps work on level 0. Wall jumps work on level 4, and clearing a level loads the next one. Also
 * checks how rectsOverlap treats edges.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The stage maps and the rules they rest on; jobs 10 (wall jump) and 15 (level clear). */
public class LevelTest extends OneMidletTest {
    /**
     * Start heights for levels 0 to 4; level 4 starts low at 1032.
     */
    static final int[] START_Y = {504, 192, 192, 192, 1032};

    @Test
    public void everyLevelHasAFloorUnderItsStartAndItsEnd() {
        for (int level = 0; level < 5; level++) {
            GameWorld world = Phone.newGame(level);
            Phone.play(2);
            assertEquals(START_Y[level], world.player.posY);
            // With 24 px tiles, the end lies two columns before the map's width: a size entry of
            // 110 would give (110 − 2) × 24 + 10 = 2602.
            int end = (StageRenderer2.stageSizes[level][1] - 2) * 24 + 10;
            // Level 4 ends on its top floor at 192, not at its start height.
            int top = level == 4 ? 192 : START_Y[level];
            // 12 px below the end height must block, as floor, and 12 px above must be open.
            assertFalse(world.isWalkable(end + 12, top + 12));
            assertTrue(world.isWalkable(end + 12, top - 12));
            Phone.quitToMenu();
        }
    }

    @Test
    public void blockingTilesDifferPerLevelAndTheRiverBlocks() {
        GameWorld world = Phone.newGame(1);
        // On level 1, (100, 204) blocks and (100, 180) is open.
        assertFalse(world.isWalkable(100, 204));
        assertTrue(world.isWalkable(100, 180));
        // Clears the tile at row 8, column 4 of the 59-wide level 1 map; y 204 then opens, but y
        // 210 still blocks, which is the river.
        world.map.tiles[8 * 59 + 4] = 0;
        assertFalse(world.isWalkable(100, 210));
        assertTrue(world.isWalkable(100, 204));
        // Points left of the map, at x −100, are walkable.
        assertTrue(world.isWalkable(-100, 204));
    }

    @Test
    public void gatesStopAWalkBelowTheLedgeAndTrapsOnTheFloorKill() {
        GameWorld world = Phone.newGame(0);
        // A gate at x 882 blocks a walk on the floor at 504 but not on the ledge at 408, and x 900
        // is past it.
        assertFalse(world.isPathClear(882, 504));
        assertTrue(world.isPathClear(882, 408));
        assertTrue(world.isPathClear(900, 504));
        // At y 456, above the floor, the trap spot does not count.
        assertFalse(world.stepsOnTrap(215, 456));
        Phone.clearEnemies(world);
        PlayerActor player = world.player;
        player.posX = 820;
        Phone.press(Phone.RIGHT);
        Phone.play(10);
        Phone.release(Phone.RIGHT);
        // Walking right from 820 for ten frames stops before 852 at the gate.
        assertTrue(player.posX < 852);

        player.posX = 170;
        Phone.press(Phone.RIGHT);
        assertTrue(Phone.within(20, () -> player.state == PlayerActor.STATE_TRAPPED));
        Phone.release(Phone.RIGHT);
        // Walking onto the trap from 170 leaves the player trapped at 210, then ends in GAME OVER
        // with no health.
        assertEquals(210, player.posX);
        Phone.waitState(GameScreen.STATE_GAME_OVER);
        assertTrue(player.health <= 0);
        Phone.waitState(GameScreen.STATE_MENU);
    }

    @Test
    public void wallJumpsAtTheClingSpotsClimbToTheNextFloor() {
        GameWorld world = Phone.newGame(4);
        Phone.clearEnemies(world);
        PlayerActor player = world.player;
        player.posX = 1150;
        Phone.play(3);
        // The jump must first rise to 982 or above before the cling spots can be reached.
        Phone.tap(Phone.UP);
        assertTrue(Phone.within(15, () -> player.posY <= 982));
        for (int cling = 0; cling < 4; cling++) {
            Phone.press(Phone.UP);
            assertTrue(Phone.within(2, () -> player.state == PlayerActor.STATE_CLING));
            int x = player.posX;
            // Clings alternate between x 1200 and 1184, and letting go of UP moves the player off
            // the wall within three frames.
            assertEquals(cling % 2 == 0 ? 1200 : 1184, x);
            Phone.play(1);
            Phone.release(Phone.UP);
            assertTrue(Phone.within(3, () -> player.posX != x));
        }
        assertTrue(Phone.within(20, () -> player.state == PlayerActor.STATE_IDLE));
        // After four clings the player stands idle on the next floor at 912.
        assertEquals(912, player.posY);
    }

    @Test
    public void reachingTheEndClearsTheLevelAndLoadsTheNextWithoutTheLastOnesDrips() {
        GameWorld world = Phone.newGame(2);
        Phone.clearEnemies(world);
        world.player.posX = 1600;
        Phone.press(Phone.RIGHT);
        Phone.waitState(GameScreen.STATE_CLEAR_FX);
        Phone.release(Phone.RIGHT);
        Phone.waitState(GameScreen.STATE_LOADING);
        // Polls until the loading text shows in the middle, so the sheet is checked while loading
        // is under way.
        while (GameScreen.state == GameScreen.STATE_LOADING && !drawnAtTheMiddle()) {
            Phone.sleep(2);
        }
        // By then the element sheet of the old level has been let go.
        assertNull(world.map.elementSheet);
        Phone.waitState(GameScreen.STATE_PLAYING);
        assertEquals(3, GameScreen.level);
        // Level 3 has a 9 × 130 map, 13 enemies and no drips, so level 2's drips do not carry
        // over.
        assertEquals(9 * 130, world.map.tiles.length);
        assertEquals(13, world.enemies.length);
        assertNull(world.map.drips);
        Phone.play(3);
        assertEquals(192, world.player.posY);
    }

    /** Whether anything but black is on the screen where the loading text goes. */
    static boolean drawnAtTheMiddle() {
        // Scans a 56 × 22 box from (60, 100); any non-black pixel counts.
        for (int x = 60; x < 116; x++) {
            for (int y = 100; y < 122; y++) {
                if (Phone.pixel(x, y) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void rectanglesOverlapOnTouchingEdgesWithBottomAnchoredY() {
        // Rectangles are x, y, width and height, with y at the bottom: the first spans x 0 to 10
        // and y 10 to 20, so a second at x 10 touches its right edge and overlaps, while x 11 does
        // not.
        assertTrue(GameWorld.rectsOverlap(0, 20, 10, 10, 10, 20, 5, 5));
        assertFalse(GameWorld.rectsOverlap(0, 20, 10, 10, 11, 20, 5, 5));
        // A second rectangle with its bottom at 10 spans 5 to 10 and touches the top edge, so it
        // overlaps; with its bottom at 4 it spans −1 to 4 and does not.
        assertTrue(GameWorld.rectsOverlap(0, 20, 10, 10, 0, 10, 5, 5));
        assertFalse(GameWorld.rectsOverlap(0, 20, 10, 10, 0, 4, 5, 5));
    }
}
