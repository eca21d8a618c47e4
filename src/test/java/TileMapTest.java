/*
 * Builds TileMap layers by hand over 17 loaded tiles, sets the scroll and recomputes the visible
 * columns, then checks the column range, how scroll wraps at wrapWidth, and what each of the three
 * painters draws for an empty cell.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** TileMap's column range, its scroll wrap, and how each painter treats cells it cannot draw. */
public class TileMapTest {

    private static Image[] tiles = new Image[17];

    @BeforeClass
    public static void loadTiles() {
        Emulator.start();
        new ImageLoader().loadImages(tiles, "/res/maps.c", 0, 17);
    }

    private static TileMap layer(int scrollX) {
        TileMap layer = new TileMap(tiles);
        layer.scrollX = scrollX;
        // Recomputes firstCol and lastCol from the scrollX just set.
        layer.updateBounds();
        return layer;
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so results compare as plain RGB.
        return rgb[0] & 0xffffff;
    }

    @Test
    public void visibleColumnsFollowTheScroll() {
        assertEquals(0, layer(0).firstCol);
        assertEquals(12, layer(0).lastCol);
        // Columns are 16 pixels wide: a scroll of -32 shifts the range by two, and -95 carries the
        // last column to 17.
        assertEquals(2, layer(-32).firstCol);
        assertEquals(14, layer(-32).lastCol);
        assertEquals(17, layer(-95).lastCol);
    }

    @Test
    public void scrollWrapsAtThePatternWidth() {
        TileMap layer = layer(0);
        layer.wrapWidth = 96;
        for (int i = 0; i < 23; i++) {
            layer.scroll(4);
        }
        // 23 steps of 4 reach -92; the 24th would reach -96, a full wrapWidth, and lands on 0
        // instead.
        assertEquals(-92, layer.scrollX);
        layer.scroll(4);
        assertEquals(0, layer.scrollX);
    }

    @Test
    public void emptyCellsAreMagentaBlackOrLeftAlone() {
        int tile = pixel(tiles[0], 0, 0);
        TileMap layer = layer(0);
        // Cell value 1 paints tiles[0] in column 0, and 0 marks the empty cell in column 1,
        // sampled at its centre (24, 8).
        layer.map = new int[][] {{1, 0}};
        layer.visibleRows = 1;
        layer.layerRows = 1;
        for (int painter = 0; painter < 3; painter++) {
            Image screen = Image.createImage(176, 208);
            Graphics g = screen.getGraphics();
            if (painter == 0) {
                layer.paintVisible(g);
            } else if (painter == 1) {
                layer.paintAll(g);
            } else {
                layer.paintNonEmpty(g);
            }
            assertEquals(tile, pixel(screen, 8, 8));
            // paintVisible fills the empty cell magenta, paintAll fills it black, and
            // paintNonEmpty leaves the white a new mutable image starts with.
            assertEquals(new int[] {0xff00ff, 0x000000, 0xffffff}[painter], pixel(screen, 24, 8));
        }
        // paintAll fills the cell on the row its tiles are drawn on.
        layer.offsetY = 16;
        Image screen = Image.createImage(176, 208);
        layer.paintAll(screen.getGraphics());
        assertEquals(0x000000, pixel(screen, 24, 24));
        assertEquals(0xffffff, pixel(screen, 24, 8));
    }
}
