/*
 * Draws 16-pixel tiles from map, where a value v draws tiles[v - 1]. paintAll draws 11 columns of
 * layerRows rows at offsetY. paintNonEmpty draws the top 4 rows and skips zero cells. paintVisible
 * draws the scrolled window: scroll moves scrollX left and wraps it at wrapWidth, and updateBounds
 * must run after scrolling so firstCol and lastCol match scrollX.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tile map renderer. Draws 16x16 tiles
 * from a 2-D integer map. Supports scrolling via an X offset.
 */
public final class TileMap {

    public int visibleRows;
    public int[][] map;
    public int scrollX;
    public int offsetY;
    public int wrapWidth;
    public int firstCol;
    public int lastCol;
    public int layerRows;

    public Image[] tiles;

    public TileMap(Image[] tileSet) {
        tiles = tileSet;
    }

    public final void updateBounds() {
        // Example: scrollX 0 gives lastCol 12 and firstCol 0. With scrollX -32, lastCol is 1 + 208
        // / 16 = 14 and firstCol is 2, so columns 2 to 13 are drawn starting at screen x 0.
        lastCol = 1 + (176 - scrollX) / 16;
        firstCol = lastCol - 12;
    }

    public final void scroll(int dx) {
        scrollX -= dx;
        // Once the map has scrolled by wrapWidth or more, it restarts from 0.
        if (scrollX <= -wrapWidth) {
            scrollX = 0;
        }
    }

    public final void paintAll(Graphics g) {
        for (int col = 0; col < 11; col++) {
            for (int row = 0; row < layerRows; row++) {
                try {
                    // A map value of 0 gives index -1, and its exception lands in the catch below,
                    // which paints the cell black.
                    g.drawImage(tiles[map[row][col] - 1],
                        col * 16, offsetY + row * 16, 20);
                } catch (Exception e) {
                    g.setColor(0, 0, 0);
                    g.fillRect(col * 16, offsetY + row * 16, 16, 16);
                    System.out.println(
                        new StringBuffer("draw::")
                            .append(row).append("   ")
                            .append(col).append(":::").toString());
                }
            }
        }
    }

    public final void paintNonEmpty(Graphics g) {
        for (int col = 0; col < 11; col++) {
            for (int row = 0; row < 4; row++) {
                try {
                    // Zero cells are skipped here, so the background shows through; these rows
                    // start at y 0 and ignore offsetY.
                    if (map[row][col] > 0) {
                        g.drawImage(tiles[map[row][col] - 1],
                            col * 16, row * 16, 20);
                    }
                } catch (Exception e) {
                    g.setColor(0, 0, 0);
                    g.fillRect(col * 16, row * 16, 16, 16);
                    System.out.println(
                        new StringBuffer("draw::")
                            .append(row).append("   ")
                            .append(col).append(":::").toString());
                }
            }
        }
    }

    public final void paintVisible(Graphics g) {
        for (int row = 0; row < visibleRows; row++) {
            for (int col = firstCol; col < lastCol; col++) {
                try {
                    g.drawImage(tiles[map[row][col] - 1],
                        scrollX + col * 16, offsetY + row * 16, 20);
                } catch (Exception e) {
                    // In the scrolled view, a failed cell is filled magenta and nothing is logged.
                    g.setColor(255, 0, 255);
                    g.fillRect(scrollX + col * 16, offsetY + row * 16, 16, 16);
                }
            }
        }
    }
}
