/*
 * File helpers for capture data. gzipDataFile packs a file into a sibling ".gz" file and then
 * deletes the source. yuvFileToJpeg reads one raw 4:2:0 frame whose size is taken from the file
 * name, encodes it as a JPEG at quality 100 through YuvImage, and writes it to a sibling path
 * ending ".gz". YV12toNV21 is only used when the build's picture format is "YV12".
 */
package com.drarilio.adas;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.drarilio.BuildConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class AdasZip {
	/**
	 * Copies the Y plane, then interleaves the two quarter-size chroma planes byte by byte.
	 * Example for 4x2: frameSize 8, planes start at 8 and 10, and output bytes 8..11 become in[8],
	 * in[10], in[9], in[11].
	 */
	private static void YV12toNV21(byte[] input, byte[] output, int width,
			int height) {
		int frameSize = width * height;
		int qFrameSize = frameSize / 4;
		int tempFrameSize = frameSize * 5 / 4;

		System.arraycopy(input, 0, output, 0, frameSize); // Y
		for (int i = 0; i < qFrameSize; i++) {
			output[frameSize + i * 2] = input[frameSize + i]; // Cb (U)
			output[frameSize + i * 2 + 1] = input[tempFrameSize + i]; // Cr (V)
		}
	}

	/**
	 * Copies in 512-byte chunks; closing out writes the gzip trailer, and the source is deleted
	 * only after both closes succeed.
	 */
	public static void gzipDataFile(File file) throws IOException {
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(
				file));
		String outputpath = file.getAbsolutePath() + ".gz";
		BufferedOutputStream out = new BufferedOutputStream(
				new GZIPOutputStream(new FileOutputStream(outputpath)));
		byte[] data = new byte[512];
		int count;
		while ((count = in.read(data, 0, 512)) != -1) {
			out.write(data, 0, count);
		}
		in.close();
		out.close();
		file.delete();
	}

	public static void yuvFileToJpeg(File file) throws IOException {
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(
				file));
		String outputpath = file.getAbsolutePath() + ".gz";
		String oss_image_name = file.getName();

		// Fields 4 and 5 of the "_"-split name are the width and height, e.g. "a_b_c_d_640_480"
		// gives 640x480; the name needs at least six fields.
		String[] image_name_split = oss_image_name.split("_");
		int width = Integer.parseInt(image_name_split[4]);
		int height = Integer.parseInt(image_name_split[5]);
		BufferedOutputStream out = new BufferedOutputStream(
				new FileOutputStream(outputpath));
		// Size of one 4:2:0 frame: 640x480 gives 460800 bytes.
		byte[] dataNV21 = new byte[width * height * 3 / 2];

		byte[] data = new byte[width * height * 3 / 2];
		int count;

		// One read only; an empty source returns -1, so the else branch keeps the source and
		// leaves the empty output file already created.
		if ((count = in.read(data, 0, width * height * 3 / 2)) != -1) {
			AdasUtils.d("yuvFileToJpeg", "yuv2jpeg");
			YuvImage image = null;
			// ADAS_VERSION_PIC is "NV21" in this build, so only the NV21 branch runs.
			if (BuildConfig.ADAS_VERSION_PIC.equals("YV12")) {
				YV12toNV21(data, dataNV21, width, height);
				image = new YuvImage(dataNV21, ImageFormat.NV21, width, height,
						null);
			} else if (BuildConfig.ADAS_VERSION_PIC.equals("NV21")) {
				image = new YuvImage(data, ImageFormat.NV21, width, height,
						null);
			}

			ByteArrayOutputStream outputSteam = new ByteArrayOutputStream();
			image.compressToJpeg(new Rect(0, 0, image.getWidth(),
					image.getHeight()), 100, outputSteam);
			byte[] jpegData = outputSteam.toByteArray();
			out.write(jpegData);
			out.flush();
			outputSteam.close();
			AdasUtils.d("yuvFileToJpeg", "ok");
			in.close();
			out.close();
			file.delete();
		} else {
			in.close();
			out.close();
		}
	}
}
