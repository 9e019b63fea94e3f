/*
 * Loads a stage's tile map, decoration layout and ladder tables, then draws the level each frame
 * relative to the camera. loadLevel must run before any drawing: it picks the images and tile data
 * for GameScreen.level, sets the camera start and fills the tables that drawStage and drawOverlay
 * read. drawStage paints the backdrop, the tiles and the decorations, drawing only the left half
 * of the first decoration group. drawOverlay adds that group's right half.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StageRenderer {
	GameWorld game;
	short[][] ladderRight;
	short[][] ladderLeft;
	byte[] tileMap;
	/**
	 * Each row is {x, y, width, height} in stageImage.
	 */
	byte[][] sourceRects;
	short[][][] decorPositions;
	Image backgroundImage, moonImage, elementImage, stageImage;
	/**
	 * Tiles are 24 px square. tilesPerRow is the number of tiles per row of elementImage and is
	 * set by loadLevel.
	 */
	public static byte tileWidth = 24, tileHeight = 24, tilesPerRow;
	/**
	 * {rows, columns} of each level's tile map. 22 by 110 gives 2420 tiles.
	 */
	public static short[][] levelSizes = { { 22, 110 } };

	public StageRenderer(GameWorld game) {
		this.game = game;
	}

	public void loadLevel() {
		switch (GameScreen.level) {
		case 0:
			StageRenderer.tilesPerRow = 5;
			this.game.cameraX = this.game.startX;
			this.game.cameraY = 194;

			elementImage = this.game.loadImage("/image/element_0.png");
			moonImage = this.game.loadImage("/image/moon.png");
			stageImage = this.game.loadImage("/image/stage0_add.png");
			loadTileMap("/stage_0.dat");

			sourceRects = new byte[][] { { 0, 0, 29, 103 },
					{ 29, 0, 12, 87 },
					{ 0, 103, 35, 11 },
					{ 0, 114, 35, 11 },
					{ 38, 86, 11, 15 },
					{ 35, 101, 14, 19 } };
			// One position list per source rectangle; decorPositions[k] is drawn with
			// sourceRects[k].
			decorPositions = new short[sourceRects.length][][];
			decorPositions[0] = new short[][] { { 876, 524 }, { 2366, 524 } };
			decorPositions[1] = new short[][] { { 140, 492 }, { 342, 493 },
					{ 574, 494 }, { 1082, 493 }, { 1307, 493 }, {1589,493},{2128,493} };
			decorPositions[2] = new short[][] { { 205, 508 }, { 750, 508 },
					{ 1879, 508 } };
			decorPositions[3] = new short[][] { { 466, 501 }, { 859, 513 },
					{ 222, 504 }, { 1169, 510 } };
			decorPositions[4] = new short[][] { { 1131, 491 }, { 272, 490 },
					{ 1735, 490 }, { 1901, 492 },{ 696, 491 }  };
			decorPositions[5] = new short[][] { { 124, 493 }, { 985, 492 },
					{ 1516, 493 }, { 2226, 493 } };
			ladderRight = new short[][]{
					{41,11,2},
					{29,7,2},
					{6,13,2},
					{12,11,9},
					{18,9,2},
					{21,5,4},
					{30,13,7},
					{45,5,6},
					{57,13,7},
					{71,5,4},
					{73,11,9},
					{85,13,7}
			};
			ladderLeft = new short[][]{
					{10,15,9},
					{22,11,4},
					{28,15,5},
					{43,7,4},
					{69,5,4},
					{71,13,7},
					{83,11,9},
					{85,5,2},
					{93,7,2},
					{99,9,3},
					{102,13,2},
					{105,15,5}
			};
			break;
		}//switch
	}

	public void releaseImages() {
		moonImage = null;
		elementImage = null;
	}

	/**
	 * Draws the right half of each first-group decoration. Since 29 / 2 = 14, a piece placed at x
	 * 876 is drawn at 890 from source x 14, using the remaining 15 px of width.
	 */
	public void drawOverlay(Graphics graphics) {
		for (int i = 0; i < decorPositions[0].length; i++) {
			this.game
					.drawAnchored(
							graphics,
							stageImage,
							decorPositions[0][i][0]
									+ (sourceRects[0][2] / 2),
							decorPositions[0][i][1],
							sourceRects[0][0] + (sourceRects[0][2] / 2),
							sourceRects[0][1], sourceRects[0][2] - sourceRects[0][2] / 2,
							sourceRects[0][3], 36);
		}
	}

	public void drawStage(Graphics graphics) {
		// translate is cumulative on a MIDP Graphics and is not undone here. Everything drawn
		// afterwards on this Graphics is offset by the camera until the caller translates back.
		graphics.translate(-this.game.cameraX, -this.game.cameraY);

		switch (GameScreen.level) {
		case 0:
			graphics.setColor(0);
			// Fills the 176 by 208 view at the camera position in black before anything else is
			// drawn.
			graphics.fillRect(this.game.cameraX, this.game.cameraY, 176, 208);
			// At cameraX 0 the moon sits 126 px into the view. At cameraX 2640, 124 * 264000 /
			// 2640 / 100 is 124, leaving it 2 px in, so it drifts left more slowly than the stage
			// scrolls.
			this.game.drawImage(graphics, moonImage,
					this.game.cameraX + 126 - (124 * (this.game.cameraX * 100) / 2640 / 100), 10, 20);
			break;
		}

		// Tile i sits at column i % 110 and row i / 110, so i = 225 lands at (120, 48). The value
		// -1 marks an empty cell.
		for (int i = 0; i < tileMap.length; i++) {
			if (tileMap[i] != -1) {
				this.drawTile(graphics, (i % levelSizes[GameScreen.level][1])
						* tileWidth, i / levelSizes[GameScreen.level][1]
						* tileHeight, tileMap[i]);
			}
		}

		if (decorPositions != null) {
			for (int i = 1; i < decorPositions.length; i++) {
				for (int j = 0; j < decorPositions[i].length; j++) {
					this.game.drawFrame(graphics, stageImage,
							decorPositions[i][j][0], decorPositions[i][j][1],
							sourceRects[i], 36);
				}
			}

			// Group 0 is drawn as its left half here, 29 / 2 = 14 px wide, and drawOverlay adds the
			// right 15 px.
			for (int i = 0; i < decorPositions[0].length; i++) {
				this.game.drawAnchored(graphics, stageImage,
						decorPositions[0][i][0], decorPositions[0][i][1],
						sourceRects[0][0], sourceRects[0][1],
						sourceRects[0][2] / 2, sourceRects[0][3], 36);
			}
		}
	}

	/**
	 * Cuts tile tileIndex out of elementImage, reading tilesPerRow tiles per row. With 5 per row,
	 * tile 7 comes from (48, 24).
	 */
	private void drawTile(Graphics graphics, int x, int y, int tileIndex) {
		this.game.drawAnchored(graphics, elementImage, x, y, (tileIndex % tilesPerRow) * tileWidth,
				(tileIndex / tilesPerRow) * tileHeight, tileWidth, tileHeight, 16);
	}

	/**
	 * Reads exactly rows × columns bytes, 2420 for level 0. On an IOException the trace is
	 * printed, and any part of the buffer not yet read stays 0.
	 */
	public void loadTileMap(String path) {
		int tileCount = levelSizes[GameScreen.level][0] * levelSizes[GameScreen.level][1];
		tileMap = new byte[tileCount];
		byte[] tempBuffer = new byte[tileCount];
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(path));

		try {
			dis.readFully(tempBuffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			dis.close();
		} catch (IOException e) {
		}

		System.arraycopy(tempBuffer, 0, tileMap, 0, tileCount);
		tempBuffer = null;
		System.gc();
	}
}
