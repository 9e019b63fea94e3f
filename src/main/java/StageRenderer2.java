/*
 * Loads each level's stage data and draws it every frame, offset by the camera. loadStage, chosen
 * by GameScreen.level, loads the images, reads the tile grid through loadTileData and fills the
 * ladder, decoration and drip tables. It also sets the camera's start position and the static
 * sheetColumns. drawStage reads tiles, elementSheet and sheetColumns, so loadStage must run first.
 * drawStage shifts the Graphics origin by the camera, then draws the backdrop, tiles, walls,
 * ladders, drips and decorations, and drawOverlay draws the river strip and the other half of the
 * frame-0 decorations.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StageRenderer2 {

    GameWorld game;
    /**
     * Each ladder entry is {column, row, segment count}, with 24-pixel cells; right ladders are
     * drawn one column to the right, so {41, 11, 2} puts segments at x=1008, y=264 and y=288.
     */
    short[][] ladderRight, ladderLeft;
    /**
     * One byte per cell, row by row, stageSizes[level][1] cells per row; -1 is an empty cell, any
     * other value is a tile index into elementSheet.
     */
    byte[] tiles;
    /**
     * Each entry is {srcX, srcY, width, height} in decorImage, and frame j is drawn at every point
     * in positions[j], anchored bottom-left.
     */
    byte[][] frames;
    short[][][] positions;
    /**
     * Same {srcX, srcY, width, height} layout as frames, for dripImage; the entry used is chosen
     * by each drip's stage value.
     */
    byte[][] dripFrames;
    short[][] drips;
    Image background;
    Image moon;
    Image elementSheet;
    Image decorImage;
    Image riverImage;
    Image ladderImage;
    Image dripImage;
    Image wallImage;

    /**
     * sheetColumns is set per level and turns a tile index into a sheet cell: with 5 columns,
     * index 7 is column 2, row 1, so the source is (48, 24).
     */
    public static byte tileWidth = 24, tileHeight = 24, sheetColumns;
    /**
     * Each entry is {rows, columns} per level; their product is the byte count loadTileData reads,
     * e.g. level 0 is 22*110 = 2420.
     */
    public static short[][] stageSizes = new short[][]{
        {22, 110}, {9, 59}, {9, 70}, {9, 130}, {44, 52}
    };

    public StageRenderer2(GameWorld g) {
        game = g;
    }

    /**
     * After this, tiles is null, so loadStage must run again before drawStage.
     */
    public void clearResources() {
        background = null;
        decorImage = null;
        moon = null;
        elementSheet = null;
        riverImage = null;
        dripImage = null;
        drips = null;
        ladderImage = null;
        ladderRight = null;
        ladderLeft = null;
        tiles = null;
        frames = null;
        positions = null;
        wallImage = null;
    }

    /**
     * Drops only the moon and the element sheet; every non-empty tile is drawn from elementSheet,
     * so it must be loaded again before the next drawStage.
     */
    public void releaseImages() {
        moon = null;
        elementSheet = null;
    }

    /**
     * Level values outside 0 to 4 change nothing, and fields a case does not set keep whatever
     * they held before.
     */
    public void loadStage() {
        switch (GameScreen.level) {
            case 0:
                sheetColumns = 5;
                GameWorld.cameraX = game.startX;
                // The level-0 view starts 320 pixels down; the other levels start near the top.
                GameWorld.cameraY = 320;
                elementSheet = game.loadImage("/image/element_0.png");
                moon = game.loadImage("/image/moon.png");
                decorImage = game.loadImage("/image/stage0_add.png");
                loadTileData("/stage_0.dat");

                frames = new byte[][]{
                    {0, 0, 29, 103},
                    {29, 0, 12, 87},
                    {0, 103, 35, 11},
                    {0, 114, 35, 11},
                    {38, 86, 11, 15},
                    {35, 101, 14, 19}
                };
                // positions[j] holds the bottom-left points for frames[j], so the two arrays must
                // stay the same length.
                positions = new short[frames.length][][];
                positions[0] = new short[][]{
                    {876, 524}, {2366, 524}
                };
                positions[1] = new short[][]{{140, 492}, {342, 493}, {574, 494},
                    {1082, 493}, {1307, 493}, {1589, 493}, {2128, 493}
                };
                positions[2] = new short[][]{{205, 508}, {750, 508}, {1879, 508}};
                positions[3] = new short[][]{{466, 501}, {859, 513}, {222, 504},
                    {1169, 510}
                };
                positions[4] = new short[][]{{1131, 491}, {272, 490}, {1735, 490},
                    {1901, 492}, {696, 491}
                };
                positions[5] = new short[][]{{124, 493}, {985, 492}, {1516, 493},
                    {2226, 493}
                };
                ladderRight = new short[][]{{41, 11, 2}, {29, 7, 2}, {6, 13, 2},
                    {12, 11, 9}, {18, 9, 2}, {21, 5, 4}, {30, 13, 7}, {45, 5, 6}, {57, 13, 7}, {71, 5, 4}, {73, 11, 9}, {85, 13, 7}
                };
                ladderLeft = new short[][]{{10, 15, 9}, {22, 11, 4}, {28, 15, 5},
                    {43, 7, 4}, {69, 5, 4}, {71, 13, 7}, {83, 11, 9}, {85, 5, 2},
                    {93, 7, 2}, {99, 9, 3}, {102, 13, 2}, {105, 15, 5}
                };
                break;
            case 1:
                sheetColumns = 3;
                GameWorld.cameraX = game.startX;
                GameWorld.cameraY = 8;
                elementSheet = game.loadImage("/image/element_1.png");
                riverImage = game.loadImage("/image/river.png");
                ladderImage = game.loadImage("/image/ladder.png");
                dripImage = game.loadImage("/image/drip.png");
                loadTileData("/stage_1.dat");
                dripFrames = new byte[][]{
                    {0, 0, 12, 4}, {12, 0, 6, 10}, {18, 0, 7, 9}
                };
                ladderRight = new short[][]{{8, 4, 2}, {18, 4, 2}, {44, 4, 2},
                    {52, 4, 2}
                };
                ladderLeft = new short[][]{{7, 4, 2}, {17, 4, 2}, {43, 4, 2},
                    {51, 4, 2}
                };
                // Each counter starts at 0, and a drip is drawn only while its counter is above 0,
                // so none appear on the first call.
                drips = new short[][]{{140, 116, 0, 0}, 
                {219, 0, 0, 0}, {372, 116, 0, 0}, 
                {1108, 116, 0, 0}, {1300, 0, 0, 0}, 
                {1320, 0, 0, 0}, {720, 0, 0, 0},
                {1345, 0, 0, 0}//drip pos x,y, type ,counter
                };
                break;
            case 2:
                sheetColumns = 3;
                GameWorld.cameraX = game.startX;
                GameWorld.cameraY = 8;
                elementSheet = game.loadImage("/image/element_1.png");
                riverImage = game.loadImage("/image/river.png");
                ladderImage = game.loadImage("/image/ladder.png");
                dripImage = game.loadImage("/image/drip.png");
                loadTileData("/stage_2.dat");
                dripFrames = new byte[][]{
                    {0, 0, 12, 4}, {12, 0, 6, 10}, {18, 0, 7, 9}
                };
                ladderRight = new short[][]{{4, 3, 3}, {33, 3, 3}
                };
                ladderLeft = new short[][]{{3, 3, 3}, {32, 3, 3}
                };
                drips = new short[][]{
                    {178, 0, 0, 0}, {335, 0, 0, 0}, {551, 0, 0, 0}, 
                    {707, 0, 0, 0}, {948, 0, 0, 0}, {1233, 0, 0, 0},
                    {1475, 0, 0, 0}, {1188, 0, 0, 0}, {1546, 0, 0, 0}
                };//drip pos x,y, type ,counter
                break;

            case 3:
                sheetColumns = 4;
                GameWorld.cameraX = game.startX;
                GameWorld.cameraY = 8;
                elementSheet = game.loadImage("/image/element_3.png");
                ladderImage = game.loadImage("/image/ladder.png");
                loadTileData("/stage_3.dat");
                ladderRight = new short[][]{{7, 4, 2}, {17, 4, 2}, {32, 4, 2},
                    {46, 4, 2}, {67, 4, 2}, {77, 4, 2}, {91, 4, 2},
                    {109, 4, 2}, {121, 4, 2}
                };
                ladderLeft = new short[][]{{6, 4, 2}, {16, 4, 2}, {31, 4, 2},
                    {47, 4, 2}, {66, 4, 2}, {76, 4, 2}, {90, 4, 2},
                    {108, 4, 2}, {120, 4, 2}
                };
                
                break;
            case 4:
                sheetColumns = 3;
                GameWorld.cameraX = game.startX;
                GameWorld.cameraY = 0;
                elementSheet = game.loadImage("/image/element_4.png");
                background = game.loadImage("/image/stage4_BG.png");
                ladderImage = game.loadImage("/image/ladder.png");
                wallImage = game.loadImage("/image/stage4_add.png");
                moon = game.loadImage("/image/moon.png");
                loadTileData("/stage_4.dat");
                ladderLeft = new short[][]{{49, 38, 3}, {5, 33, 3}, {49, 28, 3}, {5, 23, 3}, {49, 18, 3}, {5, 13, 3}, {49, 8, 3}
                };
                ladderRight = new short[][]{{50, 38, 3}, {6, 33, 3}, {50, 28, 3}, {6, 23, 3}, {50, 18, 3}, {6, 13, 3}, {50, 8, 3}
                };
                break;

        }
    }

    /**
     * Runs a small per-drip cycle keyed on the counter (index 3), which rises by one on each call.
     * At 5 the drip switches to frame 1 and moves 4 pixels right, and from 10 on it uses frame 2
     * and falls 7 pixels per call. Once below y=210 it is put back where it started. Because of
     * that, this method must be called only when the drips should move.
     */
    public void drawDrips(Graphics g) {
        for (int i = 0; i < drips.length; i++) {
            // The check is for 5 exactly, so the shift of 4 happens once per cycle and is undone
            // by the reset below.
            if (drips[i][3] == 5) {
                drips[i][2] = 1;
                drips[i][0] += 4;
            }
            if (drips[i][3] >= 10) {
                drips[i][2] = 2;
                drips[i][1] += 7;
            }
            if (drips[i][3] > 0) {
                // The anchor is bottom-left, so adding the frame height puts the frame's top edge
                // at the drip's y.
                game.drawFrame(g, dripImage, drips[i][0], drips[i][1] + dripFrames[drips[i][2]][3], dripFrames[drips[i][2]], Graphics.BOTTOM | Graphics.LEFT);
            }
            drips[i][3]++;
            if (drips[i][1] > 210) {
                // Each fall step added 7 and the counter has since risen past 10 by the same
                // number of steps, so this returns y to its start: from 116, y reaches 214 after
                // 14 steps with counter 24, and 214-98 = 116.
                drips[i][1] -= (drips[i][3] - 10) * 7;
                drips[i][0] -= 4;
                // nextInt() % 10 lies in -9..9, so the counter restarts between 0 and -9, giving a
                // random pause before the drip is drawn again.
                drips[i][3] = (byte) -Math.abs(game.random.nextInt() % 10);
                drips[i][2] = 0;
            }
        }
    }
    
    /**
     * Draws world coordinates that include cameraX, so it relies on the camera translation
     * drawStage sets up.
     */
    public void drawOverlay(Graphics g) {
        switch (GameScreen.level) {
            case 0:
                for (int k = 0; k < positions[0].length; k++) {
                    // Draws the right half of frame 0: the x positions and the source are shifted
                    // by width/2, and the width is w - w/2, so an odd width of 29 splits 14 + 15
                    // with no column lost.
                    game.drawAnchored(g, decorImage, positions[0][k][0] + frames[0][2] / 2,
                            positions[0][k][1], frames[0][0] + frames[0][2] / 2,
                            frames[0][1], frames[0][2] - frames[0][2] / 2, frames[0][3],
                            Graphics.BOTTOM | Graphics.LEFT);
                }
                break;
            case 1:
            case 2:
                if(riverImage != null){
                    // The source row flips between 0 and 10 on each frame to animate the water;
                    // the two 8-pixel strips sit at screen x -6 and 88.
                    game.drawAnchored(g, riverImage, -6 + GameWorld.cameraX, 216, 0, GameScreen.frameCount % 2 == 0 ? 0 : 10, riverImage.getWidth(), 8, Graphics.BOTTOM | Graphics.LEFT);
                    game.drawAnchored(g, riverImage, 88 + GameWorld.cameraX, 216, 0, GameScreen.frameCount % 2 == 0 ? 0 : 10, riverImage.getWidth(), 8, Graphics.BOTTOM | Graphics.LEFT);
                }
                break;
            default:
                break;
        }
    }

    public void drawStage(Graphics g) {
        // The Graphics origin is not put back here, so everything after this line works in world
        // coordinates.
        g.translate(-GameWorld.cameraX, -GameWorld.cameraY);
        switch (GameScreen.level) {
            case 0:
                g.setColor(0);
                g.fillRect(GameWorld.cameraX, GameWorld.cameraY, 176, 208);
                // Parallax: the moon's screen x goes from 126 at cameraX 0 to 2 at cameraX 2640,
                // e.g. cameraX 1320 gives 124*132000/2640/100 = 62, so screen x 64.
                game.drawImage(g, moon, GameWorld.cameraX + 126 - 124 * (GameWorld.cameraX * 100) / 2640 / 100,
                        10, Graphics.TOP | Graphics.LEFT);
                break;
            case 4:
                g.fillRect(GameWorld.cameraX, GameWorld.cameraY, 176, 208);
                game.drawImage(g, moon, GameWorld.cameraX + 126 - 124 * (GameWorld.cameraX * 100) / 2640 / 100,
                        10, Graphics.TOP | Graphics.LEFT);
                // The backdrop's screen y runs from 208 at cameraY 0 to 63 at cameraY 848; at 424
                // it is 63 + 500*145/1000 = 135.
                game.drawImage(g, background, GameWorld.cameraX, GameWorld.cameraY + 63 + (848 - GameWorld.cameraY) * 1000 / 848 * 145 / 1000, Graphics.TOP | Graphics.LEFT);
                break;
            default:
                break;
        }
        for (int i = 0; i < tiles.length; i++) {
            if (tiles[i] != -1) {
                // The row and column come from the flat index and the row width, e.g. on level 0
                // index 113 is row 1, column 3, drawn at (72, 24).
                drawTile(g, i % stageSizes[GameScreen.level][1] * tileWidth, i / stageSizes[GameScreen.level][1] * tileHeight, tiles[i]);
            }
        }
        //draw additional wall
        if (wallImage != null) {
            for (int i = 0; i < 13; i++) {
                for (int j = 0; j < 7; j++) {
                    // 13 columns, spaced 24 plus the image width apart, by 7 rows stacked upward
                    // 121 pixels apart from a bottom edge at y=1032.
                    game.drawImage(g, wallImage, i * (24 + wallImage.getWidth()), 1032 - j * 121, Graphics.BOTTOM | Graphics.LEFT);
                }
            }
        }
        if (ladderImage != null) {
            for (int i = 0; i < ladderRight.length; i++) {
                for (int j = 0; j < ladderRight[i][2]; j++) {
                    game.drawImage(g, ladderImage, (ladderRight[i][0] + 1) * 24, ladderRight[i][1] * 24 + j * 24, Graphics.TOP | Graphics.LEFT);
                }
            }
            for (int i = 0; i < ladderLeft.length; i++) {
                for (int j = 0; j < ladderLeft[i][2]; j++) {
                    // Left ladders sit in their own column, one column left of a right ladder with
                    // the same number; the left ones go through drawImageAnchored, the right ones
                    // through drawImage.
                    game.drawImageAnchored(g, ladderImage, ladderLeft[i][0] * 24, ladderLeft[i][1] * 24 + j * 24, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        // drawDrips advances the drips as well as drawing them, so outside play they stay where
        // they are and are not drawn.
        if (drips != null && GameScreen.state == GameScreen.STATE_PLAYING) {
            drawDrips(g);
        }
        if (positions != null) {
            for (int j = 1; j < positions.length; j++) {
                for (int k = 0; k < positions[j].length; k++) {
                    // Frames from 1 up are drawn whole here; frame 0 is handled separately below.
                    game.drawFrame(g, decorImage, positions[j][k][0], positions[j][k][1], frames[j], Graphics.BOTTOM | Graphics.LEFT);
                }
            }
            for (int k = 0; k < positions[0].length; k++) {
                // Only the left half of frame 0 is drawn here, as the last layer of this method;
                // drawOverlay adds the right half.
                game.drawAnchored(g, decorImage, positions[0][k][0],
                        positions[0][k][1], frames[0][0], frames[0][1],
                        frames[0][2] / 2, frames[0][3],
                        Graphics.BOTTOM | Graphics.LEFT);
            }
        }
    }

    private void drawTile(Graphics g, int x, int y, int index) {
        game.drawAnchored(g, elementSheet, x, y,
                index % sheetColumns * tileWidth, index / sheetColumns * tileHeight,
                tileWidth, tileHeight, Graphics.TOP | Graphics.LEFT);
    }

    public void loadTileData(String fileName) {
        // The resource must hold at least rows*columns bytes for this level, e.g. 9*70 = 630 for
        // level 2.
        int tileCount = stageSizes[GameScreen.level][0] * stageSizes[GameScreen.level][1];
        tiles = new byte[tileCount];

        DataInputStream reader = new DataInputStream(getClass().getResourceAsStream(fileName));
        byte[] b = new byte[tileCount];
        try {
            // If the stream ends early, readFully throws and the trace is printed; cells not read
            // stay 0, which is drawn as tile 0, not as empty.
            reader.readFully(b);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            reader.close();
        } catch (IOException e) {
        }
        // The whole buffer is copied into tiles, then the buffer is dropped and a collection is
        // requested.
        System.arraycopy(b, 0, tiles, 0, tileCount);
        b = null;
        System.gc();
    }
}
