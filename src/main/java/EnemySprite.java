/*
 * A multi-part enemy drawn from several frames around its position, with a first phase while hp is
 * above 300 and a second phase below that. Painting, movement and flashing share state.
 * setAnimation's pose 1 and 4 flashes set angry, which paintBody, paintWings and flapWings read.
 * In the second phase, setAnimation with pose 3 sets entered, and paintFalling then drops a part
 * by fallY until it sets landed. patrol mode 3 holds the enemy still until landed is set, so its
 * motion depends on how often paintFalling runs.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EnemySprite extends BaseSprite {

    /**
     * hp above 300 selects the first phase. At 300 or less, painting, patrol and setAnimation
     * all switch to the second phase.
     */
    public int hp        = 400;
    public int animTick  = 0;
    /**
     * Counts wing flaps; wingFrame advances on every fourth count and tailFrame on every even
     * count.
     */
    public int flapTimer = 1;
    public int wingFrame = 1;
    public int tailFrame = 2;
    /**
     * Offsets for the two body parts, cycled by bossDanceFrame: bobX runs 0 to -9 and bobY runs 0
     * to 9.
     */
    public int bobX      = 0;
    public int bobY      = 0;
    public int speedX    = 2;
    /**
     * Grows by 3 on each second-phase paintFalling call, so 50 calls reach 150 and set landed.
     */
    public int fallY     = 0;

    public boolean animating = false;
    public boolean angry   = false;
    public boolean landed  = false;
    public boolean entered = false;
    /**
     * Set once the enemy stops crossing and holds its station; cleared only while it waits to land
     * in patrol mode 3.
     */
    public boolean engaged = false;

    public Image[] frames;

    public EnemySprite(Image[] images, int x, int y) {
        super(images[0], x, y);
        frames = images;
    }

    public final void paintBody(Graphics g) {
        if (!angry) {
            g.drawImage(frames[1], x + 35 + bobX, y + 1, 36);
            g.drawImage(frames[2], x + 47 + bobY, y + 1, 36);
        } else {
            g.drawImage(frames[4], x + 35 + bobX, y + 1, 36);
            g.drawImage(frames[5], x + 47 + bobY, y + 1, 36);
        }
    }

    public final void paintFalling(Graphics g) {
        if (visible) {
            if (hp > 300) {
                g.drawImage(frames[1], x + 30, y, 36);
                g.drawImage(frames[tailFrame], x + 50, y, 36);
            } else {
                // fallY advances inside painting, so the landing time counts painted frames, not
                // patrol ticks.
                fallY += 3;
                // The falling part appears only after setAnimation has set entered, and disappears
                // once landed is set.
                if (!landed && entered) {
                    g.drawImage(frames[0], x - 30, y + fallY, 36);
                }
                g.drawImage(frames[tailFrame], x + 23, y, 36);
                if (fallY >= 150) {
                    landed = true;
                }
            }
        }
    }

    public final void paintWings(Graphics g) {
        if (visible) {
            if (!angry) {
                g.drawImage(frames[wingFrame], x - 6, y - 35, 36);
            } else {
                // Angry wings use frames 7 to 9, six above the normal wing frames 1 to 3.
                g.drawImage(frames[wingFrame + 6], x - 6, y - 35, 36);
            }
        }
    }

    public final void paintTailPart(Graphics g) {
        if (visible) {
            // tailFrame cycles 2 to 3, so this draws frame 4 or 5.
            g.drawImage(frames[tailFrame + 2], x + 15, y + 15, 36);
        }
    }

    public final void explode() {
        move(5, 5);
    }

    public final void patrol(int mode) {
        switch (mode) {
            case 1:
                // The enemy moves left to x 100, then only vertically, with y - getH()
                // as its top edge. Reversing speedX turns it between a top of 40 and a bottom of
                // 120.
                if (x >= 100) {
                    move(-speedX, 0);
                } else {
                    move(0, -speedX);
                    engaged = true;
                    if (y - getH() <= 40 || y >= 120) {
                        speedX = -speedX;
                    }
                }
                break;
            // Same as mode 1, but the enemy turns down at x 120 and reverses within a top of 65
            // and a bottom of 145.
            case 2:
                if (x >= 120) {
                    move(-speedX, 0);
                } else {
                    move(0, -speedX);
                    engaged = true;
                    if (y - getH() <= 65 || y >= 145) {
                        speedX = -speedX;
                    }
                }
                break;
            case 3:
                // First phase: the enemy crosses at a fixed 3 until x is 114 or less, then patrols
                // between a top of 15 and a bottom of 160.
                if (hp > 300) {
                    if (x > 114) {
                        move(-3, 0);
                    } else {
                        move(0, -speedX);
                        engaged = true;
                        if (y - getH() <= 15 || y >= 160) {
                            speedX = -speedX;
                        }
                    }
                } else if (!landed) {
                    engaged = false;
                    move(0, 0);
                } else {
                    move(0, -speedX);
                    engaged = true;
                    if (y - getH() <= 15 || y >= 160) {
                        speedX = -speedX;
                    }
                }
                break;
            case 4:
                if (x >= 110) {
                    move(-speedX, 0);
                } else {
                    // In mode 4 the enemy stops for good once x drops below 110.
                    move(0, 0);
                    engaged = true;
                }
                break;
        }
    }

    public final void setAnimation(int pose) {
        // This runs even when no flash is playing: every call in the second phase with pose 3
        // pins x to 144.
        if (hp <= 300 && pose == 3) {
            image = frames[1];
            x = 144;
            entered = true;
        }
        if (animating) {
            animTick++;
            switch (pose) {
                case 1:
                    // animTick runs 1 to 5 during a flash, alternating odd, even, odd, even, odd,
                    // so pose 1 ends on frame 0 with angry cleared. Pose 4 ends the same way.
                    if (animTick % 2 == 0) {
                        image = frames[3];
                        angry = true;
                    } else {
                        image = frames[0];
                        angry = false;
                    }
                    break;
                case 2:
                    if (animTick % 2 == 0) {
                        image = frames[1];
                    } else {
                        image = frames[0];
                    }
                    break;
                case 3:
                    if (hp > 300) {
                        if (animTick % 2 == 0) {
                            image = frames[4];
                        } else {
                            image = frames[0];
                        }
                    } else {
                        if (animTick % 2 == 0) {
                            image = frames[5];
                        } else {
                            image = frames[1];
                        }
                    }
                    break;
                case 4:
                    if (animTick % 2 == 0) {
                        image = frames[6];
                        angry = true;
                    } else {
                        image = frames[0];
                        angry = false;
                    }
                    break;
            }
            // The reset after the fifth tick ends the flash; setting animating again starts a new
            // one from tick 1.
            if (animTick >= 5) {
                animTick = 0;
                animating = false;
            }
        }
    }

    public final void bossDanceFrame() {
        bobX--;
        bobY++;
        // bobX reaches -10 on the tenth call and snaps back to 0, so it never holds -10; bobY
        // wraps the same way at 10.
        if (bobX == -10) {
            bobX = 0;
        }
        if (bobY == 10) {
            bobY = 0;
        }
    }

    public final void flapWings() {
        // While angry, flapTimer stops counting, so the tail test below sees the same value on
        // each call. The tail then advances every call if the count stopped on an even number, and
        // never if it stopped on an odd one.
        if (visible && !angry) {
            flapTimer++;
            if (flapTimer % 4 == 0) {
                wingFrame++;
                // With flapTimer starting at 1, wings advance at counts 4, 8 and 12, cycling
                // frames 1, 2 and 3.
                if (wingFrame > 3) {
                    wingFrame = 1;
                }
            }
        }
        if (visible && flapTimer % 2 == 0) {
            tailFrame++;
            if (tailFrame > 3) {
                tailFrame = 2;
            }
        }
    }
}
