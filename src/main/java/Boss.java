/*
 * Runs the boss as a state machine that moves forward once per draw() call. Each call first
 * switches to the exit state once health is zero or less, then calls update(), which moves the
 * boss only while it sways. It then draws the frame for the current state and advances the shared
 * timer, which each state resets when it hands over. States cycle idle, sway, attack, and back to
 * idle or another attack. onLevelStart loads the sprite sheet only for level 4.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Boss {
	
	GameWorld world;
	
	Image bossImage;
	
	static boolean ready = false;
	
	static final byte STATE_SWAY = 0;
	static final byte STATE_ATTACK = 1;
	static final byte STATE_IDLE = 2;
	static final byte STATE_EXIT = 3;
	
	/**
	 * Each row is {x, y, width, height} of a region of the sprite sheet; the width and height are
	 * copied into width and height when drawn.
	 */
	short[][] frames = {{0,0,37,38},{37,0,42,38},{79,0,37,35},{0,38,44,47},{44,38,53,39},{97,35,21,13},{97,48,28,18}};
	
	byte[][] spriteData = new byte[0][];
	byte[][] frameData = new byte[0][];
	
	byte health = 100;
	byte timer = 0;
	
	byte state = STATE_IDLE;
	
	short x = 400;
	/**
	 * Bottom edge of the sprite, since frames are drawn with BOTTOM|LEFT; the exit state snaps y
	 * back to this value.
	 */
	short y = 160+32;
	
	byte width = 0;
	byte height = 0;
	
	byte frame = 5;
	
	boolean facingLeft = false;
	
	boolean defeated = false;
	
	/**
	 * Frame index for each attack draw, so one attack lasts 15 draws.
	 */
	byte[] attackPattern = {0, 0, 0, 0, 4, 4, 3, 3, 1, 1, 0, 0, 0, 0, 0};
	
	short spawnX;
	short cooldown;
	
	public Boss(GameWorld world) {
		this.world = world;
	}
	
    public void onLevelStart(int level) {
    	if (level == 4) {
    		loadImage();
    	}
    }
    
    public void loadImage() {
    	bossImage = GameWorld.loadImage("/image/boss.png");
    }
    
    public void update() {
    	switch (state) {
    		case STATE_SWAY: {
    			if (timer == 0) {
    				spawnX = (short)(Math.abs(world.random.nextInt()%176) + GameWorld.cameraX);
    				cooldown = 40;
    			}
    			// Timer 0 to 9 rises 7 px per call and 10 to 19 falls, so y ends where it began;
    			// nextInt()%5 is -4..4, so each horizontal step is 3..11 px.
    			if (timer < 10) {
    				if (!facingLeft) {
    					x += 7+(world.random.nextInt()%5);
    				} else {
    					x -= 7+(world.random.nextInt()%5);
    				}
    				y -= 7;
    			} else {
    				if (!facingLeft) {
    					x += 7+(world.random.nextInt()%5);
    				} else {
    					x -= 7+(world.random.nextInt()%5);
    				}
    				y += 7;
    			}
    			// At timer 19 this switches to attack before draw renders, so the sway shows 19
    			// draws.
    			if (timer > 18) {
    				timer = 0;
    				state = STATE_ATTACK;
    			}
    			break;
    		}
    	}
    }
	
    public void draw(Graphics g) {
    	// Checked before update() so a dead boss never sways or attacks again.
    	if (health <= 0 && state != STATE_EXIT) {
    		timer = 0;
    		state = STATE_EXIT;
    	}
    	update();
    	switch (state) {
    		case STATE_SWAY: {
    			width = (byte)frames[frame][2];
    			height = (byte)frames[frame][3];
    			if (!facingLeft) {
    				GameWorld.drawFrameDirectShorts(g, bossImage, x-2, y-11, frames[frame], Graphics.BOTTOM|Graphics.LEFT);
    				GameWorld.drawFrameDirectShorts(g, bossImage, x, y, frames[0], Graphics.BOTTOM|Graphics.LEFT);
    			} else {
    				// When facing left, the overlay uses drawFrameShorts at x+18 instead of
    				// drawFrameDirectShorts at x-2.
    				GameWorld.drawFrameShorts(g, bossImage, x+18, y-11, frames[frame], Graphics.BOTTOM|Graphics.LEFT);
    				GameWorld.drawFrameShorts(g, bossImage, x, y, frames[0], Graphics.BOTTOM|Graphics.LEFT);
    			}
    			timer++;
    			// Overlay alternates between frames 5 and 6 on every draw.
    			if (frame == 5) {
    				frame = 6;
    			} else {
    				frame = 5;
    			}
    			break;
    		}
    		case STATE_ATTACK: {
    			// Faces whichever side the player's posX is on.
    			if (x - world.player.posX > 0) {
    				facingLeft = true;
    			} else {
    				facingLeft = false;
    			}
    			width = (byte)frames[attackPattern[timer]][2];
    			height = (byte)frames[attackPattern[timer]][3];
    			if (!facingLeft) {
    				GameWorld.drawFrameDirectShorts(g, bossImage, x, y, frames[attackPattern[timer]], Graphics.BOTTOM|Graphics.LEFT);
    			} else {
    				// Shifts some facing-left attack frames: frame 4 by -15, frame 3 by -6 and
    				// frame 1 by -17.
    				int offsetX = 0;
    				if (attackPattern[timer] == 4) {
    					offsetX = -15;
    				} else if (attackPattern[timer] == 3) {
    					offsetX = -6;
    				} else if (attackPattern[timer] == 1) {
    					offsetX = -17;
    				}
    				GameWorld.drawFrameShorts(g, bossImage, x+offsetX, y, frames[attackPattern[timer]], Graphics.BOTTOM|Graphics.LEFT);
    				if (timer == 9) {
    					x-=3;
    				}
    			}
    			timer++;
    			if (timer >= attackPattern.length) {
    				timer = 0;
    				// nextInt()%2 can be -1, 0 or 1, and only 1 ends the attack, so about one
    				// attack in four goes to idle and the rest restart at timer 0.
    				if (world.random.nextInt()%2 == 1) {
    					state = STATE_IDLE;
    				}
    			}
    			break;
    		}
    		case STATE_IDLE: {
    			if (x - world.player.posX > 0) {
    				facingLeft = true;
    			} else {
    				facingLeft = false;
    			}
    			width = (byte)frames[0][2];
    			height = (byte)frames[0][3];
    			if (!facingLeft) {
    				GameWorld.drawFrameDirectShorts(g, bossImage, x, y, frames[0], Graphics.BOTTOM|Graphics.LEFT);
    			} else {
    				GameWorld.drawFrameShorts(g, bossImage, x, y, frames[0], Graphics.BOTTOM|Graphics.LEFT);
    			}
    			timer++;
    			// Idle lasts 13 to 22 draws.
    			if (timer > 12+Math.abs(world.random.nextInt()%10)) {
    				timer = 0;
    				state = STATE_SWAY;
    			}
    			break;
    		}
    		case STATE_EXIT: {
    			if (timer < 5) {
    				y = 160+32;
    				if (!facingLeft) {
    					GameWorld.drawFrameDirectShorts(g, bossImage, x, y, frames[0], Graphics.BOTTOM|Graphics.LEFT);
    				} else {
    					GameWorld.drawFrameShorts(g, bossImage, x, y, frames[0], Graphics.BOTTOM|Graphics.LEFT);
    				}
    			}
    			
    			// explosions around the boss for the first frames of the exit
    			if (timer < 10) {
    				// Each offset adds nextInt()%10, so explosions land within 9 px either way of
    				// (x+10, y-15).
    				GameWorld.addExplosion(x+10+(world.random.nextInt()%10), y-15+(world.random.nextInt()%10));
    			}

    			// The boss is drawn for timer 0 to 4, while explosions continue to timer 9.
    			if (timer >= 10) {
    				defeated = true;
    			}
    			timer++;
    			break;
    		}
    	}
    }
}
