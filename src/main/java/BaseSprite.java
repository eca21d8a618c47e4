import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BaseSprite {

    public Image  image;
    public int    posX = 0;
    public int    posY = 0;
    public boolean visible = true;

    public BaseSprite(Image img, int x, int y) {
        image = img;
    }

    public final int getWidth() {
        return image.getWidth();
    }

    public final int getHeight() {
        return image.getHeight();
    }

    public final void move(int dx, int dy) {
        posX += dx;
        posY += dy;
    }

    /**
     * Anchor 36 is BOTTOM|LEFT, so posY is the bottom edge and the image extends upward from it.
     */
    public final void paint(Graphics g) {
        if (visible) {
            g.drawImage(image, posX, posY, 36);
        }
    }

    /**
     * The other box is given by its left x and bottom y, matching paint. Strict comparisons mean
     * boxes that only touch edges do not collide.
     */
    public final boolean collidesWith(int x, int y, int w, int h) {
        return x < posX + image.getWidth()
            && x + w > posX
            && y - h < posY
            && y > posY - image.getHeight();
    }
}
