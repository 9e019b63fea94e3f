/*
 * Runs the player as a per-frame state machine and draws both the player and the darts the player
 * throws. The key handlers onKeyPressed and onKeyReleased only change the state, facing and
 * counters. Each frame, updateAndRender applies traps, combo timing and gravity, then moves the
 * player in updateMovement, draws and advances the animation in drawPlayerState, and moves, draws
 * and retires darts in drawDarts. updateMovement must run before drawPlayerState, because drawing
 * advances the animFrame value that movement reads, and drawFrame uses the offsets that movement
 * sets. animFrame, facingLeft, keyDown and attackCooldown are static, so every instance shares
 * them.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PlayerActor {
	public static final byte STATE_WALK_LEFT = 0;
	public static final byte STATE_WALK_RIGHT = 1;
	public static final byte STATE_STAND_UP = 2;
	public static final byte STATE_SHOOT = 3;
	public static final byte STATE_SQUAT = 4;
	public static final byte STATE_JUMP_RISE = 5;
	public static final byte STATE_JUMP_FALL = 6;
	public static final byte STATE_DEATH = 7;
	public static final byte STATE_IDLE = 9;
	public static final byte STATE_STRIKE = 10;
	public static final byte STATE_CAST_MANTLE = 20;
	public static final byte STATE_THROW_DART = 21;
	public static final byte STATE_CROUCH = 11;
	public static final byte STATE_FALL_DOWN = 12;
	public static final byte STATE_CLIMB = 13;
	public static final byte STATE_LAND = 14;
	public static final byte STATE_FALLING = 15;
	public static final byte STATE_BAT_SWARM = 16;
	public static final byte STATE_HURT = 17;
	public static final byte STATE_CLING = 18;
	public static final byte STATE_TRAPPED = 19;
	/**
	 * One flag covers all keys, so releasing any key clears it even while another key is held, and
	 * a walk then ends on the next frame.
	 */
	public static boolean keyDown = false;
	Image playerImage, mantleImage, dartImage;

	/**
	 * Each row is {x, y, width, height} in playerImage and is indexed by spriteIndex. Row 6 (26 px
	 * tall) serves both STATE_SQUAT and STATE_TRAPPED.
	 */
	short[][] spriteFrames = { { 0, 0, 23, 35 }, { 0, 35, 33, 33 }, { 33, 35, 34, 34 },
			{ 67, 35, 39, 28 }, { 106, 35, 35, 34 }, { 56, 0, 24, 34 },
			{ 0, 68, 29, 26 }, { 0, 94, 33, 16 }, { 23, 0, 33, 35 },
			{ 80, 1, 26, 34 }, { 106, 0, 34, 35 }, { 85, 69, 24, 38 },
			{ 112, 70, 26, 36 }, { 62, 66, 21, 14 }, { 33, 69, 28, 37 } };
	/**
	 * Each row is {x, y, width, height} in dartImage. Rows 0 and 1 alternate for straight darts,
	 * and rows 2 to 4 are used only by the kind-1 dart.
	 */
	byte[][] dartFrames = { { 0, 0, 13, 7 }, { 0, 7, 14, 7 }, { 0, 14, 14, 8 },
			{ 14, 0, 14, 8 }, { 14, 8, 13, 13 } };
	byte[][] mantleFrames = { { 0, 0, 15, 23 }, { 20, 10, 16, 22 },
			{ 0, 23, 20, 15 }, { 15, 0, 19, 10 } };
	/**
	 * Frame counter for the current state: drawPlayerState advances it and updateMovement reads
	 * it. As a byte, it must be wrapped in long-running states, which is why STATE_FALLING resets
	 * it after 100.
	 */
	static byte animFrame = 0;
	/**
	 * Maps animFrame 0 to 3 of a walk onto spriteFrames rows 1 to 4.
	 */
	byte[] walkCycle = { 1, 2, 3, 4 };
	byte[] hopOffsets = { 0, 0, -4, 0 };
	byte[] mantleSequence = { 9, 9, 10 };
	GameWorld game;
	Vector darts;
	static byte attackCooldown = 0;
	boolean effectPending = false;
	byte state = STATE_IDLE;
	/**
	 * Read only by STATE_SQUAT and by the end of STATE_JUMP_FALL to tell a take-off from a
	 * landing. updateMovement resets it to IDLE on every idle frame.
	 */
	byte nextState = STATE_IDLE;
	byte spriteIndex;
	static boolean facingLeft;
	boolean attackQueued;
	short posX, posY;
	/**
	 * offsetX and offsetY are one-frame drawing nudges. dartCount is spent by both throwing and
	 * the bat swarm. comboCount counts strikes made while comboTimer is still running.
	 */
	byte health, offsetX = 0, offsetY = 0, dartCount, weaponType, comboCount, comboTimer;

	public PlayerActor(GameWorld game) {
		this.game = game;
		playerImage = this.game.loadImage("/image/player.png");
		mantleImage = this.game.loadImage("/image/mantle.png");
		dartImage = this.game.loadImage("/image/dart.png");
		darts = new Vector();
	}

	public void resetState() {
		state = STATE_IDLE;
		// The player starts at startX, the same value loadLevel gives cameraX.
		posX = this.game.startX;
		// For any level outside 0 to 4, posY keeps whatever value it already had.
		switch (GameScreen.level) {
		case 0:
			posY = 504;
			break;
		case 1:
		case 2:
			posY = 192;
			break;
		case 3:
			posY = 180;
			break;
		case 4:
			posY = 1030;
			break;
		}
		facingLeft = false;
		attackQueued = false;
		health = 100;
		animFrame = 0;
		weaponType = 0;
		dartCount = 70;
		comboCount = 0;
		comboTimer = 0;
		effectPending = false;
	}

	public void updateAndRender(Graphics graphics) {
		// The trap test runs first on every frame, so while stepsOnTrap holds, the state is forced
		// back to STATE_TRAPPED whatever the previous frame chose.
		if (this.game.stepsOnTrap(posX + 12, posY)) {
			state = PlayerActor.STATE_TRAPPED;
		}
		// comboTimer drops once per frame and a strike sets it to 10. If a strike sets 10, the
		// next frame reads 9, and the count is cleared on the tenth frame, when the timer reaches
		// 0, unless another strike came first.
		if (--comboTimer <= 0 && comboCount != 0) {
			comboCount = 0;
		}
		// A strike queued by onKeyPressed is counted here on the following frame, capped at 3.
		if (comboCount < 3 && attackQueued) {
			++comboCount;
			attackQueued = false;
		}
		// If no keys held and still walking, go idle
		if (!keyDown && (state == STATE_WALK_LEFT || state == STATE_WALK_RIGHT)) {
			animFrame = 0;
			state = STATE_IDLE;
		}

		// Gravity is skipped for jumps, strike, hurt, death and clinging, because those states
		// either move vertically by themselves or must finish uninterrupted.
		if (state != STATE_JUMP_RISE && state != STATE_STRIKE
				&& state != STATE_HURT && state != STATE_DEATH
				&& state != STATE_CLING && state != STATE_JUMP_FALL) {
			// A walkable point 12 px below means nothing underfoot, so the player drops 12 px per
			// frame in STATE_FALLING.
			if (this.game.isWalkable(posX + 12, posY + 12)) {
				posY += 12;
				// During the first 20 frames the camera stays put while the player drops.
				if (GameScreen.frameCount > 20L) {
					this.game.cameraY += 12;
				}
				state = STATE_FALLING;
			} else if (posY / this.game.map.tileHeight * this.game.map.tileHeight < posY) {
				posY = (short) ((posY / this.game.map.tileHeight) * this.game.map.tileHeight
						+ this.game.map.tileHeight);
				animFrame = 0;
				nextState = STATE_FALLING;
				state = STATE_SQUAT;

			}
		}
		updateMovement();
		drawPlayerState(graphics);
		drawDarts(graphics);
		// Death is set after drawing, so the death sprite first appears on the following frame.
		if (health <= 0) {
			state = STATE_DEATH;

		}
	}

	/**
	 * Applies this frame's motion for the current state and sets the drawing offsets. The counters
	 * it tests are advanced later, in drawPlayerState.
	 */
	private void updateMovement() {
		// The offsets last one frame, so they are cleared before any state can set them.
		offsetX = 0;
		offsetY = 0;
		switch (state) {
		case STATE_WALK_LEFT:
			// A step of 6 px happens only if the probe point ahead is clear: 9 px left of posX
			// when going left, 39 px right of it when going right.
			if (this.game.isPathClear(posX - 9, posY)) {
				posX -= 6;
			}
			// Going left, the camera scrolls while the player is within 136 px of cameraX. Going
			// right, it scrolls once the player is 40 px or more away from cameraX.
			if (Math.abs(this.game.cameraX - posX) <= 136) {
				this.game.cameraX -= 6;
			}
			facingLeft = true;
			animFrame = (byte) (animFrame + 1 >= walkCycle.length ? 0
					: animFrame + 1);
			// Frame 2 of the four-frame cycle is drawn 4 px up and to the left.
			if (animFrame == 2) {
				offsetX = -4;
				offsetY = -4;
			}
			break;
		case STATE_WALK_RIGHT:
			if (this.game.isPathClear(posX + 6 + 33, posY)) {
				posX += 6;
			}
			if (Math.abs(this.game.cameraX - posX) >= 40) {
				this.game.cameraX += 6;
			}
			facingLeft = false;
			animFrame = (byte) (animFrame + 1 >= walkCycle.length ? 0
					: animFrame + 1);
			if (animFrame == 2) {
				offsetX = -4;
				offsetY = -4;
			}
			break;
		case STATE_JUMP_RISE:
			// animFrame values 0 to 4 each move 7 px forward and 10 px up, a 50 px rise over five
			// frames. The frame that sees 5 turns the jump into its fall.
			if (animFrame < 5) {
				if (!facingLeft) {
					if (this.game.isPathClear(posX + 7 + 33, posY)) {
						posX += 7;
					}
				} else if (this.game.isPathClear(posX - 7, posY)) {
					posX -= 7;
				}
				posY -= 10;
			}
			if (animFrame >= 5) {
				animFrame = 0;
				state = STATE_JUMP_FALL;
			}
			break;
		case STATE_JUMP_FALL:
			// A walkable point 10 px below still means the player is airborne, so the drift of 7
			// px forward and the 10 px drop continue.
			if (this.game.isWalkable(posX + 12, posY + 10)) {
				if (animFrame < 6) {
					if (!facingLeft) {
						if (this.game.isPathClear(posX + 7 + 33, posY)) {
							posX += 7;
						}
					} else if (this.game.isPathClear(posX - 7, posY)) {
						posX -= 7;
					}
					posY += 10;
				}
			} else if (posY / this.game.map.tileHeight * this.game.map.tileHeight < posY) {
				posY = (short) ((posY / this.game.map.tileHeight) * this.game.map.tileHeight
						+ this.game.map.tileHeight);
				animFrame = 0;
				nextState = STATE_JUMP_FALL;
				state = STATE_SQUAT;

			}
			// After six frames (60 px) the fall ends. A jump off a wall sinks 12 px and keeps
			// falling; otherwise it lands through STATE_SQUAT.
			if (animFrame >= 6) {
				animFrame = 0;
				if (nextState == STATE_CLING) {
					posY += 12;
					state = STATE_FALLING;
				} else {
					nextState = STATE_JUMP_FALL;
					state = STATE_SQUAT;
				}
			}
			break;
		case STATE_SQUAT:
			animFrame = 0;
			break;
		case STATE_IDLE:
			// attackCooldown is set to 3 while hurt and counts down only on idle frames.
			if (attackCooldown > 0) {
				--attackCooldown;
			}
			// This reset is what turns a squat entered from idle (the Up key) into a jump.
			nextState = STATE_IDLE;
			animFrame = 0;
			break;
		case STATE_STRIKE:
			// Facing left, the strike frame, 33 px wide against 23 px for standing, is drawn 9 px
			// further left.
			if (facingLeft) {
				offsetX = -9;
			}
			break;
		case STATE_HURT:
			attackCooldown = 3;
			// The hurt player is pushed 2 px back against his facing for four frames.
			if (!facingLeft) {
				posX -= 2;
			} else {
				posX += 2;
			}
			break;
		case STATE_CAST_MANTLE:
			// Facing left, the third mantle frame (row 10, 34 px wide against 26 px for row 9) is
			// drawn 11 px further left.
			if (facingLeft && animFrame == 2) {
				offsetX = -11;
			}
			break;
		}
		// posX is clamped to the stage, from 0 up to its width in 24 px tiles less 20. A stage 110
		// tiles wide allows 0 to 2620.
		posX = (short) Math.max(posX, 0);
		posX = (short) Math.min(posX,
				this.game.map.stageSizes[GameScreen.level][1]
						* 24 - 20);
	}

	/**
	 * Moves, draws and retires darts each frame. Each dart is an int[5] holding x, y, kind
	 * (weaponType, or 3 and 4 for the spread of weapon 2), age in frames, and direction (0 left, 1
	 * right). Removal uses i-- so that the element shifting into slot i is not skipped.
	 */
	private void drawDarts(Graphics graphics) {
		for (int i = 0; i < darts.size(); i++) {
			int[] arr = (int[]) darts.elementAt(i);
			switch (arr[2]) {
			// Kind 1 flies out and returns. Ages 0 to 3 move 10 px a frame while sinking 2 px,
			// ages 4 and 5 climb 11 px, age 6 moves 5 px back and 5 px up, and from age 7 it
			// steers toward a point 24 px above posY via computeDirection. It is removed only when
			// it overlaps the player's box.
			case 1:
				if (arr[3] < 4) {
					if (arr[4] == 0) {
						arr[0] -= 10;
					} else {
						arr[0] += 10;
					}
					arr[1] += 2;

					if (arr[4] == 1) {
						this.game.drawFrame(graphics, dartImage, arr[0], arr[1],
								dartFrames[2], 36);
					} else {
						this.game.drawFrameDirect(graphics, dartImage, arr[0],
								arr[1], dartFrames[2], 36);
					}
				}
				if (arr[3] == 4) {
					if (arr[4] == 0) {
						arr[0] -= 10;
					} else {
						arr[0] += 10;
					}
					arr[1] -= 11;

					if (arr[4] == 1) {
						this.game.drawFrameDirect(graphics, dartImage, arr[0],
								arr[1], dartFrames[4], 36);
					} else {
						this.game.drawFrame(graphics, dartImage, arr[0], arr[1],
								dartFrames[4], 36);
					}
				}
				if (arr[3] == 5) {
					if (arr[4] == 0) {
						arr[0] -= 10;
					} else {
						arr[0] += 10;
					}
					arr[1] -= 11;

					if (arr[4] == 1) {
						this.game.drawFrame(graphics, dartImage, arr[0], arr[1],
								dartFrames[4], 36);
					} else {
						this.game.drawFrameDirect(graphics, dartImage, arr[0],
								arr[1], dartFrames[4], 36);
					}
				}
				if (arr[3] >= 6) {
					int[] direction = this.game.computeDirection(arr[0], arr[1],
							posX, posY - 24, 2);
					if (arr[3] != 6) {
						arr[0] += direction[0];
						arr[1] += direction[1];
					} else {
						if (arr[4] == 1) {
							arr[0] -= 5;
						} else {
							arr[0] += 5;
						}
						arr[1] -= 5;
					}
					if (arr[4] == 1) {
						this.game.drawFrame(graphics, dartImage, arr[0], arr[1],
								dartFrames[3], 36);
					} else {
						this.game.drawFrameDirect(graphics, dartImage, arr[0],
								arr[1], dartFrames[3], 36);
					}
				}
				if (arr[3] >= 6) {
					// The catch box is 20 by 30 starting at posX - 5, posY, tested against a 20 by
					// 20 box at the dart.
					if (this.game.rectsOverlap(posX - 5, posY, 20, 30, arr[0],
							arr[1], 20, 20)) {
						darts.removeElementAt(i--);
					}
				}
				arr[3]++;
				break;
			// Kinds 3 and 4 fly like a straight dart but drift 2 px down or up each frame.
			case 3:
				this.game.drawFrame(graphics, dartImage, arr[0], arr[1],
						dartFrames[arr[3] % 2], 36);
				if (arr[4] == 0) {
					arr[0] -= 10;
				} else {
					arr[0] += 10;
				}
				arr[1] += 2;
				arr[3]++;
				if (arr[3] > 15) {
					darts.removeElementAt(i--);
				}
				break;
			case 4:
				this.game.drawFrame(graphics, dartImage, arr[0], arr[1],
						dartFrames[arr[3] % 2], 36);
				if (arr[4] == 0) {
					arr[0] -= 10;
				} else {
					arr[0] += 10;
				}
				arr[1] -= 2;
				arr[3]++;
				if (arr[3] > 15) {
					darts.removeElementAt(i--);
				}
				break;
			// Kinds 0 and 2 fly level at 10 px a frame. A dart is removed after its 16th frame,
			// when its age becomes 16, so its range is 160 px.
			case 0:
			case 2:
				this.game.drawFrame(graphics, dartImage, arr[0], arr[1],
						dartFrames[arr[3] % 2], 36);
				if (arr[4] == 0) {
					arr[0] -= 10;
				} else {
					arr[0] += 10;
				}
				arr[3]++;
				if (arr[3] > 15) {
					darts.removeElementAt(i--);
				}
				break;
			}
		}
	}

	/**
	 * Draws the player for the current state and advances its animation, ending timed states and
	 * chaining them into the next state. checkBulletHits runs first on every frame.
	 */
	private void drawPlayerState(Graphics graphics) {
		this.game.checkBulletHits();
		switch (state) {
		case STATE_WALK_LEFT:
			spriteIndex = walkCycle[animFrame];
			drawFrame(graphics, posX, posY, spriteIndex);
			break;
		case STATE_WALK_RIGHT:
			spriteIndex = walkCycle[animFrame];
			drawFrame(graphics, posX, posY, spriteIndex);
			break;
		case STATE_SQUAT:
			spriteIndex = 6;
			drawFrame(graphics, posX, posY, spriteIndex);
			// STATE_SQUAT is a one-frame squat. nextState IDLE, which is set while idle,
			// launches a jump. JUMP_FALL or FALLING means a landing and returns to idle.
			if (nextState == STATE_IDLE) {
				animFrame = 0;
				state = STATE_JUMP_RISE;
			} else if (nextState == STATE_JUMP_FALL
					|| nextState == STATE_FALLING) {
				animFrame = 0;
				state = STATE_IDLE;
			}
			break;
		case STATE_JUMP_RISE:
			spriteIndex = 5;
			drawFrame(graphics, posX, posY, spriteIndex);
			// animFrame % 4 == 2 picks the alternate mantle frame one frame in four. Rising uses
			// mantle frames 0 and 1, falling uses 2 and 3.
			drawMantle(graphics, (animFrame % 4 == 2 ? 0 : 1));
			++animFrame;
			break;
		case STATE_JUMP_FALL:
			spriteIndex = 5;
			drawFrame(graphics, posX, posY, spriteIndex);
			drawMantle(graphics, (animFrame % 4 == 2 ? 2 : 3));
			++animFrame;
			break;
		case STATE_IDLE:
			spriteIndex = 0;
			drawFrame(graphics, posX, posY, spriteIndex);
			break;
		case STATE_STRIKE:
			spriteIndex = 8;
			drawFrame(graphics, posX, posY, spriteIndex);
			// A strike lasts exactly one drawn frame before returning to idle.
			state = STATE_IDLE;
			break;
		case STATE_TRAPPED:
			spriteIndex = 6;

			// Frame 6 is 26 px tall and shrinks 5 px per frame. From animFrame 0, once it reaches
			// 30 the height goes negative, health is zeroed and state is set to 12.
			if (spriteFrames[spriteIndex][3] - animFrame > 0) {
				animFrame += 5;
			} else {
				health = 0;
				GameScreen.state = GameScreen.STATE_CLEAR_FX;
			}
			if (!facingLeft) {
				this.game.drawAnchored(graphics, playerImage, posX, posY,
						spriteFrames[spriteIndex][0],
						spriteFrames[spriteIndex][1],
						spriteFrames[spriteIndex][2],
						spriteFrames[spriteIndex][3] - animFrame, 36);
			} else {
				this.game.drawAnchoredDirect(graphics, playerImage, posX, posY,
						spriteFrames[spriteIndex][0],
						spriteFrames[spriteIndex][1],
						spriteFrames[spriteIndex][2],
						spriteFrames[spriteIndex][3] - animFrame, 36);
			}
			break;
		case STATE_CROUCH:
			spriteIndex = 7;
			drawFrame(graphics, posX, posY, spriteIndex);
			break;
		case STATE_DEATH:
			spriteIndex = 14;
			drawFrame(graphics, posX, posY, spriteIndex);
			GameScreen.state = GameScreen.STATE_CLEAR_FX;
			break;
		case STATE_FALLING:
			spriteIndex = 5;
			drawFrame(graphics, posX, posY, spriteIndex);
			drawMantle(graphics, (animFrame % 4 == 2 ? 2 : 3));
			++animFrame;
			if (animFrame > 100) {
				animFrame = 0;
			}
			break;
		case STATE_CAST_MANTLE:
			spriteIndex = mantleSequence[animFrame];
			drawFrame(graphics, posX, posY, spriteIndex);
			++animFrame;
			if (animFrame >= mantleSequence.length) {
				animFrame = 0;
				state = STATE_IDLE;
			}
			break;
		case STATE_THROW_DART:
			spriteIndex = 12;
			// On the third frame (animFrame 2), row 13 is drawn 12 px right of posX (or 11 px left
			// when facing left) and 15 px up. The darts spawn 14 px ahead and 20 px above posY,
			// and the body is drawn in row 0.
			if (animFrame == 2) {
				if (!facingLeft) {
					this.game.drawFrameShorts(graphics, playerImage,
							posX + 12, posY - 15, spriteFrames[13], 36);
				} else {
					this.game.drawFrameDirectShorts(graphics, playerImage,
							posX - 11, posY - 15, spriteFrames[13], 36);
				}
				// spawn darts
				int[] arr = new int[5];
				switch (weaponType) {
				case 0:
				case 1:
				case 2:
					arr[0] = posX + (facingLeft ? -14 : 14);
					arr[1] = posY - 20;
					arr[2] = weaponType;
					arr[3] = 0;
					arr[4] = facingLeft ? 0 : 1;
					darts.addElement(arr);
					// Weapon 2 adds two more darts of kinds 3 and 4 from the same point, making a
					// three-way spread.
					if (weaponType == 2) {
						arr = new int[5];
						arr[0] = posX + (facingLeft ? -14 : 14);
						arr[1] = posY - 20;
						arr[2] = 3;
						arr[3] = 0;
						arr[4] = facingLeft ? 0 : 1;
						darts.addElement(arr);
						arr = new int[5];
						arr[0] = posX + (facingLeft ? -14 : 14);
						arr[1] = posY - 20;
						arr[2] = 4;
						arr[3] = 0;
						arr[4] = facingLeft ? 0 : 1;
						darts.addElement(arr);
					}
					break;
				}
				spriteIndex = 0;
			}
			drawFrame(graphics, posX, posY, spriteIndex);
			++animFrame;
			// The throw lasts three frames, animFrame 0 to 2.
			if (animFrame > 2) {
				animFrame = 0;
				state = STATE_IDLE;
			}
			break;
		case STATE_BAT_SWARM:
			spriteIndex = 0;
			drawFrame(graphics, posX, posY, spriteIndex);
			// Particles are initialised only on the first swarm frame.
			if (animFrame == 0) {
				this.game.initParticles();
			}
			++animFrame;
			// effectPending is cleared only by resetState, so particles keep drawing after the
			// swarm ends.
			effectPending = true;
			// Starting with 70 darts, the swarm leaves 40, so it lasts at most 40 frames unless a
			// key is released first.
			--dartCount;
			if (dartCount <= 0) {
				animFrame = 0;
				state = STATE_IDLE;
			}
			break;
		case STATE_HURT:
			++animFrame;
			// The increment runs before the test, so a state entered with animFrame 0 lasts four
			// frames.
			if (animFrame > 3) {
				state = STATE_IDLE;
			}
			spriteIndex = 14;
			drawFrame(graphics, posX, posY, spriteIndex);
			break;
		case STATE_CLING:
			spriteIndex = 11;
			drawFrame(graphics, posX, posY, spriteIndex);
			++animFrame;
			// Clinging holds for three frames and then slides into a fall.
			if (animFrame > 2) {
				animFrame = 0;
				state = STATE_FALLING;
			}
			break;
		}// switch
		if (effectPending) {
			this.game.drawParticles(graphics);
		}
	}

	/**
	 * Draws mantle frame index at an offset fixed for that frame. Facing left uses mirrored x
	 * offsets, for example -7 against +16 for frame 0, and the other draw call.
	 */
	private void drawMantle(Graphics graphics, int index) {
		switch (index) {
		case 0:
			if (!facingLeft) {
				this.game.drawFrame(graphics, mantleImage, posX - 7, posY - 6,
						mantleFrames[0], 36);
			} else {
				this.game.drawFrameDirect(graphics, mantleImage, posX + 16,
						posY - 6, mantleFrames[0], 36);
			}
			break;
		case 1:
			if (!facingLeft) {
				this.game.drawFrame(graphics, mantleImage, posX - 8, posY - 7,
						mantleFrames[1], 36);
			} else {
				this.game.drawFrameDirect(graphics, mantleImage, posX + 17,
						posY - 7, mantleFrames[1], 36);
			}
			break;
		case 2:
			if (!facingLeft) {
				this.game.drawFrame(graphics, mantleImage, posX - 4, posY - 29,
						mantleFrames[2], 36);
			} else {
				this.game.drawFrameDirect(graphics, mantleImage, posX + 7,
						posY - 29, mantleFrames[2], 36);
			}
			break;
		case 3:
			if (!facingLeft) {
				this.game.drawFrame(graphics, mantleImage, posX - 3, posY - 29,
						mantleFrames[3], 36);
			} else {
				this.game.drawFrameDirect(graphics, mantleImage, posX + 6,
						posY - 29, mantleFrames[3], 36);
			}
			break;
		}// switch
	}

	/**
	 * Draws spriteFrames[frameIndex] at (x, y) plus this frame's offsets, choosing the draw call
	 * by facing. Every body pose except the trapped one is drawn through here.
	 */
	private void drawFrame(Graphics graphics, int x, int y, int frameIndex) {
		if (!facingLeft) {
			this.game.drawFrameShorts(graphics, playerImage, x + offsetX, y
					+ offsetY, spriteFrames[frameIndex], 36);
		} else {
			this.game.drawFrameDirectShorts(graphics, playerImage, x + offsetX,
					y + offsetY, spriteFrames[frameIndex], 36);
		}
	}

	/**
	 * Any release clears keyDown and ends crouch and bat swarm. The key code itself is not used.
	 */
	public void onKeyReleased(int key) {
		keyDown = false;
		if (state == STATE_CROUCH) {
			state = STATE_IDLE;
		}
		// Releasing while clinging turns the player round and jumps. nextState CLING
		// makes that fall end by sinking 12 px instead of landing.
		if (state == STATE_CLING && animFrame > 0) {
			animFrame = 0;
			facingLeft = !facingLeft;
			nextState = STATE_CLING;
			state = STATE_JUMP_RISE;
		}
		if (state == STATE_BAT_SWARM) {
			animFrame = 0;
			state = STATE_IDLE;
		}

	}

	/**
	 * Movement, jump, crouch, attack and throw start only from STATE_IDLE, so a press in any other
	 * state is dropped rather than queued. Only Up while airborne and the weapon cycle act outside
	 * idle.
	 */
	public void onKeyPressed(int key) {
		keyDown = true;
		switch (key) {
		case GameScreen.KEY_LEFT:
		case Canvas.KEY_NUM4:// Left
			if (state == STATE_IDLE) {
				animFrame = 0;
				state = STATE_WALK_LEFT;
			}
			break;

		case GameScreen.KEY_RIGHT:
		case Canvas.KEY_NUM6:// Right
			if (state == STATE_IDLE) {
				animFrame = 0;
				state = STATE_WALK_RIGHT;
			}
			break;

		case GameScreen.KEY_UP:
		case Canvas.KEY_NUM2:// Up
			if (state == STATE_IDLE) {
				animFrame = 0;
				state = STATE_SQUAT;
			}
			// In the air, Up clings when reachesLadder finds a ladder at the front edge.
			if (state == STATE_JUMP_RISE || state == STATE_JUMP_FALL
					|| state == STATE_FALLING) {
				if (this.game.reachesLadder(posX + (facingLeft ? 0 : 24), posY)) {
					animFrame = 0;
					state = STATE_CLING;
				}
			}
			break;

		case GameScreen.KEY_DOWN:
		case Canvas.KEY_NUM8:// Down
			if (state == STATE_IDLE) {
				animFrame = 0;
				state = STATE_CROUCH;
			}
			break;

		case Canvas.KEY_NUM5:// Attack
			// If three strikes each come within ten frames of the last, comboCount reaches 3. A
			// fourth press made in time then casts the mantle and restarts the count.
			if (state == STATE_IDLE) {
				if (comboCount == 3) {
					animFrame = 0;
					state = STATE_CAST_MANTLE;
					comboCount = 0;
				} else {
					comboTimer = 10;
					animFrame = 0;
					state = STATE_STRIKE;
					attackQueued = true;
				}
			}
			break;

		case Canvas.KEY_NUM1:// Throw
			if (state == STATE_IDLE) {
				if (weaponType != 3) {
					// Each throw costs 1 + weaponType from dartCount, so the 70 set in resetState
					// gives weapon 2 (cost 3) 23 throws. Weapon 3 needs 40 but takes 30, and
					// STATE_BAT_SWARM then drains the rest one per frame.
					if (dartCount - 1 - weaponType >= 0) {
						dartCount -= 1 + weaponType;
						animFrame = 0;
						state = STATE_THROW_DART;
					}
				} else if (dartCount - 40 >= 0) {
					animFrame = 0;
					dartCount -= 30;
					state = STATE_BAT_SWARM;
				}
			}
			break;

		case Canvas.KEY_NUM3:// Cycle weapon
			// Cycles through 0, 1, 2, 3 and back to 0, in any state. A change during a throw
			// affects the darts spawned on that throw's third frame, since weaponType is read
			// then.
			weaponType = (byte) (weaponType + 1 >= 4 ? 0 : weaponType + 1);
			break;
		}// switch
	}
}
