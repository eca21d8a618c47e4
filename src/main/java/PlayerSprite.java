import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayerSprite extends BaseSprite {

    public int idleFrame = 3;
    public int wingFrame = 11;
    public int hitFrame = 5;
    public int lives = 2;
    public int blinkCount = 0;
    public int poseIndex = 0;

    public boolean idleShown = true;
    public boolean wingShown = false;
    public boolean exploding = false;
    public boolean blinking = false;
    public boolean dead = false;
    public boolean locked = false;

    public Image[] frames;

    public PlayerSprite(Image[] images, int x, int y) {
        super(images[0], x, y);
        frames = images;
    }

    /**
     * Anchor 40 is BOTTOM|RIGHT, so x and y mark the image's bottom-right corner here,
     * unlike paint, which anchors bottom-left.
     */
    public final void paintIdle(Graphics g) {
        if (idleShown) {
            g.drawImage(frames[idleFrame], x, y - 3, 40);
        }
    }

    public final void paintWing(Graphics g) {
        if (wingShown) {
            g.drawImage(frames[wingFrame], x - 15, y, 36);
        }
    }

    public final void paintHit(Graphics g) {
        if (exploding) {
            g.drawImage(frames[hitFrame], x + 50, y, 40);
        }
    }

    /**
     * Idle alternates frames 3 and 4. The wing plays 11 to 13 once, then hides. The hit plays 5 to
     * 9 once.
     */
    public final void updateFrames() {
        if (idleShown) {
            idleFrame++;
            if (idleFrame > 4) {
                idleFrame = 3;
            }
        }
        if (wingShown) {
            wingFrame++;
            if (wingFrame > 13) {
                wingFrame = 11;
                wingShown = false;
            }
        }
        if (exploding) {
            hitFrame++;
            // A life is lost only when the hit sequence finishes. Starting from 2 lives, the third
            // finished hit sets dead.
            if (hitFrame > 9) {
                hitFrame = 5;
                lives--;
                if (lives < 0) {
                    dead = true;
                }
                exploding = false;
            }
        }
    }

    public final void updateBlink() {
        // Blinking pauses while the hit sequence plays. Odd counts show the sprite and even counts
        // hide it. It stops at 11, an odd count, so it ends visible.
        if (blinking && !exploding) {
            blinkCount++;
            if (blinkCount % 2 == 0) {
                visible = false;
                idleShown = false;
            } else {
                visible = true;
                idleShown = true;
            }
            if (blinkCount >= 11) {
                blinkCount = 0;
                blinking = false;
            }
        }
    }

    public final void updateState() {
        switch (poseIndex) {
            case 20:
                image = frames[0];
                break;
            case 30:
                image = frames[0];
                // The test allows for a step of 5 but each move is 6, so a limit can be passed by
                // 1. Moving left stops with x between 10 and 15.
                if (x - 5 >= 11) {
                    move(-6, 0);
                }
                break;
            case 40:
                image = frames[0];
                if (x + getW() + 5 <= 176) {
                    move(6, 0);
                }
                break;
            case 60:
                image = frames[1];
                // y is the bottom edge, so y - getH() is the top. The top stays at 13
                // or more.
                if (y - getH() - 5 >= 14) {
                    move(0, -6);
                }
                break;
            case 70:
                image = frames[2];
                if (y + 5 <= 188) {
                    move(0, 6);
                }
                break;
        }
    }
}
