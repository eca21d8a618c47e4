import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Enemy or pickup whose image and motion are chosen by poseIndex and moveType. frames must hold
 * at least 34 images, since indices up to 33 are used.
 */
public final class BossSprite extends BaseSprite {

    public int explosionFrame = 7;
    public int frameSeqA   = 11;
    public int frameSeqB   = 14;
    public int frameSeqC   = 16;
    public int moveType    = 0;
    public int speedX      = 5;
    public int bobSpeed    = 5;
    public int animTick    = 0;
    public int poseIndex   = 0;
    public int restTicks   = 0;
    public int dropSpeed   = 0;
    public int driftX      = 0;

    public boolean exploding = false;
    public boolean animating = false;
    public int state         = 0;
    public int hitsLeft      = 0;

    public Image[] frames;

    public BossSprite(Image[] images, int x, int y) {
        super(images[0], x, y);
        frames = images;
    }

    public final void paintExplosion(Graphics g) {
        if (exploding) {
            g.drawImage(frames[explosionFrame], x + 35, y, 40);
        }
    }

    /**
     * Pose values outside 1 to 9 change nothing.
     */
    public final void setPose(int pose) {
        switch (pose) {
            case 1:
                image = frames[1];
                hitsLeft = 1;
                break;
            case 2:
                image = frames[2];
                hitsLeft = 1;
                break;
            case 3:
                image = frames[3];
                hitsLeft = 3;
                break;
            case 4:
                image = frames[5];
                hitsLeft = 10;
                break;
            case 5:
                image = frames[0];
                hitsLeft = 10;
                break;
            case 6:
                image = frames[6];
                hitsLeft = 5;
                break;
            case 7:
                image = frames[18];
                hitsLeft = 8;
                break;
            case 8:
                image = frames[4];
                hitsLeft = 1;
                break;
            case 9:
                image = frames[19];
                hitsLeft = 3;
                break;
        }
    }

    /**
     * Explosion frames 7 to 9 play once, then exploding clears.
     */
    public final void updateAnimation() {
        if (exploding) {
            explosionFrame++;
            if (explosionFrame > 9) {
                exploding = false;
                explosionFrame = 7;
            }
        }
        // The reset runs before this tick's step, so a flash shows ticks 1 to 5: base, alternate,
        // base, alternate, base. It therefore ends on the base frame.
        if (animTick >= 5) {
            animTick = 0;
            animating = false;
        }
        switch (poseIndex) {
            case 3:
                // Modes 3 and 9 flash only while x is over 100. Elsewhere animTick holds, so
                // animating stays set.
                if (animating && x > 100) {
                    animTick++;
                    if (animTick % 2 == 0) {
                        image = frames[33];
                    } else {
                        image = frames[3];
                    }
                }
                break;
            case 4:
                if (animating) {
                    animTick++;
                    if (animTick % 2 == 0) {
                        image = frames[26];
                    } else {
                        image = frames[5];
                    }
                }
                break;
            case 5:
                if (animating) {
                    animTick++;
                    if (animTick % 2 == 0) {
                        image = frames[27];
                    } else {
                        image = frames[0];
                    }
                }
                break;
            case 6:
                if (animating) {
                    animTick++;
                    if (animTick % 2 == 0) {
                        image = frames[25];
                    } else {
                        image = frames[6];
                    }
                }
                break;
            case 7:
                if (animating) {
                    animTick++;
                    if (animTick % 2 == 0) {
                        image = frames[24];
                    } else {
                        image = frames[18];
                    }
                }
                break;
            case 9:
                if (animating && x > 100) {
                    animTick++;
                    if (animTick % 2 == 0) {
                        image = frames[29];
                    } else {
                        image = frames[19];
                    }
                }
                break;
        }
    }

    public final void updateMovement() {
        // Some move types also advance animTick, so a frame that calls both update methods can end
        // a flash sooner.
        if (animTick >= 5) {
            animTick = 0;
            animating = false;
        }
        switch (moveType) {
            // The boss rises and falls by bobSpeed within y 30 to 75, and slows to 3 across on
            // the first bounce. y must start inside that band, otherwise the sign flips every
            // tick and the boss jitters.
            case 1:
                move(-speedX, bobSpeed);
                if (y >= 75 || y <= 30) {
                    bobSpeed = -bobSpeed;
                    speedX = 3;
                }
                break;
            case 2:
                move(-speedX, -bobSpeed);
                // Same bounce as case 1, in the band 128 to 178, with the vertical direction
                // inverted.
                if (y <= 128 || y >= 178) {
                    bobSpeed = -bobSpeed;
                    speedX = 3;
                }
                break;
            case 3:
                // This uses integer division: a speedX of 5 gives 2 per tick.
                move(-speedX / 2, 0);
                break;
            case 4:
                // The boss crosses at twice speedX until x is 100 or less, then keeps falling 3
                // and moving 6 per tick. Its flash runs at any x, unlike cases 6 to 8 and 15 to
                // 17.
                move(-speedX * 2, dropSpeed);
                if (x <= 100) {
                    image = frames[20];
                    dropSpeed = 3;
                    speedX = 3;
                }
                if (animating) {
                    animTick++;
                    if (animTick % 2 == 0) {
                        image = frames[31];
                    } else {
                        image = frames[20];
                    }
                }
                break;
            case 5:
                move(-speedX - 2, 0);
                break;
            case 6:
                move(-speedX * 2, dropSpeed);
                // Once x is 100 or less, a speedX of -1 makes x change by +2 per tick, so the
                // boss drifts back right. When x exceeds 100 this block stops running, but the
                // new speeds remain and the flash no longer advances.
                if (x <= 100) {
                    image = frames[21];
                    dropSpeed = -3;
                    speedX = -1;
                    if (animating) {
                        animTick++;
                        if (animTick % 2 == 0) {
                            image = frames[32];
                        } else {
                            image = frames[21];
                        }
                    }
                }
                break;
            case 7:
                move(-speedX * 2, dropSpeed);
                if (x <= 100) {
                    image = frames[20];
                    dropSpeed = 3;
                    speedX = -1;
                    if (animating) {
                        animTick++;
                        if (animTick % 2 == 0) {
                            image = frames[31];
                        } else {
                            image = frames[20];
                        }
                    }
                }
                break;
            case 8:
                move(-speedX * 2, dropSpeed);
                if (x <= 100) {
                    image = frames[21];
                    dropSpeed = -3;
                    speedX = 3;
                    if (animating) {
                        animTick++;
                        if (animTick % 2 == 0) {
                            image = frames[32];
                        } else {
                            image = frames[21];
                        }
                    }
                }
                break;
            case 9:
                // A speedX of 5 gives 3 per tick to the right.
                move(speedX - 2, 0);
                break;
            case 10:
                move(driftX, bobSpeed);
                // The boss descends until y reaches 65, then stops and counts ticks at rest in
                // restTicks. At 30 the count is set to 29, so from then on it reaches 30 every tick
                // and the boss slides left 4 per tick.
                if (y >= 65) {
                    driftX = 0;
                    bobSpeed = 0;
                    restTicks++;
                    if (restTicks == 30) {
                        driftX = -4;
                        restTicks = 29;
                    }
                }
                break;
            case 11:
                move(driftX, -bobSpeed);
                // Same as case 10, but rising until y is 140 or less.
                if (y <= 140) {
                    driftX = 0;
                    bobSpeed = 0;
                    restTicks++;
                    if (restTicks == 30) {
                        driftX = -4;
                        restTicks = 29;
                    }
                }
                break;
            case 12:
                move(-speedX + 1, -3);
                break;
            case 13:
                move(-speedX + 1, 3);
                break;
            case 14:
                move(-speedX, -bobSpeed);
                if (y <= 90 || y >= 110) {
                    bobSpeed = -bobSpeed;
                    speedX = 3;
                }
                break;
            case 15:
                move(-speedX * 2, dropSpeed);
                if (x <= 100) {
                    image = frames[23];
                    dropSpeed = -3;
                    speedX = -1;
                    if (animating) {
                        animTick++;
                        if (animTick % 2 == 0) {
                            image = frames[30];
                        } else {
                            image = frames[23];
                        }
                    }
                }
                break;
            case 16:
                move(-speedX * 2, dropSpeed);
                if (x <= 100) {
                    image = frames[22];
                    dropSpeed = 3;
                    speedX = -1;
                    if (animating) {
                        animTick++;
                        if (animTick % 2 == 0) {
                            image = frames[29];
                        } else {
                            image = frames[22];
                        }
                    }
                }
                break;
            case 17:
                move(-speedX * 2, dropSpeed);
                if (x <= 100) {
                    image = frames[23];
                    dropSpeed = -3;
                    speedX = 3;
                    if (animating) {
                        animTick++;
                        if (animTick % 2 == 0) {
                            image = frames[30];
                        } else {
                            image = frames[23];
                        }
                    }
                }
                break;
            case 18:
                // Flight is level only while x is between 61 and 99. Outside that range,
                // bobSpeed applies with no reversal.
                if (x < 100 && x > 60) {
                    move(-speedX, 0);
                } else {
                    move(-speedX, bobSpeed);
                }
                break;
        }
    }

    /**
     * The pickup always moves left 5, then cycles frames 11 to 13, 14 to 15 or 16 to 17. Other steps
     * only move it.
     */
    public final void stepPickup(int step) {
        move(-5, 0);
        switch (step) {
            case 1:
                image = frames[frameSeqA];
                frameSeqA++;
                if (frameSeqA > 13) {
                    frameSeqA = 11;
                }
                break;
            case 2:
                image = frames[frameSeqB];
                frameSeqB++;
                if (frameSeqB > 15) {
                    frameSeqB = 14;
                }
                break;
            case 3:
                image = frames[frameSeqC];
                frameSeqC++;
                if (frameSeqC > 17) {
                    frameSeqC = 16;
                }
                break;
        }
    }
}
