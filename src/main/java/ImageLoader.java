import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageLoader {

	private static InputStream res;
	private static byte[] gByte;
	public int[] imageLengths;

	public final void loadImages(Image[] img, String imageFile, int start, int count) {
		try {
			res = getClass().getResourceAsStream(imageFile);
			DataInputStream dis = new DataInputStream(res);
			// The file starts with a count byte, then 16-bit little-endian lengths, then each
			// image followed by one separator byte.
			int nImages = dis.readUnsignedByte();
			imageLengths = new int[nImages];
			// read image lengths (16-bit little endian)
			for (int i = 0; i < nImages; i++) {
				byte lower = dis.readByte();
				byte upper = dis.readByte();
				imageLengths[i] = ((lower & 0xff) | ((upper & 0xff) << 8));
			}

			// skip over images not needed, each followed by one separator byte
			for (int i = 0; i < start; i++) {
				dis.skipBytes(imageLengths[i]+1);
			}
			
			//  read and create required images;
			
			for (int i = 0; i < count; i++) {
				gByte = new byte[imageLengths[start+i]];
				dis.readFully(gByte);
				// Images fill img from index 0, whatever start is.
				img[i] = Image.createImage(gByte, 0, gByte.length);
				dis.readByte();
			}
			
		} catch (Exception e) { e.printStackTrace(); }
		try { res.close(); } catch (Exception e) {}
	}
	
	public final Image loadImage(String imageFile, int index, int count) {
		Image[] img = new Image[1];
		// Loads count images starting at index, and returns the first one.
		loadImages(img, imageFile, index, count);
		return img[0];
	}

}
