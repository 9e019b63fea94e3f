/*
 * Holds one stage's gameplay state and runs its per-frame cycle. paint draws the stage, enemies,
 * HUD, pickups, player, boss or enemy bullets and overlay, then moves the camera, advances
 * explosions, resolves combat and pickups, and tests for the end of the level. startLevel must run
 * before paint, because it loads the map, resets the player and builds the enemy array from the
 * level's spawn table. The static camera coordinates are shared with the static drawing helpers,
 * which cull sprites against a 176x208 view and draw sprite-sheet cells by clipping. Terrain
 * queries answer movement questions, and some of them move the player's x as a side effect.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameWorld {

    /**
     * Places bat particles and rolls the one-in-five chance of boss damage during the bat swarm.
     */
    Random  random;
    short   startX = 0;
    /**
     * World-pixel position of the 176x208 view's top-left corner. updateCamera clamps it to the
     * stage, and isOnScreen and the HUD read it.
     */
    public static short cameraX = 0;
    public static short cameraY = 0;
    /**
     * Each row is {srcX, srcY, width, height} in blastImage. Each explosion shows these four cells
     * once each, over four paints, and is then removed.
     */
    public static final byte[][] explosionFrames = new byte[][]{
            new byte[]{0, 0, 10, 18},  new byte[]{10, 0, 21, 18},
            new byte[]{31, 0, 24, 18},  new byte[]{55, 0, 25, 18}
    };
    /**
     * Six pickup slots, each {x, y, frame}. A frame of -1 marks a free slot, and 0 to 3 index
     * pickupFrames.
     */
    short[][] pickups = new short[][]{
            new short[]{0, 0, -1},
            new short[]{0, 0, -1},
            new short[]{0, 0, -1},
            new short[]{0, 0, -1},
            new short[]{0, 0, -1},
            new short[]{0, 0, -1}
    };
    /**
     * The fourth cell repeats the second, so the frame counter 0,1,2,3 shows cells 0,1,2,1 as a
     * back-and-forth loop.
     */
    byte[][] pickupFrames = new byte[][]{
            new byte[]{0, 0, 13, 13},
            new byte[]{13, 0, 13, 13},
            new byte[]{26, 0, 13, 13},
            new byte[]{13, 0, 13, 13},
    };

    /**
     * Entry 0 is the choseIcon cell for the HUD. drawBat uses both entries on batImage, chosen by
     * a particle frame of 0 or 1.
     */
    byte[][] iconFrames = new byte[][] {
        new byte[]{0, 0, 15, 14},
        new byte[]{0, 14, 19, 8}
    };

    GameScreen    canvas;
    StageRenderer2  map;
    PlayerActor player;
    Boss   boss;
    Enemy[]   enemies;
    Vector  drops;

    Image   icon;
    Image   bloodImage;
    Image   dartIcon;
    Image   numberFont;
    Image   blastImage;
    Image   batImage;
    Image   toolsImage;
    Image   choseIcon;

    Image[] enemyImages;

    /**
     * One row per enemy, at the same index as enemies. Each whole row goes to Enemy.configure,
     * both at load and when an inactive enemy respawns.
     */
    short[][] enemySpawns;
    /**
     * Entries are int[]{x, y, frame}. drawExplosions advances the frame and removes each entry
     * after the last one.
     */
    public static Vector explosions = new Vector();
    /**
     * Rows are {x, y} relative to the camera, which is added when drawing. The field is null
     * before initParticles and after clearParticles.
     */
    public short[][] particles;
    public static byte[] particleSpeeds;
    public static byte[] particleFrames;
    public static final int PARTICLE_COUNT = 25;
    /**
     * A particle's own speed is this plus 0 to 2, and each update moves it by its own speed plus
     * twice this. With 4, speeds are 4 to 6 and steps are 12 to 14 pixels per frame.
     */
    public static int particleBaseSpeed = 4;

    /**
     * Loads the images every level shares. loadLevel loads the enemy sheets, which vary by level.
     * A failed load leaves a null field rather than throwing here.
     */
    public GameWorld(GameScreen canvas) {
        this.random = new Random();
        this.canvas = canvas;
        this.map = new StageRenderer2(this);
        this.player = new PlayerActor(this);
        this.boss = new Boss(this);
        this.icon = loadImage("/icon.png");
        this.bloodImage = loadImage("/image/blood.png");
        this.dartIcon = loadImage("/image/dartIcon.png");
        this.numberFont = loadImage("/image/number.png");
        this.blastImage = loadImage("/image/blastSmall.png");
        this.batImage = loadImage("/image/bat.png");
        this.toolsImage = loadImage("/image/tools.png");
        this.choseIcon = loadImage("/image/choseIcon.png");
    }

    /**
     * paint and both hit checks read enemies.length, so loadLevel or startLevel must run again
     * before they are called.
     */
    public void unload() {
        this.enemies = null;
        this.map.clearResources();
    }

    /**
     * Fills the first free slot and starts it at frame 0. When all six slots are taken, the pickup
     * is dropped without notice.
     */
    public void addPickup(short x, short y) {
        for(int i = 0; i < this.pickups.length; i++) {
            if(this.pickups[i][2] == -1) {
                this.pickups[i][0] = x;
                this.pickups[i][1] = y;

                this.pickups[i][2] = 0;
                return;
            }
        }
    }

    /**
     * Called once per paint, so each active token steps one animation frame per frame drawn.
     */
    public void drawPickups(Graphics g) {
        for(int i = 0; i < this.pickups.length; i++) {
            if(this.pickups[i][2] >= 0) {
                // Anchor 36 is bottom-left, so the stored y is the token's bottom edge.
                // checkPickups uses the same rule for its 13x13 box.
                drawFrame(g, this.toolsImage, this.pickups[i][0], this.pickups[i][1], this.pickupFrames[this.pickups[i][2]], 36);
                // Wraps 3 to 0 and gives the sequence 0,1,2,3,0. A slot at -1 is skipped above, so
                // a free slot is never advanced into use.
                this.pickups[i][2] = (short)(this.pickups[i][2] + 1 >= 4?0:(this.pickups[i][2] + 1));
            }
        }
    }

    /**
     * The order matters: the map is reloaded before the enemies are built, and a fresh Boss
     * replaces the previous one before onLevelStart configures it.
     */
    public void startLevel(int level) {
        // Resetting the frame counter delays vertical camera tracking for 20 frames, because
        // updateCamera waits for frameCount > 20.
        GameScreen.frameCount = 0;
        this.map.clearResources();
        this.map.loadStage();
        this.player.resetState();
        this.loadLevel(level);
        this.boss = new Boss(this);
        Boss.ready = false;
        this.boss.onLevelStart(level);
    }

    /**
     * The 12-slot image array is created once and reused. Every slot is nulled first, so only the
     * sheets this level loads below stay referenced.
     */
    public void loadLevel(int level) {
        if(this.enemyImages != null) {
            for(int i = 0; i < this.enemyImages.length; ++i) {
                this.enemyImages[i] = null;
            }
        } else {
            this.enemyImages = new Image[12];
        }

        switch(level) {
        case 0:
            this.enemyImages[0] = loadImage("/image/enemy0.png");
            this.enemyImages[1] = loadImage("/image/enemy1.png");
            this.enemyImages[2] = loadImage("/image/enemy2.png");
            this.enemySpawns = new short[][]{new short[]{190, 360, 2, 120}, new short[]{323, 504, 2, 125}, new short[]{483, 504, 2, 120}, new short[]{632, 360, 2, 96}, new short[]{936, 312, 2, 160}, new short[]{657, 121, 2, 100}, new short[]{855, 121, 2, 120}, new short[]{1611, 121, 2, 400}, new short[]{2349, 312, 2, 240}, new short[]{1085, 504, 2, 140}, new short[]{1549, 504, 2, 140}, new short[]{1350, 505, 2, 150}, new short[]{1782, 503, 2, 160}, new short[]{2300, 504, 2, 160}, new short[]{2174, 504, 2, 500}, new short[]{704, 504, 2, 100}, new short[]{253, 312, 0, 0}, new short[]{482, 266, 0, 0}, new short[]{397, 503, 0, 0}, new short[]{921, 313, 0, 0}, new short[]{929, 169, 0, 0}, new short[]{1780, 120, 0, 0}, new short[]{1283, 267, 0, 0}, new short[]{1637, 217, 0, 0}, new short[]{1628, 313, 0, 0}, new short[]{2573, 503, 0, 0}, new short[]{2175, 168, 0, 0}, new short[]{1658, 504, 0, 0}, new short[]{152, 504, 1, 80}, new short[]{406, 265, 1, 80}, new short[]{637, 216, 1, 140}, new short[]{857, 313, 1, 80}, new short[]{822, 169, 1, 80}, new short[]{1533, 312, 1, 100}, new short[]{2205, 313, 1, 100}, new short[]{2472, 503, 1, 70}, new short[]{523, 216, 1, 60}, new short[]{938, 504, 1, 80}, new short[]{1503, 216, 1, 80}, new short[]{1388, 120, 1, 200}};
            break;
        case 1:
            this.enemyImages[1] = loadImage("/image/enemy1.png");
            this.enemySpawns = new short[][]{new short[]{220, 194, 1, 180}, new short[]{137, 98, 1, 120}, new short[]{377, 98, 1, 150}, new short[]{543, 194, 1, 210}, new short[]{669, 98, 1, 200}, new short[]{1000, 98, 1, 240}, new short[]{885, 97, 1, 120}, new short[]{1093, 194, 1, 120}, new short[]{1191, 97, 1, 100}, new short[]{442, 193, 1, 120}};
            break;
        case 2:
            this.enemyImages[1] = loadImage("/image/enemy1.png");
            this.enemySpawns = new short[][]{new short[]{93, 194, 1, 70}, new short[]{308, 194, 1, 45}, new short[]{832, 194, 1, 100}, new short[]{1016, 193, 1, 240}, new short[]{1195, 194, 1, 100}};
            break;
        case 3:
            this.enemyImages[3] = loadImage("/image/enemy3.png");
            this.enemyImages[0] = loadImage("/image/enemy0.png");
            this.enemySpawns = new short[][]{new short[]{220, 194, 3, 180}, new short[]{351, 97, 0, 0}, new short[]{711, 98, 0, 0}, new short[]{546, 98, 0, 0}, new short[]{1058, 98, 0, 0}, new short[]{1281, 97, 0, 0}, new short[]{1480, 97, 0, 0}, new short[]{1740, 97, 0, 0}, new short[]{2049, 97, 0, 0}, new short[]{2259, 97, 0, 0}, new short[]{2468, 98, 0, 0}, new short[]{2723, 97, 0, 0}, new short[]{2988, 97, 0, 0}};
            break;
        case 4:
            this.enemyImages[4] = loadImage("/image/enemy4.png");
            this.enemySpawns = new short[][]{new short[]{-100, 1032, 4, 0}, new short[]{-100, 912, 4, 0}, new short[]{-100, 912, 4, 0}, new short[]{-100, 791, 4, 0}, new short[]{-100, 672, 4, 0}, new short[]{-100, 552, 4, 0}, new short[]{-100, 432, 4, 0}, new short[]{-100, 311, 4, 0}, new short[]{100, 1032, 5, 0}, new short[]{1198, 793, 5, 0}, new short[]{1207, 1033, 5, 0}, new short[]{1197, 552, 5, 0}, new short[]{925, 553, 5, 0}, new short[]{1202, 314, 5, 0}, new short[]{350, 793, 5, 0}};
        }

        // Builds one Enemy per spawn row at the same index. checkPlayerHits relies on that when it
        // respawns enemies[i] from enemySpawns[i].
        this.enemies = new Enemy[this.enemySpawns.length];

        for(int i = 0; i < this.enemySpawns.length; ++i) {
            this.enemies[i] = new Enemy(this);
            this.enemies[i].configure(this.enemySpawns[i]);
        }

    }

    /**
     * Resolves the player's attacks once per frame: melee and darts against the boss, then melee,
     * the bat swarm and darts against each living enemy that is not dying.
     */
    public void checkBulletHits() {
        short playerX = this.player.posX;
        short playerY = this.player.posY;
        // The attack box uses the size of the current sprite frame, placed at the position plus
        // offsetX and offsetY, with y as the bottom edge as rectsOverlap expects.
        short playerWidth = this.player.spriteFrames[this.player.spriteIndex][2];
        short playerHeight = this.player.spriteFrames[this.player.spriteIndex][3];
        int i;
        if(this.player.state == PlayerActor.STATE_STRIKE || this.player.state == PlayerActor.STATE_CAST_MANTLE) {
            if(!this.boss.defeated && this.boss.ready && rectsOverlap(playerX + this.player.offsetX, playerY + this.player.offsetY, playerWidth, playerHeight, this.boss.x, this.boss.y, this.boss.width, this.boss.height)) {
                --this.boss.health;
            }
        }

        // Each dart that touches the boss costs him 1; a type 1 dart stays in the list, others go.
        for(i = 0; i < this.player.darts.size(); ++i) {
            int[] dart = (int[])this.player.darts.elementAt(i);
            if(rectsOverlap(dart[0], dart[1], 14, 7, this.boss.x, this.boss.y, this.boss.width, this.boss.height)) {
                this.boss.health--;
                if(dart[2] != 1) {
                    // Stepping i back after removeElementAt keeps the element that shifts into
                    // slot i from being skipped.
                    this.player.darts.removeElementAt(i--);
                }
            }
        }

        for(i = 0; i < this.enemies.length; ++i) {
            // Each hit lowers the enemy's health and sets STATE_HURT. At 0 or
            // below the enemy goes to STATE_DYING, which every hit test skips.
            if(this.enemies[i].alive && this.enemies[i].state != Enemy.STATE_DYING) {
                short frameWidth = Enemy.frameRects[this.enemies[i].kind][this.enemies[i].frame][2];
                short frameHeight = Enemy.frameRects[this.enemies[i].kind][this.enemies[i].frame][3];
                if((this.player.state == PlayerActor.STATE_STRIKE || this.player.state == PlayerActor.STATE_CAST_MANTLE) && rectsOverlap(playerX + this.player.offsetX, playerY + this.player.offsetY, playerWidth, playerHeight, this.enemies[i].posX, this.enemies[i].posY, frameWidth, frameHeight)) {
                    // A melee hit resets tick for every kind but 4, whose tick keeps running.
                    if(this.enemies[i].kind != 4) {
                        this.enemies[i].tick = 0;
                    }

                    this.enemies[i].state = Enemy.STATE_HURT;
                    --this.enemies[i].health;
                    if(this.enemies[i].health <= 0) {
                        // Only a killing blow dealt in STATE_CAST_MANTLE sets knockback, to 14.
                        if(this.player.state == PlayerActor.STATE_CAST_MANTLE) {
                            this.enemies[i].knockback = 14;
                        }

                        this.enemies[i].state = Enemy.STATE_DYING;
                    }
                }

                // In STATE_BAT_SWARM, or while the particle effect is pending, every enemy that passes
                // the bottom-left on-screen test loses 2 per frame. It only moves to STATE_DYING once
                // the player's animFrame is past 15.
                if(this.player.state == PlayerActor.STATE_BAT_SWARM || this.player.effectPending) {
                    if(isOnScreen(this.enemies[i].posX, this.enemies[i].posY, frameWidth, frameHeight, 36)) {
                        this.enemies[i].tick = 0;
                        this.enemies[i].state = Enemy.STATE_HURT;
                        this.enemies[i].health -= 2;
                        if(this.enemies[i].health <= 0 && this.player.animFrame > 15) {
                            this.enemies[i].state = Enemy.STATE_DYING;
                        }
                    }

                    // nextInt may be negative, so the remainder runs from -4 to 4, and 0 comes up
                    // about one time in five. This test sits inside the enemy loop, so it is
                    // rolled once per enemy that reaches it.
                    if(!this.boss.defeated && this.boss.ready && isOnScreen(this.boss.x, this.boss.y, this.boss.width, this.boss.height, 36) && this.random.nextInt() % 5 == 0) {
                        --this.boss.health;
                    }
                }

                // A type 1 dart takes 1 health and passes on. Any other type takes 2 and is
                // removed. For example, an enemy with 3 health hit by two type 0 darts drops to 1,
                // then to -1, and goes to STATE_DYING.
                for(int j = 0; j < this.player.darts.size(); ++j) {
                    int[] dart = (int[])this.player.darts.elementAt(j);
                    if(rectsOverlap(dart[0], dart[1], 14, 7, this.enemies[i].posX, this.enemies[i].posY, frameWidth, frameHeight)) {
                        this.enemies[i].tick = 0;
                        this.enemies[i].state = Enemy.STATE_HURT;
                        if(dart[2] != 1) {
                            --this.enemies[i].health;
                        }

                        --this.enemies[i].health;
                        if(this.enemies[i].health <= 0) {
                            this.enemies[i].state = Enemy.STATE_DYING;
                        }

                        if(dart[2] != 1) {
                            this.player.darts.removeElementAt(j--);
                        }
                    }
                }
            }
        }

    }

    private void checkPlayerHits() {
        // No damage is taken while attackCooldown is non-zero or the player is in STATE_BAT_SWARM.
        if(PlayerActor.attackCooldown == 0 && this.player.state != PlayerActor.STATE_BAT_SWARM) {
            // The hurt box trims 6 pixels from each side of the sprite frame. A 30-wide frame
            // gives a box from posX+6 that is 18 wide, so grazing contact at the edges does no
            // damage.
            short playerX = (short)(this.player.posX + 6);
            short playerY = this.player.posY;
            short playerWidth = (short)(this.player.spriteFrames[this.player.spriteIndex][2] - 12);
            short playerHeight = this.player.spriteFrames[this.player.spriteIndex][3];
            short i;
            short enemyX;
            short enemyY;
            short enemyWidth;
            // STATE_HURT marks the player as hit. Every check below also tests for it, so only the
            // first hit in a frame deals damage: 25 from the boss, 10 from a drip, enemy or
            // bullet.
            if(!this.boss.defeated && this.boss.ready && rectsOverlap(playerX, playerY, playerWidth, playerHeight, this.boss.x, this.boss.y, this.boss.width, this.boss.height) && this.player.state != PlayerActor.STATE_HURT) {
                this.player.health -= 25;
                this.player.state = PlayerActor.STATE_HURT;
            }

            if(this.map.drips != null) {
                for(i = 0; i < this.map.drips.length; ++i) {
                    // A drip is active when its fourth value is 0 or more. Its box bottom is its y
                    // plus the frame height, so the box spans one frame height downward from y.
                    if(this.map.drips[i][3] >= 0) {
                        enemyX = this.map.drips[i][0];
                        enemyY = (short)(this.map.drips[i][1] + this.map.dripFrames[this.map.drips[i][2]][3]);
                        enemyWidth = this.map.dripFrames[this.map.drips[i][2]][2];
                        short enemyHeight = this.map.dripFrames[this.map.drips[i][2]][3];
                        if(rectsOverlap(playerX, playerY, playerWidth, playerHeight, enemyX, enemyY, enemyWidth, enemyHeight) && this.player.state != PlayerActor.STATE_HURT) {
                            this.player.health -= 10;
                            this.player.state = PlayerActor.STATE_HURT;
                        }
                    }
                }
            }

            for(i = 0; i < this.enemies.length; ++i) {
                enemyX = this.enemies[i].posX;
                enemyY = this.enemies[i].posY;
                // Inactive enemies skip the damage test but may be respawned. Respawning happens
                // only when the spawn x is more than 20 pixels outside either edge of the 176-wide
                // view, so an enemy never reappears in sight.
                if(!this.enemies[i].alive) {
                    // respawn inactive enemies once their start point is off screen
                    if(this.enemies[i].startX > cameraX + 176 + 20 || this.enemies[i].startX < cameraX - 20) {
                        this.enemies[i].configure(this.enemySpawns[i]);
                    }
                } else if(this.enemies[i].state != Enemy.STATE_DYING) {
                    enemyWidth = Enemy.frameRects[this.enemies[i].kind][this.enemies[i].frame][2];
                    short enemyHeight = Enemy.frameRects[this.enemies[i].kind][this.enemies[i].frame][3];
                    switch(this.enemies[i].kind) {
                        case 0:
                            // Kind 0 loses 12 pixels from the left of its box, so only its right
                            // part hurts the player.
                            enemyX = (short)(enemyX + 12);
                            enemyWidth = (short)(enemyWidth - 12);
                    }

                    if(rectsOverlap(playerX, playerY, playerWidth, playerHeight, enemyX, enemyY, enemyWidth, enemyHeight) && this.player.state != PlayerActor.STATE_HURT) {
                        this.player.health -= 10;
                        this.player.state = PlayerActor.STATE_HURT;
                    }
                }
            }

            // Enemy bullets use a fixed 5x8 box.
            for(i = 0; i < Enemy.bullets.size(); ++i) {
                int[] bullet = (int[])Enemy.bullets.elementAt(i);
                if(rectsOverlap(playerX, playerY, playerWidth, playerHeight, bullet[0], bullet[1], 5, 8) && this.player.state != PlayerActor.STATE_HURT) {
                    this.player.health -= 10;
                    this.player.state = PlayerActor.STATE_HURT;
                }
            }
        }

    }

    /**
     * Later draws appear over earlier ones, so the player and boss cover the HUD and the overlay
     * covers them all. The camera, explosions and combat update only after drawing, so a new
     * camera position and any hits take effect on the next frame.
     */
    public void paint(Graphics g) {
        this.map.drawStage(g);

        int i;
        for(i = 0; i < this.enemies.length; ++i) {
            this.enemies[i].updateAndDraw(g);
        }
        drawHud(g, cameraX, cameraY);
        drawPickups(g);
        this.player.updateAndRender(g);
        if(this.boss.ready && !this.boss.defeated) {
            this.boss.draw(g);
        } else if(!this.boss.defeated) {
            Enemy.drawBullets(g);
        }

        this.map.drawOverlay(g);
        this.updateCamera();
        drawExplosions(g, this.blastImage);
        this.updateCombat();
        this.checkLevelEnd();
    }

    /**
     * Levels 0 to 3 end at the right edge of the map. Level 4 ends only when the boss is defeated.
     */
    private void checkLevelEnd() {
        switch(GameScreen.level) {
        case 0:
        case 1:
        case 2:
        case 3:
            // stageSizes[level][1] is the column count. With 100 columns and a tileWidth of 24,
            // the exit lies at 98*24+10 = 2362.
            if(this.player.posX >= (this.map.stageSizes[GameScreen.level][1] - 2) * this.map.tileWidth + 10) {
                this.canvas.index = 0;
                GameScreen.state = GameScreen.STATE_CLEAR_FX;
            }
            break;
        case 4:
            // This test runs before the reactivation below, so a defeat seen in this call still
            // ends the level even while the player is above y 200.
            if(this.boss.defeated) {
                this.canvas.index = 0;
                GameScreen.state = GameScreen.STATE_CLEAR_FX;
            }

            if(this.player.posY < 200) {
                this.boss.ready = true;
                this.boss.defeated = false;
            }
        }

    }

    /**
     * Player damage is checked first. A player set to STATE_HURT here is no longer in STATE_STRIKE
     * or STATE_CAST_MANTLE, so no melee hit lands in the same frame.
     */
    private void updateCombat() {
        this.checkPlayerHits();
        this.checkBulletHits();
        this.checkPickups();
    }

    private void checkPickups() {
        for(int i = 0; i < this.pickups.length; ++i) {
            // The player's pickup box is 20x20, starting at posX + 5. The token box is 13x13,
            // matching pickupFrames.
            if(this.pickups[i][2] != -1 && rectsOverlap(this.player.posX + 5, this.player.posY, 20, 20, this.pickups[i][0], this.pickups[i][1], 13, 13)) {
                this.pickups[i][2] = -1;
                // Each pickup adds 10 darts, capped at 99, so 95 becomes 99. The slot goes back to
                // -1 for reuse.
                this.player.dartCount = (byte)(10 + this.player.dartCount > 99?99:(10 + this.player.dartCount));
            }
        }

    }

    /**
     * The camera moves 7 pixels a frame toward the player on each axis, then is clamped to the
     * stage.
     */
    public void updateCamera() {
        // Facing left, the camera scrolls left while the gap to the player is at most 136. Facing
        // right, it scrolls right while the gap is 40 or more. With the camera at 0 and the player
        // at 100, facing right, the camera moves to 7.
        if(PlayerActor.facingLeft) {
            if(Math.abs(cameraX - this.player.posX) <= 176 - 40) {
                cameraX = (short)(cameraX - 7);
            }
        } else if(Math.abs(cameraX - this.player.posX) >= 40) {
            cameraX = (short)(cameraX + 7);
        }

        // Both tests can fire in one frame. A gap of 161 to 174 moves the camera down and then up,
        // for a net change of 0, so the camera settles in that band.
        if(this.canvas.frameCount > 20) {
            if(Math.abs(cameraY - this.player.posY) > 160) {
                cameraY = (short)(cameraY + 7);
            }

            if(Math.abs(cameraY - this.player.posY) < 175) {
                cameraY = (short)(cameraY - 7);
            }
        }

        // max runs before min. On a stage narrower than 176 or shorter than 208, the upper clamp
        // wins and can leave the camera negative.
        cameraX = (short)Math.max(cameraX, 0);
        cameraY = (short)Math.max(cameraY, 0);
        cameraX = (short)Math.min(cameraX, this.map.stageSizes[GameScreen.level][1] * this.map.tileWidth - 176);
        cameraY = (short)Math.min(cameraY, this.map.stageSizes[GameScreen.level][0] * this.map.tileHeight - 208);
    }

    /**
     * Ladder rows are {column, top row, height in rows}. A point strictly inside the 24-pixel column
     * over that span snaps the player's x to the ladder for the current facing and returns true.
     * Level 0 uses different snap offsets from levels 1 to 4.
     */
    public boolean reachesLadder(int x, int y) {
        int i;
        switch(GameScreen.level) {
        case 0:
            if(!this.player.facingLeft) {
                for(i = 0; i < this.map.ladderRight.length; ++i) {
                    if(x > this.map.ladderRight[i][0] * this.map.tileWidth && x < this.map.ladderRight[i][0] * this.map.tileWidth + 24 && y > this.map.ladderRight[i][1] * this.map.tileHeight && y < (this.map.ladderRight[i][1] + this.map.ladderRight[i][2]) * this.map.tileHeight) {
                        // Level 0 snaps right-facing climbers 12 pixels past the previous column's
                        // left edge. With tileWidth 24 and column 10, that puts posX at 228.
                        this.player.posX = (short)((this.map.ladderRight[i][0] - 1) * this.map.tileWidth + 12);
                        return true;
                    }
                }
            } else {
                for(i = 0; i < this.map.ladderLeft.length; ++i) {
                    if(x > this.map.ladderLeft[i][0] * this.map.tileWidth && x < this.map.ladderLeft[i][0] * this.map.tileWidth + 24 && y > this.map.ladderLeft[i][1] * this.map.tileHeight && y < (this.map.ladderLeft[i][1] + this.map.ladderLeft[i][2]) * this.map.tileHeight) {
                        this.player.posX = (short)(this.map.ladderLeft[i][0] * this.map.tileWidth);
                        return true;
                    }
                }
            }
            break;
        case 1:
        case 2:
        case 3:
        case 4:
            if(!this.player.facingLeft) {
                for(i = 0; i < this.map.ladderRight.length; ++i) {
                    if(x > this.map.ladderRight[i][0] * this.map.tileWidth && x < this.map.ladderRight[i][0] * this.map.tileWidth + 24 && y > this.map.ladderRight[i][1] * this.map.tileHeight && y < (this.map.ladderRight[i][1] + this.map.ladderRight[i][2]) * this.map.tileHeight) {
                        // Levels 1 to 4 snap 24 pixels past the previous column's left edge facing
                        // right, and 8 pixels into the ladder column facing left.
                        this.player.posX = (short)((this.map.ladderRight[i][0] - 1) * this.map.tileWidth + 24);
                        return true;
                    }
                }
            } else {
                for(i = 0; i < this.map.ladderLeft.length; ++i) {
                    if(x > this.map.ladderLeft[i][0] * this.map.tileWidth && x < this.map.ladderLeft[i][0] * this.map.tileWidth + 24 && y > this.map.ladderLeft[i][1] * this.map.tileHeight && y < (this.map.ladderLeft[i][1] + this.map.ladderLeft[i][2]) * this.map.tileHeight) {
                        this.player.posX = (short)(this.map.ladderLeft[i][0] * this.map.tileWidth + 8);
                        return true;
                    }
                }
            }
            break;
        default:
            return false;
        }

        return false;
    }

    /**
     * Applies to level 0 only. positions[2] rows are the traps {x, y}, and a trap box is 37 wide from x and
     * less than 7 above or below y. Case 0 falls through to false when nothing matches.
     */
    public boolean stepsOnTrap(int x, int y) {
        switch(GameScreen.level) {
        case 0:
            for(int i = 0; i < this.map.positions[2].length; ++i) {
                if(y < this.map.positions[2][i][1] + 7 && y > this.map.positions[2][i][1] - 7 && x > this.map.positions[2][i][0] && x < this.map.positions[2][i][0] + 37) {
                    // A match also snaps the player's x to 5 pixels past the trap's left edge.
                    this.player.posX = (short)(this.map.positions[2][i][0] + 5);
                    return true;
                }
            }
        default:
            return false;
        }
    }

    /**
     * On level 0, each positions[0] row {x, y} blocks a strip that is open on all sides, from x+5
     * to x+15 wide and reaching up to 100 pixels above y. Case 0 falls through to true when no row
     * matches, and every other level is always clear.
     */
    public boolean isPathClear(int x, int y) {
        switch(GameScreen.level) {
        case 0:
            for(int i = 0; i < this.map.positions[0].length; ++i) {
                if(y < this.map.positions[0][i][1] && y > this.map.positions[0][i][1] - 100 && x > this.map.positions[0][i][0] + 5 && x < this.map.positions[0][i][0] + 15) {
                    return false;
                }
            }
        default:
            return true;
        }
    }

    /**
     * Each level lists its blocking tile ids. tileAt returns -1 for points outside the tile array,
     * which matches no id, so such points count as walkable.
     */
    public boolean isWalkable(int x, int y) {
        switch(GameScreen.level) {
        case 0:
            if(this.tileAt(x, y) == 23 || this.tileAt(x, y) == 10 || this.tileAt(x, y) == 11 || this.tileAt(x, y) == 12 || this.tileAt(x, y) == 13 || this.tileAt(x, y) == 14 || this.tileAt(x, y) == 24 || this.tileAt(x, y) == 29) {
                return false;
            }
            break;
        case 1:
            if(this.tileAt(x, y) == 8) {
                return false;
            }

            // On levels 1 and 2, any point with y from 208 to 230 blocks, whatever the tile.
            if(y <= 230 && y > 207) {
                return false;
            }
            break;
        case 2:
            if(this.tileAt(x, y) == 8 || this.tileAt(x, y) == 1 || this.tileAt(x, y) == 2 || this.tileAt(x, y) == 0) {
                return false;
            }

            if(y <= 230 && y > 207) {
                return false;
            }
            break;
        case 3:
            if(this.tileAt(x, y) == 15) {
                return false;
            }
            break;
        case 4:
            if(this.tileAt(x, y) == 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * x and y are the camera position, so the HUD stays fixed in the view's top-left corner.
     */
    private void drawHud(Graphics g, int x, int y) {
        if(this.boss.ready && !this.boss.defeated) {
            // The boss bar sits 8 pixels above the bottom of the view. A red 100-pixel track is
            // drawn, then a yellow fill as wide as the boss's health in pixels, so health 60 fills
            // 60 of the 100.
            g.setClip(cameraX, cameraY, 176, 208);
            g.setColor(16711680);
            g.fillRect(cameraX + 38, cameraY + 200, 100, 5);
            g.setColor(16776960);
            g.fillRect(cameraX + 38, cameraY + 200, this.boss.health, 5);
        }

        drawImage(g, this.icon, x, y, 20);
        drawAnchored(g, this.bloodImage, x + 24, y + 14, 0, 0, 72, 10, 20);
        // The blood bar's fill scales 0 to 100 health into 0 to 65 pixels using integer division.
        // Health 50 gives 3250/100 = 32 pixels.
        drawAnchored(g, this.bloodImage, x + 27, y + 16, 0, 10, 65 * this.player.health / 100, 5, 20);
        if(this.player.dartCount > 0) {
            // The icon is chosen by weaponType. Types 0 and 1 use cells of the player's dart
            // sheet, and types 2 and 3 use separate images. Any other type draws no icon but still
            // shows the count.
            switch(this.player.weaponType) {
            case 0:
                drawFrame(g, this.player.dartImage, x + 34, y + 5, this.player.dartFrames[0], 20);
                break;
            case 1:
                drawFrame(g, this.player.dartImage, x + 34, y + 5, this.player.dartFrames[2], 20);
                break;
            case 2:
                drawImage(g, this.dartIcon, x + 34, y + 5, 20);
                break;
            case 3:
                drawFrame(g, this.choseIcon, x + 30, y + 5, this.iconFrames[0], 20);
            }

            // A 5x5 glyph taken from x 50 of numberFont sits before the count. The count itself is
            // drawn left-anchored with a 1-pixel gap between digits.
            drawAnchored(g, this.numberFont, x + 51, y + 7, 50, 0, 5, 5, 20);
            this.drawNumber(g, this.numberFont, this.player.dartCount, x + 58, y + 7, 4, 1);
        }
    }

    /**
     * Converts pixels to a column and a row, then to a row-major index using the column count as
     * the stride. With 24x24 tiles and 100 columns, point (50, 30) maps to column 2, row 1, index
     * 102.
     */
    private int tileAt(int x, int y) {
        int pos = (x /= this.map.tileWidth) + (y /= this.map.tileHeight) * this.map.stageSizes[GameScreen.level][1];
        return pos >= 0 && pos < this.map.tiles.length?this.map.tiles[pos]:-1;
    }

    /**
     * y is each box's bottom edge, and the top is y - h. Edges are inclusive, so boxes that only
     * touch count as overlapping: a 10-wide box at x 0 meets one at x 10.
     */
    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        int top1 = y1 - h1;
        int top2 = y2 - h2;
        return x1 <= x2 + w2 && x2 <= x1 + w1 && top1 <= top2 + h2 && top2 <= top1 + h1;
    }

    /**
     * Splits the distance into equal steps with truncating division. A nonzero x step smaller than
     * 6 in size is raised to 6 with its sign kept, while a zero step and the y step are left as
     * they are. From 0 to 20 over 10 divisions, the x step becomes 6 instead of 2. A divisions of
     * 0 throws ArithmeticException.
     */
    public int[] computeDirection(int fromX, int fromY, int toX, int toY, int divisions) {
        int[] newDir = new int[]{(toX - fromX) / divisions, (toY - fromY) / divisions};
        if(newDir[0] > -6 && newDir[0] < 0) {
            newDir[0] = -6;
        } else if(newDir[0] < 6 && newDir[0] > 0) {
            newDir[0] = 6;
        }

        return newDir;
    }

    /**
     * Anchors 4, 1 and 8 are the MIDP LEFT, HCENTER and RIGHT flags. Any other anchor, or a
     * negative value, throws IllegalArgumentException, and a null Graphics or Image throws
     * NullPointerException.
     */
    private void drawNumber(Graphics g, Image number, int value, int x, int y, int anchor, int margin) {
        if(g != null && number != null) {
            if(value >= 0 && (anchor == 4 || anchor == 1 || anchor == 8)) {
                int charIndex = 0;
                int[] buffer = new int[10];

                // Digits are collected lowest first. The do-while still yields one digit for 0,
                // and ten slots hold the longest int.
                do {
                    buffer[charIndex] = value % 10;
                    value /= 10;
                    ++charIndex;
                } while(value > 0);

                // The strip must be ten equal cells for 0 to 9, since each digit's source x is
                // digit times the cell width.
                int digitWidth = number.getWidth() / 10;
                int digitHeight = number.getHeight();
                // Right-anchored 205 with 5-pixel digits and margin 1 starts 3*6 = 18 pixels left
                // of x. Centered, it starts 9 pixels left.
                switch(anchor) {
                case 1:
                    x -= charIndex * (digitWidth + margin) / 2;
                    break;
                case 8:
                    x -= charIndex * (digitWidth + margin);
                }

                // The buffer is walked backward, so the highest digit is drawn first, at the left.
                for(int i = charIndex - 1; i >= 0; --i) {
                    drawAnchored(g, number, x, y, buffer[i] * digitWidth, 0, digitWidth, digitHeight, 20);
                    x += margin + digitWidth;
                }

            } else {
                throw new IllegalArgumentException();
            }
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * Prints the error and returns null on failure, so callers get null rather than an exception.
     */
    public static Image loadImage(String path) {
        Image image = null;

        try {
            image = Image.createImage(path);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return image;
    }

    public static void drawImage(Graphics g, Image image, int x, int y, int anchor) {
        drawAnchored(g, image, x, y, 0, 0, image.getWidth(), image.getHeight(), anchor);
    }

    public static void drawFrame(Graphics g, Image sheet, int x, int y, byte[] frame, int anchor) {
        drawAnchored(g, sheet, x, y, frame[0], frame[1], frame[2], frame[3], anchor);
    }

    public static void drawFrameShorts(Graphics g, Image sheet, int x, int y, short[] frame, int anchor) {
        drawAnchored(g, sheet, x, y, frame[0], frame[1], frame[2], frame[3], anchor);
    }

    /**
     * Draws one w-by-h cell of a sheet. It clips to the destination rectangle, then draws the
     * whole sheet shifted by the cell's source offset so only that cell shows. Anchor values
     * follow the MIDP flags, and 0 is treated as top-left. An unlisted anchor draws nothing, but
     * the clip is still reset.
     */
    public static void drawAnchored(Graphics g, Image sheet, int x, int y, int srcX, int srcY, int w, int h, int anchor) {
        if(isOnScreen(x, y, w, h, anchor)) {
            int halfW = w >>> 1; // Bitwise shift for division by 2
            int halfH = h >>> 1; // Bitwise shift for division by 2

            switch(anchor) {
                case 0:
                case 20: // Top-left
                    g.setClip(x, y, w, h);
                    g.drawImage(sheet, x - srcX, y - srcY, Graphics.LEFT | Graphics.TOP);
                    break;
                case 3: // Center
                    g.setClip(x - halfW, y - halfH, w, h);
                    g.drawImage(sheet, x - srcX - halfW, y - srcY - halfH, Graphics.LEFT | Graphics.TOP);
                    break;
                case 17: // Top-center
                    g.setClip(x - halfW, y, w, h);
                    g.drawImage(sheet, x - srcX - halfW, y - srcY, Graphics.LEFT | Graphics.TOP);
                    break;
                case 24: // Top-right
                    g.setClip(x - w, y, w, h);
                    g.drawImage(sheet, x - srcX - w, y - srcY, Graphics.LEFT | Graphics.TOP);
                    break;
                case 33: // Bottom-center
                    g.setClip(x - halfW, y - h, w, h);
                    g.drawImage(sheet, x - srcX - halfW, y - srcY - h, Graphics.LEFT | Graphics.TOP);
                    break;
                case 36: // Bottom-left
                    // For bottom-left, y is the cell's bottom edge, so the clip starts h pixels
                    // above it.
                    g.setClip(x, y - h, w, h);
                    g.drawImage(sheet, x - srcX, y - srcY - h, Graphics.LEFT | Graphics.TOP);
                    break;
            }
            // Reset clip
            g.setClip(0, 0, StageRenderer2.stageSizes[GameScreen.level][0] * StageRenderer2.tileWidth, 
                           StageRenderer2.stageSizes[GameScreen.level][1] * StageRenderer2.tileHeight);
        }
    }

    // Horizontally flipped drawing through Nokia DirectGraphics
    public static void drawImageAnchored(Graphics g, Image image, int x, int y, int anchor) {
        drawAnchoredDirect(g, image, x, y, 0, 0, image.getWidth(), image.getHeight(), anchor);
    }

    public static void drawFrameDirect(Graphics g, Image sheet, int x, int y, byte[] frame, int anchor) {
        drawAnchoredDirect(g, sheet, x, y, frame[0], frame[1], frame[2], frame[3], anchor);
    }

    public static void drawFrameDirectShorts(Graphics g, Image sheet, int x, int y, short[] frame, int anchor) {
        drawAnchoredDirect(g, sheet, x, y, frame[0], frame[1], frame[2], frame[3], anchor);
    }

    public static void drawAnchoredDirect(Graphics g, Image sheet, int x, int y, int srcX, int srcY, int w, int h, int anchor) {
        if(isOnScreen(x, y, w, h, anchor)) {
            // FLIP_HORIZONTAL mirrors the whole sheet, so the cell's left edge in the mirrored
            // image lies at sheetWidth - (srcX + w). On a sheet 100 wide, a cell at srcX 20 that
            // is 30 wide starts at 50. Only x changes, because the flip leaves rows in place.
            DirectGraphics direct = DirectUtils.getDirectGraphics(g);
            int halfW = w >>> 1; // Bitwise shift for division by 2
            int halfH = h >>> 1; // Bitwise shift for division by 2

            // Precalculate the offset for flipping
            int xOffset = sheet.getWidth() - (srcX + w);

            // Unlike drawAnchored, anchor 0 has no case here, so it draws nothing.
            switch(anchor) {
                case 20: // Top-left
                    g.setClip(x, y, w, h);
                    direct.drawImage(sheet, x - xOffset, y - srcY, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                    break;
                case 3: // Center
                    g.setClip(x - halfW, y - halfH, w, h);
                    direct.drawImage(sheet, x - xOffset - halfW, 
                                    y - srcY - halfH, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                    break;
                case 17: // Top-center
                    g.setClip(x - halfW, y, w, h);
                    direct.drawImage(sheet, x - xOffset - halfW, 
                                    y - srcY, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                    break;
                case 24: // Top-right
                    g.setClip(x - w, y, w, h);
                    direct.drawImage(sheet, x - xOffset - w, 
                                    y - srcY, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                    break;
                case 33: // Bottom-center
                    g.setClip(x - halfW, y - h, w, h);
                    direct.drawImage(sheet, x - xOffset - halfW, 
                                    y - srcY - h, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                    break;
                case 36: // Bottom-left
                    g.setClip(x, y - h, w, h);
                    direct.drawImage(sheet, x - xOffset, 
                                    y - srcY - h, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                    break;
            }
            // Reset clip
            g.setClip(0, 0, StageRenderer2.stageSizes[GameScreen.level][0] * StageRenderer2.tileWidth, 
                           StageRenderer2.stageSizes[GameScreen.level][1] * StageRenderer2.tileHeight);
        }
    }

    /**
     * Only anchors 20 and 36 can pass this test. Every other anchor, including 0, 3, 17, 24 and
     * 33, counts as off screen outside the two menus, so drawAnchored and drawAnchoredDirect skip
     * those draws.
     */
    public static boolean isOnScreen(int x, int y, int w, int h, int anchor) {
        if (GameScreen.state == GameScreen.STATE_PAUSE_MENU || GameScreen.state == GameScreen.STATE_MENU) {
            return true; // no culling in the menus
        }

        switch(anchor) {
            case 20: // Top-left
                if (x - cameraX > -w && 
                    x - cameraX < 176 && 
                    y - cameraY > -h && 
                    y - cameraY < 208) {
                    return true;
                }
                break;
            case 36: // Bottom-left
                // y is the bottom edge, so the test shifts down by h. A 13-tall sprite whose
                // bottom is 215 below cameraY passes, since 215 < 221.
                if (x - cameraX > -w && 
                    x - cameraX < 176 && 
                    y - cameraY > 0 && 
                    y - cameraY < 208 + h) {
                    return true;
                }
                break;
        }
        
        return false;
    }

    /**
     * Each call draws the current frame and then advances it. Since paint calls this once per
     * frame, an explosion lasts four paints.
     */
    public static void drawExplosions(Graphics g, Image image) {
        for(int i = 0; i < explosions.size(); ++i) {
            int[] exp = (int[])explosions.elementAt(i);
            // 32|4 is BOTTOM|LEFT, the same as anchor 36, so the stored y is the explosion's
            // bottom edge.
            drawAnchored(g, image, exp[0], exp[1], explosionFrames[exp[2]][0], explosionFrames[exp[2]][1], explosionFrames[exp[2]][2], explosionFrames[exp[2]][3], 32|4);
            ++exp[2];
            // Stepping i back after removal keeps the next explosion from being skipped.
            if(exp[2] == explosionFrames.length) {
                explosions.removeElementAt(i--);
            }
        }

    }

    public static void addExplosion(int x, int y) {
        explosions.addElement(new int[]{x, y, 0});
    }

    /**
     * Starts the bat swarm effect with 25 particles.
     */
    public void initParticles()
    {
        particles = new short[PARTICLE_COUNT][2];
        particleSpeeds = new byte[PARTICLE_COUNT];
        particleFrames = new byte[PARTICLE_COUNT];

        for (int i=0; i < PARTICLE_COUNT; i++)
        {
            // x starts from -175 to 0, so particles begin left of the view and fly in. y ranges
            // from 0 to 207 within the view's height.
            particles[i][0] = (short)(-Math.abs(random.nextInt()) % 176);
            particles[i][1] = (short)(Math.abs(random.nextInt()) % 208);
            particleSpeeds[i] = (byte)((Math.abs(random.nextInt()) % 3) + particleBaseSpeed);
            // The absolute value of nextInt % 2 is 0 or 1, a valid iconFrames index.
            particleFrames[i] = (byte)Math.abs((random.nextInt() % 2));
        }
    }

    public void updateParticles()
    {
        for (int i=0; i < PARTICLE_COUNT; i++)
        {
            // All particles move only rightward.
            particles[i][0] += particleSpeeds[i] + (particleBaseSpeed * 2);

            if (particles[i][0] > 176)
            {
                // Particles wrap only while the player is in STATE_BAT_SWARM. Otherwise they retire with
                // frame -1, and drawParticles ends the effect once all have.
                if (player.state == PlayerActor.STATE_BAT_SWARM)
                {
                    particles[i][0] = (short)(-Math.abs(random.nextInt()) % 176);
                    particles[i][1] = (short)Math.abs(random.nextInt() % 208);
                    particleSpeeds[i] = (byte)((Math.abs(random.nextInt()) % 3) + particleBaseSpeed);
                    particleFrames[i] = (byte)Math.abs((random.nextInt() % 2));
                }
                else
                {
                    particleFrames[i] = -1;
                }
            }
        }
    }

    /**
     * Draws every active particle, toggles its frame between 0 and 1, and then moves the particles
     * while the effect is pending.
     */
    public void drawParticles(Graphics g)
    {
        int done = 0;

        for (int i=0; i < PARTICLE_COUNT; i++)
        {
            if (particleFrames[i] == -1)
            {
                done++;
                // done can reach PARTICLE_COUNT only at the last index, so the loop ends right
                // after the arrays are nulled and never reads them again.
                if (done == PARTICLE_COUNT)
                {
                    player.effectPending = false;
                    clearParticles();
                }
            }
            else
            {
                drawBat(g, particles[i][0] + cameraX, particles[i][1] + cameraY, particleFrames[i]);
                particleFrames[i] = (byte)((particleFrames[i] + 1) >= 2? 0 : (particleFrames[i] + 1));
            }
        }

        // clearParticles also sets effectPending to false, so this skip keeps updateParticles from
        // reading the nulled arrays.
        if (player.effectPending)
            updateParticles();
    }

    /**
     * Drops the particle arrays. initParticles must run again before drawParticles or
     * updateParticles is used.
     */
    public void clearParticles()
    {
        particles = null;
        particleSpeeds = null;
        particleFrames = null;
    }

    /**
     * frame is 0 or 1 and picks an iconFrames cell on batImage. The anchor is bottom-left, so y is
     * the bat's bottom edge.
     */
    public void drawBat(Graphics g, int x, int y, int frame)
    {
        drawFrame(g, batImage, x, y, iconFrames[frame], 32|4);
    }
}
