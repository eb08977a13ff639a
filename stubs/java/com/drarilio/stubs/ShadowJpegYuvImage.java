/*
 * Converts the rect as NV21 whatever the image's format or strides, then encodes with ImageIO. The
 * platform also takes YUY2 and rejects a quality outside 0 to 100.
 */
package com.drarilio.stubs;

import android.graphics.Rect;
import android.graphics.YuvImage;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * STAND-IN, part of the host (Robolectric): a device compresses a YuvImage to JPEG natively, which
 * the host leaves undone. This shadow does it for NV21 data with the JVM's ImageIO. Registered with
 * shadows= in robolectric.properties.
 */
@Implements(YuvImage.class)
public class ShadowJpegYuvImage {

	@RealObject
	private YuvImage real;

	@Implementation
	protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
		byte[] yuv = real.getYuvData();
		int w = real.getWidth();
		int h = real.getHeight();
		BufferedImage img = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_INT_RGB);
		for (int y = rect.top; y < rect.bottom; y++) {
			for (int x = rect.left; x < rect.right; x++) {
				int lum = yuv[y * w + x] & 0xff;
				int vu = w * h + (y / 2) * w + (x / 2) * 2;
				int v = (yuv[vu] & 0xff) - 128;
				int u = (yuv[vu + 1] & 0xff) - 128;
				img.setRGB(x - rect.left, y - rect.top, (clamp(lum + 1.402 * v) << 16)
						| (clamp(lum - 0.344 * u - 0.714 * v) << 8) | clamp(lum + 1.772 * u));
			}
		}
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(quality / 100f);
		try (ImageOutputStream out = ImageIO.createImageOutputStream(stream)) {
			writer.setOutput(out);
			writer.write(null, new IIOImage(img, null, null), param);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			writer.dispose();
		}
	}

	private static int clamp(double value) {
		return (int) Math.max(0, Math.min(255, value));
	}
}
