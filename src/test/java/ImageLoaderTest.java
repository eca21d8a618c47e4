/*
 * Loads images from the game's archives and checks their sizes. It then builds an archive of three
 * generated PNGs in the test classes' folder and loads the last two from it.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** ImageLoader finds each image of an archive by the lengths before it, the archive read from a folder. */
public class ImageLoaderTest {

    @BeforeClass
    public static void startEmulator() {
        Emulator.start();
    }

    private static void assertSize(int w, int h, Image image) {
        assertEquals(w, image.getWidth());
        assertEquals(h, image.getHeight());
    }

    private static byte[] png(int w, int h) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // Seeded noise keeps each PNG's size the same on every run and leaves it too noisy to
        // compress, so the 110 by 110 image comes out above 32768 bytes.
        Random noise = new Random(13);
        for (int i = 0; i < w * h; i++) {
            image.setRGB(i % w, i / w, noise.nextInt());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    @Test
    public void imagesComeFromTheirOffsets() throws Exception {
        ImageLoader loader = new ImageLoader();
        assertSize(140, 60, loader.loadImage("/res/caidan.c", 28, 1));
        Image[] items = new Image[12];
        loader.loadImages(items, "/res/caidan.c", 70, 12);
        for (Image item : items) {
            assertSize(60, 15, item);
        }
        assertEquals(82, loader.imageLengths.length);
        Image[] npc = new Image[34];
        loader.loadImages(npc, "/res/npc.c", 24, 34);
        assertSize(24, 18, npc[0]);
        assertSize(20, 20, npc[7]);
        assertSize(14, 14, npc[11]);

        // An image larger than a stream's buffer, and of 32768 bytes or more, is skipped; one
        // larger than the buffer is read whole.
        byte[][] images = {png(110, 110), png(60, 60), png(7, 3)};
        ByteArrayOutputStream archive = new ByteArrayOutputStream();
        // Archive layout: a count byte, then each image's length as two bytes, low byte first,
        // then each image's bytes followed by a zero byte.
        archive.write(images.length);
        for (byte[] image : images) {
            archive.write(image.length & 0xff);
            // write keeps only the low 8 bits, so this is the high byte of a length below 65536.
            archive.write(image.length >> 8);
        }
        for (byte[] image : images) {
            archive.write(image);
            archive.write(0);
        }
        // The folder the test classes load from, so that the archive is found as the resource
        // /large.c.
        File folder = new File(ImageLoaderTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Files.write(new File(folder, "large.c").toPath(), archive.toByteArray());
        Image[] large = new Image[2];
        // The expected sizes show the 110-pixel image skipped and the other two read.
        loader.loadImages(large, "/large.c", 1, 2);
        assertSize(60, 60, large[0]);
        assertSize(7, 3, large[1]);
    }
}
