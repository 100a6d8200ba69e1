// Stand-in for play-services-vision's FaceDetector, whose detection runs in Google Play services on
// the device (not here). It finds no face itself: it reports the faces listed in a ".txt" file
// beside the camera's picture (the system property "camera.picture"; selfie.jpg -> selfie.txt), one
// "left top width height" a line in the picture's pixels, leaving out those narrower than the
// minimum face size (a share of the frame's width).
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public final class FaceDetector extends Detector<Face> {

	private final float minFaceSize;

	private FaceDetector(float minFaceSize) {
		this.minFaceSize = minFaceSize;
	}

	public SparseArray<Face> detect(Frame frame) {
		SparseArray<Face> faces = new SparseArray<>();
		String picture = System.getProperty("camera.picture");
		List<String> lines;
		try {
			lines = Files.readAllLines(Paths.get(picture.replaceFirst("\\.[^./]*$", "") + ".txt"));
		} catch (IOException e) {
			return faces;
		}
		for (int id = 0; id < lines.size(); id++) {
			String[] box = lines.get(id).trim().split("\\s+");
			float width = Float.parseFloat(box[2]);
			if (width >= minFaceSize * frame.getMetadata().getWidth())
				faces.append(id, new Face(id, new PointF(Float.parseFloat(box[0]), Float.parseFloat(box[1])), width,
						Float.parseFloat(box[3]), 0, 0, 0, new Landmark[0], new Contour[0], Face.UNCOMPUTED_PROBABILITY,
						Face.UNCOMPUTED_PROBABILITY, Face.UNCOMPUTED_PROBABILITY, Face.UNCOMPUTED_PROBABILITY));
		}
		return faces;
	}

	public static class Builder {

		private float minFaceSize;

		public Builder(Context context) {
		}

		/**
		 * Ignored: faces always come back with uncomputed probabilities and no landmarks, whatever
		 * classification or mode is asked.
		 */
		public Builder setClassificationType(int type) {
			return this;
		}

		public Builder setMode(int mode) {
			return this;
		}

		public Builder setMinFaceSize(float size) {
			minFaceSize = size;
			return this;
		}

		public FaceDetector build() {
			return new FaceDetector(minFaceSize);
		}
	}
}
