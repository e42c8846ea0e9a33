/*
 * Part of the backend stand-in: the pictures its seed names (banners, avatars, products) are
 * plain placeholders, one solid colour each, made from the file's name; the update APK is a
 * placeholder file too.
 */
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

class Placeholder {
	static byte[] png(String name) throws IOException {
		if (name.endsWith(".apk")) {
			return ("nail update " + name).getBytes(StandardCharsets.UTF_8);
		}
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int colour = 0x404040 | (name.hashCode() & 0xbfbfbf);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				image.setRGB(x, y, colour);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
