/*
 * A projectile whose image and path are chosen by fields the caller sets. animMode picks the
 * image: modes 1 to 3 alternate frames 0 and 1, 2 and 3, or 4 and 5, and modes 4 to 10 each fix
 * one frame from 6 to 12. pattern picks the displacement per tick: most patterns use a fixed
 * vector, pattern 4 uses vx and vy, and pattern 24 uses travelX and travelY. After each move, the
 * visibility check hides the shot once x leaves the screen width.
 */
import javax.microedition.lcdui.Image;

public final class ProjectileSprite extends BaseSprite {

    /**
     * Next frame to show in each two-frame cycle; each call shows the current frame and then
     * advances, so frameA gives 0, 1, 0, 1.
     */
    public int frameA   = 0;
    public int frameB   = 2;
    public int frameC   = 4;
    /**
     * Read only by pattern 4.
     */
    public int vx       = 0;
    public int vy       = 0;
    public int pattern  = 0;
    public int animMode = 0;
    /**
     * Read only by pattern 24.
     */
    public int travelX  = 0;
    public int travelY  = 0;

    public Image[] frames;

    public ProjectileSprite(Image[] images, int x, int y) {
        super(images[0], x, y);
        frames = images;
    }

    /**
     * An animMode outside 1 to 10 leaves image unchanged.
     */
    public final void updateAnimation() {
        switch (animMode) {
            case 1:
                image = frames[frameA];
                frameA++;
                if (frameA > 1) {
                    frameA = 0;
                }
                break;
            case 2:
                image = frames[frameB];
                frameB++;
                if (frameB > 3) {
                    frameB = 2;
                }
                break;
            case 3:
                image = frames[frameC];
                frameC++;
                if (frameC > 5) {
                    frameC = 4;
                }
                break;
            case 4:
                image = frames[11];
                break;
            case 5:
                image = frames[9];
                break;
            case 6:
                image = frames[8];
                break;
            case 7:
                image = frames[10];
                break;
            case 8:
                image = frames[12];
                break;
            case 9:
                image = frames[7];
                break;
            case 10:
                image = frames[6];
                break;
        }
    }

    public final void updateMovement() {
        // Negative dx travels left. Patterns 1 to 3 fan three shots at dy -1, 0 and 1. Patterns 10
        // to 13 bend steadily downward and 14 to 17 upward, trading x speed for y speed, as in
        // (-5, 3), (-3, 5) and (-1, 7).
        switch (pattern) {
            case 1:
                move(-7, -1);
                break;
            case 2:
                move(-7, 0);
                break;
            case 3:
                move(-7, 1);
                break;
            case 4:
                move(vx, vy);
                break;
            case 5:
                move(15, 0);
                break;
            case 6:
                // moveFast doubles dx, so patterns 6 and 7 move 20 right per tick, with dy of -2
                // or 2.
                moveFast(10, -2);
                break;
            case 7:
                moveFast(10, 2);
                break;
            case 8:
                move(-5, -3);
                break;
            case 9:
                move(-5, 3);
                break;
            case 10:
                move(-6, 1);
                break;
            case 11:
                move(-5, 3);
                break;
            case 12:
                move(-3, 5);
                break;
            case 13:
                move(-1, 7);
                break;
            case 14:
                move(-6, -1);
                break;
            case 15:
                move(-5, -3);
                break;
            case 16:
                move(-3, -5);
                break;
            case 17:
                move(-1, -7);
                break;
            case 18:
                move(-3, -1);
                break;
            case 19:
                move(-2, -2);
                break;
            case 20:
                move(-1, -3);
                break;
            case 21:
                move(-3, 1);
                break;
            case 22:
                move(-2, 2);
                break;
            case 23:
                move(-1, 3);
                break;
            case 24:
                move(travelX, travelY);
                break;
            case 25:
                move(-4, 0);
                break;
            case 26:
                move(-4, -1);
                break;
            case 27:
                move(-4, 1);
                break;
        }
        // Only x is checked: a shot is hidden once x leaves 0 to 176, and nothing here shows it
        // again.
        if (x > 176 || x < 0) {
            visible = false;
        }
    }

    /**
     * Only dx is doubled: moveFast(10, 2) moves the shot by (20, 2).
     */
    public final void moveFast(int dx, int dy) {
        move(dx + dx, dy);
    }
}
