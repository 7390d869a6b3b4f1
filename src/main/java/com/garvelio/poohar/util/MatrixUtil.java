/*
 * Reads single entries out of a Matrix's nine values. Each call copies the values into a new array
 * and returns only the x scale or one translation part.
 */
package com.garvelio.poohar.util;

import android.graphics.Matrix;

public class MatrixUtil {

	static public float getScale(Matrix matrix) {
		float array[] = new float[9];
		matrix.getValues(array);
		// Only the x scale is returned; the y scale is not checked.
		return array[Matrix.MSCALE_X];
	}

	static public float getTransX(Matrix matrix) {
		float array[] = new float[9];
		matrix.getValues(array);
		return array[Matrix.MTRANS_X];
	}

	static public float getTransY(Matrix matrix) {
		float array[] = new float[9];
		matrix.getValues(array);
		return array[Matrix.MTRANS_Y];
	}
}
