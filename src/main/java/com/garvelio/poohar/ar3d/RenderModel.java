/*
 * Takes a parsed ObjModel and, in execute, first counts the output vertices so the arrays are
 * sized once, then fills them face by face. A polygon of n corners becomes n - 2 triangles fanning
 * out from its first corner, three output vertices each, and each vertex also gets the material's
 * diffuse RGB and alpha in a colours array kept for later. execute stores the geometry in direct
 * native-order FloatBuffers and the longest side of the model's bounding box. loadTexturesJni,
 * called afterwards on the GL thread by Static3DRenderer, sends texture pixels and those colours.
 */
package com.garvelio.poohar.ar3d;

import android.graphics.Bitmap;

import com.lorberen.ar.jni.ScanJni;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Turns an ObjModel into the flat triangle buffers the native 3D renderer takes
 * (ScanJni.initStatic3DParams): polygons are split into fans, each corner gets its position,
 * normal (the face normal when the file has none) and texture coordinate (0,0 when none).
 * Error code 29 (the 3D content cannot be loaded) when the model has nothing to draw.
 */
public class RenderModel {
    public int errorCode;
    /**
     * Largest extent on any axis; e.g. x from -1 to 1, y from 0 to 3 and z from 0 to 0.5 give 3.
     */
    public float mLongestAxisLength;
    public FloatBuffer mVerticesBuffer;
    public FloatBuffer mNormalsBuffer;
    public FloatBuffer mTexCoordsBuffer;

    private ObjModel objModel;
    /** RGBA of each corner's material, for the native colour buffer */
    private float[] colors;
    /**
     * Checked once per face.
     */
    private boolean isCancel;

    public RenderModel(ObjModel objModel) {
        this.objModel = objModel;
    }

    public boolean execute() {
        if (objModel == null || objModel.faces == null) {
            errorCode = 29;
            return false;
        }
        int count = 0;
        for (ObjFace face : objModel.faces) {
            // A pentagon has 5 corners, so 3 triangles and 9 output vertices; faces with fewer
            // than 3 corners add 0.
            count += Math.max(0, face.vertexIndices.length - 2) * 3;
        }
        if (count == 0) {
            errorCode = 29;
            return false;
        }
        float[] v = new float[count * 3], n = new float[count * 3], t = new float[count * 2];
        colors = new float[count * 4];
        int k = 0;
        for (ObjFace face : objModel.faces) {
            if (isCancel) {
                // A cancelled run leaves errorCode and the buffers unset.
                return false;
            }
            // A material name not in the map, for example when its library was missing, falls back
            // to a new default ObjMaterial.
            ObjMaterial m = face.material == null ? null : objModel.materials.get(face.material);
            if (m == null) {
                m = new ObjMaterial();
            }
            // Fan: a quad with corners 0,1,2,3 gives triangles (0,1,2) and (0,2,3).
            for (int i = 1; i + 1 < face.vertexIndices.length; i++) {
                int[] corners = {0, i, i + 1};
                // Worked out per triangle, so each triangle of a bent polygon gets its own normal.
                float[] faceNormal = normal(face.vertexIndices[0], face.vertexIndices[i], face.vertexIndices[i + 1]);
                for (int c : corners) {
                    System.arraycopy(objModel.vertices, face.vertexIndices[c] * 3, v, k * 3, 3);
                    // ObjLoader stores -1 for a corner with no normal or texture index.
                    if (face.normalIndices[c] >= 0) {
                        System.arraycopy(objModel.normals, face.normalIndices[c] * 3, n, k * 3, 3);
                    } else {
                        System.arraycopy(faceNormal, 0, n, k * 3, 3);
                    }
                    if (face.texCoordIndices[c] >= 0) {
                        System.arraycopy(objModel.texCoords, face.texCoordIndices[c] * 2, t, k * 2, 2);
                    }
                    // Only RGB comes from diffuse; the fourth slot takes alpha.
                    System.arraycopy(m.diffuse, 0, colors, k * 4, 3);
                    colors[k * 4 + 3] = m.alpha;
                    k++;
                }
            }
        }
        float[] mm = objModel.minmax;
        mLongestAxisLength = Math.max(mm[1] - mm[0], Math.max(mm[3] - mm[2], mm[5] - mm[4]));
        mVerticesBuffer = toBuffer(v);
        mNormalsBuffer = toBuffer(n);
        mTexCoordsBuffer = toBuffer(t);
        return true;
    }

    public void cancel() {
        isCancel = true;
    }

    /**
     * Runs on the GL thread: hands the first material texture (and bump map) as ARGB floats 0..1,
     * with the corners' colours, to the native renderer.
     */
    public void loadTexturesJni() {
        Bitmap texture = null;
        Bitmap bump = null;
        // Map iteration order is the HashMap's, not the file's, so "first" means the first met in
        // that order.
        for (ObjMaterial m : objModel.materials.values()) {
            if (texture == null) texture = m.texture;
            if (bump == null) bump = m.bump;
        }
        int width = texture == null ? 0 : texture.getWidth();
        int height = texture == null ? 0 : texture.getHeight();
        // The size argument, width * height * 4, equals the length of argb(texture); without a
        // texture both sizes are 0 and the arrays are empty.
        ScanJni.loadStatic3D(height, width, width * height * 4, argb(texture), argb(bump), colors, 0, 0, 1f);
    }

    /**
     * Cross product of the edges from a to b and from a to c, normalised; e.g. a=(0,0,0),
     * b=(1,0,0), c=(0,1,0) gives (0,0,1). A degenerate triangle also gets (0,0,1).
     */
    private float[] normal(int a, int b, int c) {
        float[] p = objModel.vertices;
        float ux = p[b * 3] - p[a * 3], uy = p[b * 3 + 1] - p[a * 3 + 1], uz = p[b * 3 + 2] - p[a * 3 + 2];
        float wx = p[c * 3] - p[a * 3], wy = p[c * 3 + 1] - p[a * 3 + 1], wz = p[c * 3 + 2] - p[a * 3 + 2];
        float x = uy * wz - uz * wy, y = uz * wx - ux * wz, z = ux * wy - uy * wx;
        float len = (float) Math.sqrt(x * x + y * y + z * z);
        return len == 0 ? new float[]{0, 0, 1} : new float[]{x / len, y / len, z / len};
    }

    private static float[] argb(Bitmap bitmap) {
        if (bitmap == null) {
            return new float[0];
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        float[] result = new float[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            for (int j = 0; j < 4; j++) {
                // Shifts 24, 16, 8, 0 pick A, R, G, B; e.g. 0xFF804000 gives 1, 0.502, 0.251, 0.
                result[i * 4 + j] = ((pixels[i] >>> (24 - j * 8)) & 0xff) / 255f;
            }
        }
        return result;
    }

    private static FloatBuffer toBuffer(float[] a) {
        // Direct, native-order memory with four bytes per float so native code can read it;
        // position 0 makes reading start at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(a.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(a).position(0);
        return buffer;
    }
}
