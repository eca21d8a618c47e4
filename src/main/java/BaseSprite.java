/*
 * Base for every sprite: one image, a position whose y is the bottom edge, and a visible flag;
 * subclasses swap image and shift position through move.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BaseSprite {

    public Image  image;
    public int    x = 0;
    public int    y = 0;
    public boolean visible = true;

    public BaseSprite(Image img, int x, int y) {
        image = img;
        this.x = x;
        this.y = y;
    }

    public final int getW() {
        return image.getWidth();
    }

    public final int getH() {
        return image.getHeight();
    }

    public final void move(int dx, int dy) {
        x += dx;
        y += dy;
    }

    /**
     * Anchor 36 is BOTTOM|LEFT, so y is the bottom edge and the image extends upward from it.
     */
    public final void paint(Graphics g) {
        if (visible) {
            g.drawImage(image, x, y, 36);
        }
    }

    public final boolean collisionWithSprite(int x, int y, int w, int h) {
        // Both boxes treat y as the bottom edge, so y - h is the top; every comparison is strict,
        // so boxes that only touch do not count.
        return x < this.x + image.getWidth()
            && x + w > this.x
            && y - h < this.y
            && y > this.y - image.getHeight();
    }
}
