/*
 * Runs the game's screens as a state machine on a MIDP full-screen canvas. paint() picks a draw
 * routine from the static state byte, and many of those routines advance the shared index counter
 * on each call, then switch state once it passes a limit, so those screens time themselves by
 * paint calls. keyPressed switches on the same state to move menu selections, turn help pages and
 * route menu choices, and while playing it hands keys to the player first. Startup runs splash
 * one, splash two, then the open screen, which waits for a key before the menu. Starting a game
 * runs loading, the enter transition, then playing, and the clear transition leads to the next
 * level, the ending or game over. Because index serves as menu selection, help page and frame
 * counter, transitions reset it wherever the next screen needs to count from zero.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas {

	// 定义按键值和按键状态值
	public static final int KEY_UP = -1;
	public static final int KEY_DOWN = -2;
	public static final int KEY_LEFT = -3;
	public static final int KEY_RIGHT = -4;
	static final int KEY_SOFT_LEFT = -6;
	static final int KEY_SOFT_RIGHT = -7;
	// states
	protected static final byte STATE_SPLASH_1 = 0;
	protected static final byte STATE_SPLASH_2 = 1;
	protected static final byte STATE_OPEN_LOAD = 2;
	protected static final byte STATE_RESERVED_3 = 3;
	protected static final byte STATE_MENU = 4;
	protected static final byte STATE_PAUSE_MENU = 5;
	protected static final byte STATE_RESERVED_6 = 6;
	protected static final byte STATE_HELP = 7;
	protected static final byte STATE_ABOUT = 8;
	protected static final byte STATE_PLAYING = 9;
	protected static final byte STATE_GAME_OVER = 10;
	protected static final byte STATE_RESERVED_11 = 11;
	protected static final byte STATE_CLEAR_FX = 12;
	protected static final byte STATE_ENTER_FX = 13;
	protected static final byte STATE_RESERVED_14 = 14;
	protected static final byte STATE_RESERVED_15 = 15;
	protected static final byte STATE_RESERVED_16 = 16;
	protected static final byte STATE_RESERVED_17 = 17;
	protected static final byte STATE_PAUSED = 18;
	protected static final byte STATE_LOADING = 19;
	protected static final byte STATE_CREDITS = 20;
	protected static final byte STATE_ENDING = 21;
	/**
	 * Created in the constructor with this screen, and used for level loading, drawing while
	 * playing, the map and the player.
	 */
	GameWorld engine;
	/** Current screen state; decides what paint() draws and how keys act. */
	protected static byte state = STATE_SPLASH_1;

	/**
	 * Set at the end of every paint call, whatever the state.
	 */
	protected static boolean painted = false;
	/** Screen size in pixels. */
	public static final short SCREEN_WIDTH = 176;
	public static final short SCREEN_HEIGHT = 208;
	public static final byte STEP = 1;
	public static final byte SPEED = 1;
	/** Counts frames painted while playing. */
	public static long frameCount = 0;
	/** Which level to load and play. Starts at zero. */
	public static byte level = 0;
	/** Splash screens or other full-screen pictures. */
	Image splashImage, logoImage, openImage, menuBackground;
	/** Menu selection, help page and frame counter of the current state. */
	public short index = 0;
	/**
	 * Built lazily and set back to null to force a rebuild; menuItems is dropped on each soft-left
	 * press in a menu, so the labels match the main or pause variant when drawMenu next runs.
	 */
	String[] endingLines, menuItems;
	/** Whether a game is in progress, so menus return to the pause menu. */
	boolean inGame = false;
	/**
	 * Computed by drawHelp; it stays 0 until help is first painted, so the KEY_RIGHT bound (index
	 * < -1) blocks paging until then.
	 */
	int helpPageCount;

	/**
	 * Drops the full-screen pictures before a level loads; drawMenuBackground reloads the menu
	 * image on demand afterwards.
	 */
	public void clearImages() {
		splashImage = logoImage = openImage = menuBackground = null;
	}

	public GameScreen() {
		super();
		engine = new GameWorld(this);
	}

	/**
	 * Called when the canvas is hidden; only a running game is moved to the paused state, and
	 * other screens are left as they are.
	 */
	public void hideNotify() {
		if (state == STATE_PLAYING) {
			state = STATE_PAUSED;
		}
	}

	public void showNotify() {
	}

	/**
	 * Scrolls the ending text up 2 pixels per frame, starting at y 188 with rows 20 pixels apart,
	 * and drops to the menu once the last row has left the top.
	 */
	private void drawEnding(Graphics g) {
		g.setColor(0xFFFFFF);
		if (null == endingLines) {
			endingLines = new String[] { "\u8759\u8760\u4fa0\u7ef4\u62a4\u4e86", "\u6b63\u4e49\u5b8c\u6210\u4e86\u4fdd",
					"\u62a4\u57ce\u5e02\u7684\u4efb\u52a1,", "\u4e0b\u4e00\u4e2a\u66f4\u8270\u5de8",
					"\u7684\u4efb\u52a1\u7b49\u5f85\u7740", "\u4ed6", "", "\u5b8c" };
		}
		// With 8 lines this stays true while index is below 188 + 160 = 348, so the scroll takes
		// 174 frames.
		if (188 - index + endingLines.length * 20 > 0) {
			for (int i = 0; i < endingLines.length; i++) {
				g.drawString(endingLines[i], SCREEN_WIDTH / 2,
						188 - index + i * 20, Graphics.TOP
								| Graphics.HCENTER);
			}
			index += 2;
		} else {
			// The ending resets level, drops the map images and enemies and leaves the game, so the
			// next game starts from level 0.
			level = 0;
			index = 0;
			endingLines = null;
			engine.map.releaseImages();
			engine.enemies = null;
			inGame = false;
			System.gc();
			state = STATE_MENU;
		}
		// Black bands are painted over the scrolling text, and the top band sits behind the title.
		g.setColor(0x000000);
		g.fillRect(0, 0, SCREEN_WIDTH, 30);
		g.fillRect(0, 100, SCREEN_WIDTH, 30);
		drawOutlinedText(g, "\u7ed3\u675f\u8bed", SCREEN_WIDTH / 2, 10);
	}

	/** Draws the screen that belongs to the current state. */
	protected void paint(Graphics g) {

		// In STATE_PAUSED only the label is drawn, with no background fill, unlike most screens.
		switch (state) {

		case STATE_GAME_OVER:
			fillBackground(g, 0x000000);
			drawGameOver(g);
			break;

		case STATE_HELP:
			fillBackground(g, 0x777874);
			drawHelp(g);
			break;

		case STATE_SPLASH_1:
			fillBackground(g, 0xFFFFFF);
			drawSplashOne(g);
			break;

		case STATE_SPLASH_2:
			fillBackground(g, 0xFFFFFF);
			drawSplashTwo(g);
			break;

		case STATE_MENU:
		case STATE_PAUSE_MENU:
			fillBackground(g, 0x777874);
			drawMenu(g);
			break;

		case STATE_PLAYING:
			engine.paint(g);
			// Counts only frames painted while playing.
			frameCount++;
			break;

		case STATE_ABOUT:
			fillBackground(g, 0x777874);
			drawAbout(g);
			break;

		case STATE_OPEN_LOAD:
			drawOpenScreen(g);
			break;

		case STATE_CREDITS:
			fillBackground(g, 0x000000);
			drawCredits(g);
			break;

		case STATE_ENDING:
			fillBackground(g, 0x000000);
			drawEnding(g);
			break;

		case STATE_LOADING:
			fillBackground(g, 0x000000);
			drawLoading(g);
			break;

		// paused
		case STATE_PAUSED:
			drawOutlinedText(g, "\u6682\u505c", SCREEN_WIDTH / 2, 104);
			break;
		case STATE_CLEAR_FX:
			drawClearTransition(g);
			break;
		case STATE_ENTER_FX:
			drawEnterTransition(g);
			break;

		}

		painted = true;
	}

	public void keyPressed(int keyCode) {

		switch (state) {

		case STATE_SPLASH_1:
			break;
		case STATE_SPLASH_2:
			break;

		case STATE_MENU:
			switch (keyCode) {

			case KEY_DOWN:
				// Selection wraps within 0..3, one step per item of the four-entry menu.
				index = (short) (index + 1 > 3 ? 0 : index + 1);
				break;
			case KEY_UP:
				index = (short) (index - 1 < 0 ? 3 : index - 1);
				break;

			case KEY_SOFT_LEFT: {
				menuItems = null;
				// Choice 0 starts the game at the current level; choice 3 leaves index at 3, so
				// drawCredits runs 12 frames (index 4 to 15) before quitting.
				switch (index) {
				case 0:
					clearImages();
					state = STATE_LOADING;
					break;

				case 1:
					index = 0;
					state = STATE_HELP;
					break;

				case 2:
					state = STATE_ABOUT;
					break;
				case 3:
					state = STATE_CREDITS;
					break;
				default:
					index = 0;
					break;
				}
				break;
			}

			case KEY_SOFT_RIGHT:
				break;
			}
			break;

		case STATE_PAUSE_MENU:
			switch (keyCode) {

			case KEY_DOWN:
				index = (short) (index + 1 > 3 ? 0 : index + 1);
				break;
			case KEY_UP:
				index = (short) (index - 1 < 0 ? 3 : index - 1);
				break;

			case KEY_SOFT_LEFT: {
				menuItems = null;
				switch (index) {
				// Pause menu choices: 0 resumes play, 1 opens help, 2 unloads the level and
				// returns to the main menu, 3 goes to credits.
				case 0:
					// continue
					index = 0;
					state = STATE_PLAYING;
					break;

				case 1:
					index = 0;
					state = STATE_HELP;
					break;

				case 2:
					index = 0;
					// Reset the camera when returning to the main menu
					GameWorld.cameraX = 0;
					GameWorld.cameraY = 0;
					engine.unload();
					inGame = false;
					state = STATE_MENU;
					break;

				case 3:
					state = STATE_CREDITS;
					break;
				}
				break;
			}

			case KEY_SOFT_RIGHT:
				break;
			}
			break;

		case STATE_ABOUT:
			switch (keyCode) {

			case KEY_SOFT_RIGHT:
			case KEY_SOFT_LEFT:
				// inGame decides whether closing returns to the pause menu or the main menu.
				if (inGame) {
					state = STATE_PAUSE_MENU;
				} else {
					state = STATE_MENU;
				}
				break;
			}
			break;

		case STATE_HELP:
			switch (keyCode) {

			// Pages are kept within 0 and helpPageCount - 1.
			case KEY_LEFT:
				if (index > 0) {
					index--;
				}
				break;
			case KEY_RIGHT:
				if (index < helpPageCount - 1) {
					index++;
				}
				break;
			case KEY_SOFT_RIGHT:
			case KEY_SOFT_LEFT:
				menuItems = null;
				index = 0;
				if (inGame) {
					state = STATE_PAUSE_MENU;
				} else {
					state = STATE_MENU;
				}
				break;
			}
			break;

		case STATE_GAME_OVER:
			switch (keyCode) {
			// Only soft-left is handled here; drawGameOver also returns to the menu by itself
			// after 10 frames.
			case KEY_SOFT_LEFT:
				openImage = null;
				index = 0;
				inGame = false;
				state = STATE_MENU;
				break;
			}
			break;

		case STATE_CREDITS:
			break;

		case STATE_PLAYING:
			// The player sees every key first, soft keys included, before a soft key can change
			// the state.
			engine.player.onKeyPressed(keyCode);
			switch (keyCode) {
			case KEY_SOFT_LEFT:
				// Marking the game as in progress makes help and about return to the pause menu.
				inGame = true;
				state = STATE_PAUSE_MENU;
				break;
			case KEY_SOFT_RIGHT:
				state = STATE_PAUSED;
				break;
			}
			break;

		// paused
		case STATE_PAUSED:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				state = STATE_PLAYING;
				break;
			}
			break;

		// Any key leaves the open screen, and its image is dropped at once.
		case STATE_OPEN_LOAD:
			openImage = null;
			index = 0;
			state = STATE_MENU;
			break;
		}
	}

	public void keyReleased(int keyCode) {
		// The shared key flag is cleared on any release in any state; the release itself reaches
		// the player only while playing.
		PlayerActor.keyDown = false;
		if (state == STATE_PLAYING) {
			engine.player.onKeyReleased(keyCode);
		}
	}

	private void drawOpenScreen(Graphics g) {
		GameWorld.drawImage(g, openImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * sp1 is shown while index goes from 0 to 9 (9 frames); at 10 sp2 loads, and from then on both
	 * increments run on each call, so index climbs by 2 per frame (11, 13, ... 23) and sp2 is
	 * shown 8 times before splash two.
	 */
	private void drawSplashOne(Graphics g) {
		if (index == 0) {
			splashImage = GameWorld.loadImage("/image/sp1.png");
		}
		if (++index < 10) {
			GameWorld.drawImage(g, splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		} else {
			if (index == 10) {
				splashImage = null;
				splashImage = GameWorld.loadImage("/image/sp2.png");
			}
			if (++index < 25) {
				GameWorld.drawImage(g, splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			} else {
				GameWorld.drawImage(g, splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				splashImage = null;
				state = STATE_SPLASH_2;
				index = 0;
			}
		}
	}

	/**
	 * After 15 counted frames the MIDlet is asked to quit from inside paint.
	 */
	private void drawCredits(Graphics g) {
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));
		if (++index > 15) {
			GameMIDlet.quit();
		} else {
			drawOutlinedText(g, "感谢使用星河产品", SCREEN_WIDTH / 2,
					SCREEN_HEIGHT / 2 - 20);
			drawOutlinedText(g, "\u8bf7\u8bbf\u95eewww.mobilegames.example", SCREEN_WIDTH / 2,
					SCREEN_HEIGHT / 2);
			drawOutlinedText(g, "\u83b7\u5f97\u66f4\u591a\u5a31\u4e50!", SCREEN_WIDTH / 2,
					SCREEN_HEIGHT / 2 + 20);
		}
	}

	/**
	 * The logo is centered for 9 frames; then the open image loads, and that screen waits for a
	 * key.
	 */
	private void drawSplashTwo(Graphics g) {
		if (index == 0) {
			logoImage = GameWorld.loadImage("/image/cp.png");
		}
		if (++index < 10) {
			GameWorld.drawImage(g, logoImage, SCREEN_WIDTH / 2 - logoImage.getWidth()
					/ 2, SCREEN_HEIGHT / 2 - logoImage.getHeight() / 2,
					Graphics.TOP | Graphics.LEFT);
		} else {
			splashImage = null;
			logoImage = null;
			openImage = GameWorld.loadImage("/image/op.png");
			state = STATE_OPEN_LOAD;
			index = 0;
		}
	}

	/**
	 * Shows the loading text first and loads the level on the following
	 * frame.
	 */
	private void drawLoading(Graphics g) {
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));
		// On the call with index 0 only the text is drawn, so it is on screen before the call with
		// index 1 runs the level load; after one more call the enter transition starts.
		if (index == 1) {
			engine.startLevel(level);
		}
		if (++index > 2) {
			index = 0;
			state = STATE_ENTER_FX;
		} else {
			drawOutlinedText(g, "\u52a0\u8f7d\u4e2d", SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2);
		}
	}

	/**
	 * Resets the camera only in the main menu, since the pause menu must keep the game's view.
	 */
	private void drawMenu(Graphics g) {
		if (state == STATE_MENU) {
			GameWorld.cameraX = 0;
			GameWorld.cameraY = 0;
		}
		if (null == menuItems) {
			// Labels for items 0 and 2 depend on the state when the array is built, which is why
			// keyPressed nulls it on leaving a menu.
			menuItems = new String[] {
					(state == STATE_PAUSE_MENU) ? "\u7ee7\u7eed\u6e38\u620f" : "\u5f00\u59cb\u6e38\u620f", "\u5e2e\u52a9",
					(state == STATE_PAUSE_MENU) ? "\u8fd4\u56de\u83dc\u5355" : "\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f" };
		}
		drawMenuBackground(g);

		// The selection icon moves 19 pixels per item.
		GameWorld.drawImage(g, engine.choseIcon, 38, 56 + 19 * index, Graphics.TOP | Graphics.LEFT);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));
		for (int i = 0; i < menuItems.length; i++) {
			drawOutlinedText(g, menuItems[i], SCREEN_WIDTH / 2,
					54 + i * 20);
		}
	}

	private void drawHelp(Graphics g) {

		String[] helpText = {
				"\u6545\u4e8b\u80cc\u666f", "",
				"\u7f57\u5bbe\u5728\u4ed6\u5c0f\u7684\u65f6\u5019\u4eb2\u773c\u76ee",
				"\u7779\u4ed6\u7684\u767e\u4e07\u5bcc\u7fc1\u7684\u7236\u6bcd\u88ab",
				"\u6b8b\u5fcd\u7684\u6740\u5bb3\uff0c\u7ae5\u5e74\u7684\u9634\u5f71",
				"\u5f15\u8d77\u4e86\u4ed6\u62a5\u4ec7\u7684\u6b32\u671b\u3002",
				"\u4f46\u662f\u9020\u5316\u5f04\u4eba\uff0c",
				"\u4ed6\u4e00\u76f4\u4e5f\u6ca1\u6709\u627e\u5230\u673a\u4f1a",
				"\u4e3a\u81ea\u5df1\u7684\u7236\u6bcd\u62a5\u4ec7\u3002",
				"\u7f57\u5bbe\u63a5\u53d7\u4e86\u963f\u5c14\u6cd5\u535a\u58eb",
				"\u7684\u5efa\u8bae\uff0c\u6765\u5230\u4e86\u54e5\u7279\u5e02\uff0c",
				"\u4e00\u4e2a\u88ab\u5404\u5f0f\u5404\u6837\u7684\u72af\u7f6a",
				"\u96c6\u56e2\u6240\u56f4\u7ed5\u7684\u5815\u843d\u8150\u673d",
				"\u7684\u57ce\u5e02\u3002\u7f57\u5bbe\u5728\u81ea\u5df1\u522b",
				"\u5885\u53d1\u73b0\u4e86\u4e00\u4e2a\u5730\u4e0b\u5ba4\uff0c",
				"\u5176\u4e2d\u7684\u88c5\u5907\u4ee4\u4ed6\u53d8\u6210\u53e6\u5916",
				"\u4e00\u4e2a\u4eba\uff1a\u518d\u751f\u4fa0\u3002",
				"                  ",
				"\u6e38\u620f\u6309\u952e", "", "\u65b9\u5411\u952e\u5de6\u548c\u6570\u5b574:\u5f80\u5de6\u8dd1\u52a8",
				"\u65b9\u5411\u952e\u53f3\u548c\u6570\u5b576:\u5f80\u53f3\u8dd1\u52a8",
				"\u65b9\u5411\u952e\u4e0a\u548c\u6570\u5b572:\u4e3b\u89d2\u8df3\u8dc3",
				"\u65b9\u5411\u952e\u4e0b\u548c\u6570\u5b578:\u4e3b\u89d2\u4e0b\u8e72",
				"\u6570\u5b571\u952e:\u4f7f\u7528\u98de\u9556",
				"\u6570\u5b573\u952e:\u98de\u9556\u5207\u6362",
				"\u6570\u5b575\u952e:\u666e\u901a\u653b\u51fb",
				"\u5de6\u8f6f\u952e:\u547c\u51fa\u83dc\u5355",
				"\u53f3\u8f6f\u952e:\u6682\u505c/\u53d6\u6d88",
				"", "\u73a9\u6cd5\u8bf4\u660e", "\u6e38\u620f4\u79cd\u6280\u80fd", "\u76f4\u7ebf\u98de\u9556\u6d88\u8017\u4e00\u4e2a\u98de\u9556\u6570",
				"\u56de\u65cb\u9556\u6d88\u8017\u4e8c\u4e2a\u98de\u9556\u6570", "\u6563\u82b1\u9556\u6d88\u8017\u4e09\u4e2a\u98de\u9556\u6570",
				"\u8759\u8760\u653b\u51fb\u6280\u80fd\u6d88\u801740\u4e2a\u98de", "\u9556\u6570,\u8759\u8760\u653b\u51fb\u91ca\u653e\u65f6",
				"\u98de\u9556\u6570\u4f1a\u4e0d\u77ed\u51cf\u5c11", "\u4f7f\u7528\u8759\u8760\u653b\u51fb\u65f6", "\u8981\u6309\u4f4f\u6570\u5b571\u952e\u4e0d\u653e,",
				"\u65f6\u95f4\u8d8a\u957f,\u5a01\u529b\u8d8a\u5927", "\u677e\u5f00\u6309\u952e\u540e\u8759\u8760\u653b\u51fb\u505c\u6b62", "\u5403\u5230\u6e38\u620f\u4e2d\u7684\u80fd\u529b\u5706\u724c",
				"\u589e\u52a010\u70b9\u98de\u9556\u6570", "", "\u5ba2\u670d\u7535\u8bdd\uff1a", "0100-12345678", "\u5ba2\u670dE-mail\uff1a", " help@mobilegames.example."
		};
		drawMenuBackground(g);
		// Six lines per page, rounded up: a 12-line array gives 11 / 6 + 1 = 2 pages, a 13-line
		// one 3.
		helpPageCount = (helpText.length - 1) / 6 + 1;
		// 处理索引溢出的情况
		if (index >= helpPageCount || index < 0) {
			System.out.println(index);
			// Brings an index outside the page range back into it, for example when help opens
			// with a leftover value.
			index = (short) ((index + helpPageCount) % helpPageCount);
		}
		// Page index times six is the first array line shown, drawn 20 pixels apart from y 45.
		int start = index * 6;

		drawOutlinedText(g, "\u6e38\u620f\u5e2e\u52a9", SCREEN_WIDTH / 2, 20);
		g.setColor(0xF0F0FF);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));
		for (int i = 0; i < 6; i++) {
			if (start + i >= helpText.length) {
				break;
			}
			g.drawString(helpText[start + i], SCREEN_WIDTH / 2,
					45 + i * 20, Graphics.HCENTER
							| Graphics.TOP);
		}
		// The arrows show only when an earlier or later page exists.
		if (index != 0) {
			g.drawString("<<", SCREEN_WIDTH / 2, SCREEN_HEIGHT - 28,
					Graphics.RIGHT | Graphics.BOTTOM);
		}
		if (index != helpPageCount - 1) {
			g.drawString(">>", SCREEN_WIDTH / 2, SCREEN_HEIGHT - 28,
					Graphics.LEFT | Graphics.BOTTOM);
		}
	}

	private void drawMenuBackground(Graphics g) {
		// The menu image loads once and is kept until clearImages drops it.
		if (null == menuBackground) {
			menuBackground = GameWorld.loadImage("/image/meunBG.png");
		}
		g.setColor(0x482838);

		g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		// Over the plain fill, two regions of the same image are drawn, one 42 pixels high and one
		// 64 pixels high.
		GameWorld.drawAnchored(g, menuBackground, 0, 0, 0, 0, SCREEN_WIDTH,
				42, Graphics.TOP | Graphics.LEFT);
		GameWorld.drawAnchored(g, menuBackground, 0, 144, 0, 42, SCREEN_WIDTH,
				64, Graphics.TOP | Graphics.LEFT);
	}

	String[] aboutLines;

	private void drawAbout(Graphics g) {
		if (null == aboutLines) {
			aboutLines = new String[] { "发行：星河互动", "www.mobilegames.example",
					"0100-12345678", "help@mobilegames.example", "开发：青松工作室" };
		}
		drawMenuBackground(g);
		drawOutlinedText(g, "\u5173        \u4e8e", SCREEN_WIDTH / 2, 20);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));
		for (int i = 0; i < aboutLines.length; i++) {
			drawOutlinedText(g, aboutLines[i], SCREEN_WIDTH / 2, 60 + i * 20);
		}
	}

	private void drawGameOver(Graphics g) {
		// Shows the label for 10 frames, then returns to the main menu and ends the game.
		if (++index > 10) {
			index = 0;
			inGame = false;
			state = STATE_MENU;
		} else {
			drawOutlinedText(g, "\u6e38\u620f\u7ed3\u675f", SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2);
		}
	}

	public void fillBackground(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
	}

	private void drawClearTransition(Graphics g) {
		// The map images are released on the first frame, before the bars close.
		if (index == 0) {
			engine.map.releaseImages();
		}
		g.setColor(0x000000);
		if (index < 23) {

			// Black bars grow inward from both edges each frame, the left one 4 pixels wider per
			// frame, and cover the screen before index reaches 23.
			g.fillRect(0, 0, index * 4, SCREEN_HEIGHT * 2);
			g.fillRect(SCREEN_WIDTH - index * 4, 0, index * 10,
					SCREEN_HEIGHT * 2);
		} else {

			// The index++ below starts the next screen at 0.
			index = -1;
			if (engine.player.health > 0) {
				if (level < 4) {
					level++;
					state = STATE_LOADING;
				} else {
					state = STATE_ENDING;
				}
			}else{
				state=STATE_GAME_OVER;
			}
		}
		index++;
	}

	/**
	 * Reopens the view: two bars start at half the screen width each, shrink by 4 pixels per frame
	 * from the center, and reach zero width at index 22.
	 */
	private void drawEnterTransition(Graphics g) {
		engine.map.drawStage(g);
		g.setColor(0x000000);
		if (index < 22) {
			// Bars are placed at the camera offset, in the same coordinates used for the stage.
			g.fillRect(GameWorld.cameraX, GameWorld.cameraY, SCREEN_WIDTH / 2 - index
					* 4, SCREEN_HEIGHT * 2);
			g.fillRect(GameWorld.cameraX + SCREEN_WIDTH / 2 + index * 4,
					GameWorld.cameraY, SCREEN_WIDTH / 2 - index * 4,
					SCREEN_HEIGHT * 2);
		}
		index++;
		// Play begins after 23 frames.
		if (index == 23) {
			state = STATE_PLAYING;
			index = 0;
		}
	}

	/**
	 * Returns whether an object at the given position and size lies within
	 * the camera view; always true while a menu is shown.
	 */
	public static boolean isOnScreen(int x, int y, int width, int height) {

		return state == STATE_MENU || state == STATE_PAUSE_MENU
				|| (x - GameWorld.cameraX > -width
						&& x - GameWorld.cameraX < SCREEN_WIDTH
						&& y - GameWorld.cameraY > -height && y
						- GameWorld.cameraY < SCREEN_HEIGHT);
	}

	/** Draws text with its upper half light orange and its lower half dark orange. */
	public static void drawOutlinedText(Graphics g, String s, int x, int y) {
		g.setClip(0, y, SCREEN_WIDTH, 8);
		g.setColor(0xFFB415);
		g.drawString(s, x, y, Graphics.HCENTER | Graphics.TOP);
		g.setClip(0, y + 8, SCREEN_WIDTH, 8);
		g.setColor(0xD98000);
		g.drawString(s, x, y, Graphics.HCENTER | Graphics.TOP);
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
	}
}
