/*
 * Runs each enemy as a small state machine chosen by kind. configure loads position, kind and
 * patrol range, and fills static sprite rectangles shared by every enemy of that kind the first
 * time that kind appears. updateAndDraw calls update and then draw each frame: update moves the
 * enemy or times its state, and draw picks a sprite frame, advances animation ticks and ends dying
 * states. The order matters, because for several kinds update reads tick and draw then advances
 * it. The world, the bullet list and the bullet image are static, set up by the first constructor
 * and shared by all enemies; drawBullets moves and culls the bullets that kinds 0 and 5 add.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Enemy {
  Image image;
  /**
   * Assigned only while still null, so the first constructed enemy's world is used by all of them;
   * configure and update read it, so an enemy must be constructed before either is called.
   */
  static GameWorld world;
  // Active bullets, each {x, y, unused}
  static Vector bullets;
  byte health, lastState;
  short posX, posY;
  byte animTick;
  byte hitCount;
  /**
   * For kinds 1 and 2, the enemy walks between startX - moveRange and startX and can overshoot
   * each end by up to one moveStep. startX and startY hold the position given to configure.
   */
  short startX, startY, moveRange;
  /**
   * tick counts updates within a state for timing and also indexes animation frames in draw, so
   * one counter serves both jobs; frame only records the rectangle index last chosen for drawing.
   */
  byte moveStep, kind, frame, tick, state;
  byte knockback = 0x8;
  /**
   * When reversed is true the enemy moves toward lower x. When alive is false, draw skips the
   * enemy, but update still runs for it.
   */
  boolean reversed, alive;
  static final byte STATE_IDLE = 0x0;
  static final byte STATE_FIRE = 0x1;
  static final byte STATE_DYING = 0x2;
  static final byte STATE_HURT = 0x3;
  /**
   * Per kind, a list of {x, y, width, height} rectangles in that kind's sheet. The numbers fit
   * this layout: kind 0's second rect starts at x 33, which is 0 plus the first width of 33. Only
   * indices 0 to 5 are ever filled.
   */
  static short[][][] frameRects = new short[12][][];
  /**
   * Per kind, the sequence of frameRects indices that the walk animation steps through, one entry
   * per draw; repeated entries hold a frame for two draws.
   */
  static byte[][] frameOrders = new byte[12][];
  static byte[][] frameTable = new byte[12][];
  static byte[][] frameLoops = new byte[12][];
  static byte[][] frameAlt = new byte[12][];
  /**
   * Loaded once by the first constructor and drawn for every bullet.
   */
  static Image bulletImage;

  /**
   * data holds {x, y, kind, moveRange}. world must already be set by a constructor, because its
   * enemyImages are read here. A kind outside 0 to 5 keeps the image, health and moveStep from the
   * previous configure.
   */
  public void configure(short[] data) {
    this.posX = data[0x0];
    this.posY = data[0x1];
    this.state = 0x0;
    this.tick = 0x0;
    this.kind = (byte) data[0x2];
    this.moveRange = data[0x3];
    // The patrol bounds are measured from this spawn x for the whole life of the configuration.
    this.startX = this.posX;
    this.startY = this.posY;
    this.reversed = false;
    this.alive = true;
    // Each case sets the image, fills the shared rects only if they are still null, and sets
    // health and moveStep. Kinds 0 and 5 never move in update, whatever moveStep holds.
    switch (this.kind) {
      case 0x0:
        this.image = world.enemyImages[0x0];
        if (frameRects[this.kind] == null) {
          frameRects[this.kind] = new short[2][4];
          frameRects[this.kind][0x0][0x0] = 0x0;
          frameRects[this.kind][0x0][1] = 0x0;
          frameRects[this.kind][0x0][2] = 0x21;
          frameRects[this.kind][0x0][3] = 0x20;
          frameRects[this.kind][0x1][0x0] = 33;
          frameRects[this.kind][0x1][1] = 0x0;
          frameRects[this.kind][0x1][2] = 29;
          frameRects[this.kind][0x1][3] = 0x20;
        }
        this.health = 0x6;
        this.moveStep = 0x0;
        break;
      case 0x1:
        this.image = world.enemyImages[0x1];
        if (frameRects[this.kind] == null) {
          frameRects[this.kind] = new short[2][4];
          frameRects[this.kind][0x0][0x0] = 0x0;
          frameRects[this.kind][0x0][1] = 0x0;
          frameRects[this.kind][0x0][2] = 0x1d;
          frameRects[this.kind][0x0][3] = 0x13;
          frameRects[this.kind][0x1][0x0] = 0x1d;
          frameRects[this.kind][0x1][1] = 0x0;
          frameRects[this.kind][0x1][2] = 0x1e;
          frameRects[this.kind][0x1][3] = 0x14;
        }
        this.health = 0x4;
        this.moveStep = 0x2;
        break;
      case 0x2:
        this.image = world.enemyImages[0x2];
        // Kind 2 walks on frames 1, 2, 6 and 3 for two draws each, so one walk cycle takes 8
        // draws.
        if (frameOrders[this.kind] == null)
          frameOrders[this.kind] = new byte[]{0x1, 0x1, 0x2, 0x2, 0x6, 0x6, 0x3, 0x3};
        if (frameRects[this.kind] == null) {
          // In draw, rects 1, 2, 3 and 6 are used for walking, 4 while hurt, and 5 then 8 while
          // dying; rect 8 at y 62 is only 9 high.
          frameRects[this.kind] = new short[9][4];
          frameRects[this.kind][0x0][0x0] = 0x0;
          frameRects[this.kind][0x0][1] = 0x0;
          frameRects[this.kind][0x0][2] = 0x11;
          frameRects[this.kind][0x0][3] = 0x20;
          frameRects[this.kind][0x1][0x0] = 0x11;
          frameRects[this.kind][0x1][1] = 0x0;
          frameRects[this.kind][0x1][2] = 0x17;
          frameRects[this.kind][0x1][3] = 0x1f;
          frameRects[this.kind][0x2][0x0] = 40;
          frameRects[this.kind][0x2][1] = 0x0;
          frameRects[this.kind][0x2][2] = 0x11;
          frameRects[this.kind][0x2][3] = 0x20;
          frameRects[this.kind][0x3][0x0] = 57;
          frameRects[this.kind][0x3][1] = 0x0;
          frameRects[this.kind][0x3][2] = 0x11;
          frameRects[this.kind][0x3][3] = 0x20;
          frameRects[this.kind][0x4][0x0] = 74;
          frameRects[this.kind][0x4][1] = 0x0;
          frameRects[this.kind][0x4][2] = 14;
          frameRects[this.kind][0x4][3] = 0x1f;
          frameRects[this.kind][0x5][0x0] = 0x0;
          frameRects[this.kind][0x5][1] = 32;
          frameRects[this.kind][0x5][2] = 0x17;
          frameRects[this.kind][0x5][3] = 0x1f;
          frameRects[this.kind][0x6][0x0] = 23;
          frameRects[this.kind][0x6][1] = 32;
          frameRects[this.kind][0x6][2] = 0x12;
          frameRects[this.kind][0x6][3] = 0x1f;
          frameRects[this.kind][0x7][0x0] = 40;
          frameRects[this.kind][0x7][1] = 32;
          frameRects[this.kind][0x7][2] = 0x22;
          frameRects[this.kind][0x7][3] = 0x1e;
          frameRects[this.kind][0x8][0x0] = 41;
          frameRects[this.kind][0x8][1] = 62;
          frameRects[this.kind][0x8][2] = 0x21;
          frameRects[this.kind][0x8][3] = 0x9;
        }
        this.health = 0x5;
        this.moveStep = 0x3;
        break;
      case 0x3:
        this.image = world.enemyImages[0x3];
        if (frameOrders[this.kind] == null)
          frameOrders[this.kind] = new byte[]{0x0, 0x1, 0x2, 0x3};
        if (frameRects[this.kind] == null) {
          frameRects[this.kind] = new short[6][4];
          frameRects[this.kind][0x0][0x0] = 0x0;
          frameRects[this.kind][0x0][1] = 0x1;
          frameRects[this.kind][0x0][2] = 0x13;
          frameRects[this.kind][0x0][3] = 0x23;
          frameRects[this.kind][0x1][0x0] = 0x13;
          frameRects[this.kind][0x1][1] = 0x0;
          frameRects[this.kind][0x1][2] = 0xd;
          frameRects[this.kind][0x1][3] = 0x24;
          frameRects[this.kind][0x2][0x0] = 32;
          frameRects[this.kind][0x2][1] = 0x1;
          frameRects[this.kind][0x2][2] = 0x14;
          frameRects[this.kind][0x2][3] = 0x23;
          frameRects[this.kind][0x3][0x0] = 52;
          frameRects[this.kind][0x3][1] = 0x0;
          frameRects[this.kind][0x3][2] = 0xd;
          frameRects[this.kind][0x3][3] = 0x24;
          frameRects[this.kind][0x4][0x0] = 65;
          frameRects[this.kind][0x4][1] = 2;
          frameRects[this.kind][0x4][2] = 12;
          frameRects[this.kind][0x4][3] = 0x20;
          frameRects[this.kind][0x5][0x0] = 0x0;
          frameRects[this.kind][0x5][1] = 0x24;
          frameRects[this.kind][0x5][2] = 0x26;
          frameRects[this.kind][0x5][3] = 0xa;
        }
        this.health = 0x7;
        this.moveStep = 0x5;
        break;
      case 0x4:
        this.image = world.enemyImages[0x4];
        if (frameOrders[this.kind] == null) {
          // Kind 4 shows rects 0 to 3 for two draws each; it has no dying rects, because draw
          // turns its dying state straight into an explosion.
          frameOrders[this.kind] = new byte[]{0x0, 0x0, 0x1, 0x1, 0x2, 0x2, 0x3, 0x3};
        }
        if (frameRects[this.kind] == null) {
          frameRects[this.kind] = new short[4][4];
          frameRects[this.kind][0x0][0x0] = 0x0;
          frameRects[this.kind][0x0][1] = 0x0;
          frameRects[this.kind][0x0][2] = 0xd;
          frameRects[this.kind][0x0][3] = 0x22;
          frameRects[this.kind][0x1][0x0] = 0xd;
          frameRects[this.kind][0x1][1] = 0x1;
          frameRects[this.kind][0x1][2] = 0x12;
          frameRects[this.kind][0x1][3] = 0x21;
          frameRects[this.kind][0x2][0x0] = 0x1f;
          frameRects[this.kind][0x2][1] = 0x0;
          frameRects[this.kind][0x2][2] = 0xd;
          frameRects[this.kind][0x2][3] = 0x22;
          frameRects[this.kind][0x3][0x0] = 44;
          frameRects[this.kind][0x3][1] = 0x1;
          frameRects[this.kind][0x3][2] = 20;
          frameRects[this.kind][0x3][3] = 0x21;
        }
        this.health = 0x7;
        this.moveStep = 0x5;
        break;
      case 0x5:
        // Kind 5 shares kind 4's sheet; its rects start at y 34, just below kind 4's frames, whose
        // tops sit at y 0 or 1 and whose heights reach 34.
        this.image = world.enemyImages[0x4];
        if (frameRects[this.kind] == null) {
          frameRects[this.kind] = new short[2][4];
          frameRects[this.kind][0x0][0x0] = 1;
          frameRects[this.kind][0x0][1] = 34;
          frameRects[this.kind][0x0][2] = 0x1d;
          frameRects[this.kind][0x0][3] = 34;
          frameRects[this.kind][0x1][0x0] = 0x1f;
          frameRects[this.kind][0x1][1] = 34;
          frameRects[this.kind][0x1][2] = 0x1c;
          frameRects[this.kind][0x1][3] = 34;
        }
        this.health = 0x6;
        this.moveStep = 0x0;
    }
  }

  /**
   * Advances one enemy by one frame, by kind and then by state. It never checks alive, so a hidden
   * kind 4 enemy keeps moving and re-rolling its respawn on every call.
   */
  public void update() {
    int[] bullet;
    switch (this.kind) {
      case 0x0:
      case 0x5:
        switch (this.state) {
          case 0x0:
            // Idle lasts 31 updates: tick rises to 31 before the check passes, then resets. The
            // enemy switches to firing only if the player is within 175 px horizontally; otherwise
            // it waits another 31 updates.
            if (++this.tick > 0x1e) {
              this.tick = 0x0;
              if (Math.abs(world.player.posX - this.posX) < 0xb0)
                this.state = 0x1;
            }
            break;
          case 0x1:
            // tick is 0 on entering the fire state because idle has just reset it, so one bullet
            // is added, 15 px left of and 25 px above posX, posY. Firing then lasts 3 updates
            // before returning to idle.
            if (this.tick == 0x0) {
              bullet = new int[3];
              bullet[0x0] = this.posX - 0xf;
              bullet[0x1] = this.posY - 0x19;
              bullet[0x2] = 0x0;
              bullets.addElement(bullet);
            }
            if (++this.tick > 0x2) {
              this.tick = 0x0;
              this.state = 0x0;
            }
            break;
          case 0x3:
            // Hurt ends on the update where tick passes 2, which is 3 updates when it is entered
            // with tick 0.
            if (++this.tick > 0x2) {
              this.tick = 0x0;
              this.state = 0x0;
            }
        }
        break;
      case 0x1:
        switch (this.state) {
          case 0x0:
          case 0x3:
            if (this.reversed) {
              // Example with startX 100, moveRange 40 and moveStep 2: the enemy walks right to
              // 102, flips, walks left to 58 (below 60), then flips again. An update that flips
              // does not move the enemy.
              if (this.posX < this.startX - this.moveRange)
                this.reversed = false;
              else
                this.posX -= this.moveStep;
            } else {
              if (this.posX > this.startX)
                this.reversed = true;
              else
                this.posX += this.moveStep;
            }
        }
        break;
      case 0x2:
        switch (this.state) {
          case 0x0:
            if (this.reversed) {
              if (this.posX < this.startX - this.moveRange)
                this.reversed = false;
              else
                this.posX -= this.moveStep;
            } else {
              if (this.posX > this.startX)
                this.reversed = true;
              else
                this.posX += this.moveStep;
            }
            break;
          case 0x2:
            // This arc reads tick as draw leaves it, since draw increments it after each update.
            // Ticks 0 and 1 rise 12 px each and ticks 2 to 4 fall 8 px each, so posY ends where it
            // started (-24 + 24).
            if (this.tick == 0x0) {
              this.posY -= 12;
            } else if (this.tick == 0x1) {
              this.posY -= 12;
            } else if (this.tick == 0x2) {
              this.posY += 8;
            } else if (this.tick == 0x3) {
              this.posY += 8;
            } else {
              this.posY += 8;
            }
            // knockback starts at 8 and draw sets it to 7 when a fall ends. The push follows
            // PlayerActor.facingLeft, not this enemy's direction.
            if (!PlayerActor.facingLeft)
              this.posX += this.knockback;
            else
              this.posX -= this.knockback;
            break;
          case 0x3:
            // Hurt lasts 4 updates when entered with tick 0 (tick reaches 4, which exceeds 3).
            if (++this.tick > 0x3) {
              this.tick = 0x0;
              this.state = 0x0;
            }
        }
        break;
      case 0x3:
        switch (this.state) {
          case 0x0:
            if (this.reversed) {
              this.posX -= this.moveStep;
            } else {
              this.posX += this.moveStep;
            }
            // Off screen: re-enter from the right edge
            if (this.posX < GameWorld.cameraX - 0x14 ||
                this.posX > GameWorld.cameraX + 0xc4) {
              // An enemy placed at exactly cameraX + 196 is not beyond the right limit, and with
              // reversed set it moves left from there. health is refilled to the same 7 that
              // configure gives.
              this.posX = (short) (GameWorld.cameraX + 0xc4);
              this.reversed = true;
              this.health = 0x7;
            }
            break;
          case 0x2:
            // Kind 3 follows the same arc as kind 2 over ticks 0 to 4. Ticks 5 and 6 apply only
            // the knockback, because draw ends this fall after tick 6; with knockback 8, that
            // pushes the enemy 56 px over 7 updates.
            if (this.tick == 0x0) {
              this.posY -= 12;
            } else if (this.tick == 0x1) {
              this.posY -= 12;
            } else if (this.tick == 0x2) {
              this.posY += 8;
            } else if (this.tick == 0x3) {
              this.posY += 8;
            } else if (this.tick == 0x4) {
              this.posY += 8;
            }
            if (!PlayerActor.facingLeft)
              this.posX += this.knockback;
            else
              this.posX -= this.knockback;
            break;
          case 0x3:
            if (++this.tick > 0x3) {
              this.tick = 0x0;
              this.state = 0x0;
            }
        }
        break;
      case 0x4:
        switch (this.state) {
          case 0x0:
          case 0x3:
            if (this.reversed) {
              this.posX -= this.moveStep;
            } else {
              this.posX += this.moveStep;
            }
            // Off screen: hide, then randomly respawn at one of the screen edges
            if (this.posX < GameWorld.cameraX - 0x14 ||
                this.posX > GameWorld.cameraX + 0xc4) {
              // x -100 stays off screen while cameraX exceeds -80. So each later update moves the
              // enemy by moveStep, finds it off screen again and rolls again, until a respawn
              // succeeds.
              this.alive = false;
              this.posX = -100;
              int roll = world.random.nextInt();
              // Respawning needs three things: a roll divisible by 3 (Java remainders of negative
              // ints run from -2 to 2, so only multiples of 3 pass, about one in three), cameraX
              // strictly between 202 and 964, and the player within 19 px vertically. An even roll
              // enters at the right edge moving left; an odd one (remainder 1 or -1) enters at the
              // left edge moving right.
              if (roll % 3 == 0 && GameWorld.cameraX > 0xca &&
                  GameWorld.cameraX < 0x3c4 &&
                  Math.abs(world.player.posY - this.posY) < 0x14) {
                if (roll % 2 == 0) {
                  this.posX = (short) (GameWorld.cameraX + 0xc4);
                  this.reversed = true;
                  this.health = 0x7;
                  this.alive = true;
                } else {
                  this.posX = (short) (GameWorld.cameraX - 0x14);
                  this.reversed = false;
                  this.health = 0x7;
                  this.alive = true;
                }
              }
            }
        }
    }
  }

  /**
   * The pickup roll runs before update, and only while the enemy is dying, alive and at tick 0. On
   * that same call, draw either clears alive (kinds 0, 1, 4, 5) or moves tick past 0 (kinds 2, 3),
   * so each fall or death gets at most one roll, with about a one-in-three chance of a pickup at
   * posX + 10.
   */
  public void updateAndDraw(Graphics graphics) {
    if (this.state == 0x2 && this.alive && this.tick == 0x0 && world.random.nextInt() % 3 == 0)
      world.addPickup((short) (this.posX + 0xa), this.posY);
    this.update();
    this.draw(graphics);
  }

  /**
   * Draws the current frame and advances walk-animation ticks. In the dying state, kinds 0, 1, 4
   * and 5 add an explosion and clear alive at once, while kinds 2 and 3 play a multi-draw fall
   * before clearing alive. Except for kinds 0 and 5, drawFrameDirectShorts is used when reversed
   * is false and drawFrameShorts otherwise.
   */
  public void draw(Graphics graphics) {
    if (this.alive) {
      switch (this.kind) {
        case 0x0:
        case 0x5:
          switch (this.state) {
            case 0x0:
              this.frame = 0x0;
              // 0x20 | 0x4 has the same value as Graphics.BOTTOM | Graphics.LEFT.
              GameWorld.drawFrameShorts(graphics, this.image, this.posX, this.posY, frameRects[this.kind][0], 0x20 | 0x4);
              break;
            case 0x1:
              this.frame = 0x1;
              // The firing and hurt poses draw rect 1, 4 px right of the idle pose.
              GameWorld.drawFrameShorts(graphics, this.image, this.posX + 4, this.posY, frameRects[this.kind][1], 0x20 | 0x4);
              break;
            case 0x2:
              this.alive = false;
              GameWorld.addExplosion(this.posX + 12, this.posY);
              break;
            case 0x3:
              this.frame = 0x1;
              GameWorld.drawFrameShorts(graphics, this.image, this.posX + 4, this.posY, frameRects[this.kind][1], 0x20 | 0x4);
          }
          break;
        case 0x1:
          switch (this.state) {
            case 0x0:
            case 0x3:
              // Kind 1 indexes frameRects directly by tick, which alternates 0 and 1 on each draw,
              // matching its two rects.
              this.frame = this.tick;
              if (!this.reversed)
                GameWorld.drawFrameDirectShorts(graphics, this.image, this.posX, this.posY, frameRects[this.kind][this.tick], 0x20 | 0x4);
              else
                GameWorld.drawFrameShorts(graphics, this.image, this.posX, this.posY, frameRects[this.kind][this.tick], 0x20 | 0x4);
              this.tick = (byte) (this.tick + 0x1 >= 0x2 ? 0x0 : this.tick + 0x1);
              break;
            case 0x2:
              this.alive = false;
              GameWorld.addExplosion(this.posX + 12, this.posY);
          }
          break;
        case 0x2:
          switch (this.state) {
            case 0x0:
              int offsetX = 0x0;
              // Rect 1 is 23 px wide, while the other walk rects are 17 or 18 px wide, so when
              // reversed it is drawn 6 px further left (23 - 17 = 6).
              if (frameOrders[this.kind][this.tick] == 0x1 && this.reversed)
                offsetX = -6;
              this.frame = frameOrders[this.kind][this.tick];
              if (!this.reversed)
                GameWorld.drawFrameDirectShorts(graphics, this.image, this.posX, this.posY, frameRects[this.kind][frameOrders[this.kind][this.tick]], 0x20 | 0x4);
              else
                GameWorld.drawFrameShorts(graphics, this.image, this.posX + offsetX, this.posY, frameRects[this.kind][frameOrders[this.kind][this.tick]], 0x20 | 0x4);
              // tick wraps after 7, so it steps through all 8 entries of frameOrders[2].
              this.tick = (byte) (this.tick + 0x1 >= 0x8 ? 0x0 : this.tick + 0x1);
              break;
            case 0x2:
              // The first three draws use frame 5. After tick passes 4, the enemy is removed and
              // knockback is reset.
              if (this.tick < 0x3)
                this.frame = 0x5;
              else
                this.frame = 0x8;
              if (!this.reversed)
                GameWorld.drawFrameDirectShorts(graphics, this.image, this.posX, this.posY, frameRects[this.kind][this.frame], 0x20 | 0x4);
              else
                GameWorld.drawFrameShorts(graphics, this.image, this.posX, this.posY, frameRects[this.kind][this.frame], 0x20 | 0x4);
              if (++this.tick > 0x4) {
                this.tick = 0x0;
                this.knockback = 7;
                this.alive = false;
              }
              break;
            case 0x3:
              this.frame = 0x4;
              if (!this.reversed)
                GameWorld.drawFrameDirectShorts(graphics, this.image, this.posX, this.posY, frameRects[this.kind][this.frame], 0x20 | 0x4);
              else
                GameWorld.drawFrameShorts(graphics, this.image, this.posX, this.posY, frameRects[this.kind][this.frame], 0x20 | 0x4);
          }
          break;
        case 0x3:
          switch (this.state) {
            case 0x0:
              this.frame = frameOrders[this.kind][this.tick];
              if (!this.reversed)
                GameWorld.drawFrameDirectShorts(graphics, this.image, this.posX, this.posY, frameRects[this.kind][frameOrders[this.kind][this.tick]], 0x20 | 0x4);
              else
                GameWorld.drawFrameShorts(graphics, this.image, this.posX, this.posY, frameRects[this.kind][frameOrders[this.kind][this.tick]], 0x20 | 0x4);
              this.tick = (byte) (this.tick + 0x1 >= 0x4 ? 0x0 : this.tick + 0x1);
              break;
            case 0x2:
              // Kind 3 falls for seven draws: rect 4 for ticks 0 to 2, then rect 5 for ticks 3 to
              // 6. After that, alive is cleared and knockback is set to 7, as for kind 2.
              if (this.tick < 0x3)
                this.frame = 0x4;
              else
                this.frame = 0x5;
              if (!this.reversed)
                GameWorld.drawFrameDirectShorts(graphics, this.image, this.posX, this.posY, frameRects[this.kind][this.frame], 0x20 | 0x4);
              else
                GameWorld.drawFrameShorts(graphics, this.image, this.posX, this.posY, frameRects[this.kind][this.frame], 0x20 | 0x4);
              if (++this.tick > 0x6) {
                this.tick = 0x0;
                this.knockback = 7;
                this.alive = false;
              }
              break;
            case 0x3:
              this.frame = 0x4;
              if (!this.reversed)
                GameWorld.drawFrameDirectShorts(graphics, this.image, this.posX, this.posY, frameRects[this.kind][this.frame], 0x20 | 0x4);
              else
                GameWorld.drawFrameShorts(graphics, this.image, this.posX, this.posY, frameRects[this.kind][this.frame], 0x20 | 0x4);
          }
          break;
        case 0x4:
          switch (this.state) {
            case 0x0:
            case 0x3:
              byte offsetX = 0x0;
              // When reversed, rect 2 is drawn 3 px to the right.
              if (frameOrders[this.kind][this.tick] == 0x2 && this.reversed)
                offsetX = 0x3;
              this.frame = frameOrders[this.kind][this.tick];
              if (!this.reversed)
                GameWorld.drawFrameDirectShorts(graphics, this.image, this.posX, this.posY, frameRects[this.kind][frameOrders[this.kind][this.tick]], 0x20 | 0x4);
              else
                GameWorld.drawFrameShorts(graphics, this.image, this.posX + offsetX, this.posY, frameRects[this.kind][frameOrders[this.kind][this.tick]], 0x20 | 0x4);
              // Wrapping on the array length, 8 for kind 4, lets every entry of the order play.
              this.tick = (byte) (this.tick + 0x1 >= frameOrders[this.kind].length ? 0x0 : this.tick + 0x1);
              break;
            case 0x2:
              this.alive = false;
              // The explosion is placed 5 px right of posX, where kinds 0, 1 and 5 use 12 px.
              GameWorld.addExplosion(this.posX + 5, this.posY);
              break;
          }
      }
    }
  }

  /**
   * Draws and moves every bullet once per call. The list is shared by all enemies, so this runs
   * once per frame rather than once per enemy.
   */
  static void drawBullets(Graphics graphics) {
    for (int index = 0; index < bullets.size(); ++index) {
      int[] bullet = (int[]) bullets.elementAt(index);
      GameWorld.drawImage(graphics, bulletImage, bullet[0x0], bullet[0x1], 0x20 | 0x4);
      // Each bullet is drawn before it moves, so a new bullet first appears at its spawn point.
      // Every bullet travels 8 px left per call, whichever way its shooter faces.
      bullet[0x0] -= 8;
      // A bullet is removed once its x drops more than 30 px below cameraX; index-- makes the loop
      // revisit the slot, so the element shifted into it is not skipped.
      if (bullet[0x0] < GameWorld.cameraX - 0x1e)
        bullets.removeElementAt(index--);
    }
  }

  /**
   * Only the first call with world still null sets world; later GameWorld arguments are ignored.
   * The bullet list and the bullet image are likewise created once and shared.
   */
  public Enemy(GameWorld gameWorld) {
    if (world == null)
      world = gameWorld;
    if (bullets == null)
      bullets = new Vector();
    if (bulletImage == null)
      bulletImage = GameWorld.loadImage("/image/a.png");
  }
}
