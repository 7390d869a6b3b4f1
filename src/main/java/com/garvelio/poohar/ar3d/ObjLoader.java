/*
 * Parses the model file line by line, collecting positions, texture coordinates and normals into
 * flat float lists and recording each face as index arrays tagged with the current material name.
 * Material libraries named by mtllib lines are read as soon as they are met, filling the model's
 * name-to-material map and decoding texture bitmaps from the same folder. loadObject returns false
 * with errorCode set on failure, or without a code when cancel() has set the flag; on success it
 * fills objModel, including the bounding box that RenderModel turns into its longest axis length.
 */
package com.garvelio.poohar.ar3d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads a Wavefront .obj file (v, vt, vn, f, mtllib, usemtl) and the .mtl files it names from one
 * folder into an ObjModel. Error codes are those the dialogs map: 28 no .obj file, 29 the content
 * cannot be read as a model, 30 an I/O error.
 */
public class ObjLoader {
    /**
     * 0 until a load fails; stays 0 after a success or a cancel.
     */
    public int errorCode;
    /**
     * Null until a load succeeds.
     */
    public ObjModel objModel;

    private String dir;
    private String objName;
    private Context context;
    /**
     * Checked once per line read.
     */
    private boolean isCancel;

    public ObjLoader(String dir, String objName, Context context) {
        this.dir = dir;
        this.objName = objName;
        this.context = context;
    }

    public boolean loadObject() {
        // Checked before opening, so a missing file gives 28 rather than the I/O code 30.
        if (TextUtils.isEmpty(objName) || !new File(dir, objName).isFile()) {
            errorCode = 28;
            return false;
        }
        // Flat lists: three floats per position and normal, two per texture coordinate, so entry
        // counts are the sizes divided by 3 or 2.
        ArrayList<Float> vertices = new ArrayList<Float>();
        ArrayList<Float> texCoords = new ArrayList<Float>();
        ArrayList<Float> normals = new ArrayList<Float>();
        ObjModel model = new ObjModel();
        model.materials = new HashMap<String, ObjMaterial>();
        model.faces = new ArrayList<ObjFace>();
        // Null until the first usemtl; faces before it carry null, which RenderModel replaces with
        // a default ObjMaterial.
        String material = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(new File(dir, objName)));
            String line;
            while ((line = reader.readLine()) != null) {
                // Returns without an error code; the finally block still closes the reader.
                if (isCancel) {
                    return false;
                }
                // A blank line splits to [""] and a comment line starts with "#", so neither
                // matches a keyword and both are skipped.
                String[] t = line.trim().split("\\s+");
                if (t[0].equals("v")) {
                    for (int i = 1; i <= 3; i++) vertices.add(Float.parseFloat(t[i]));
                } else if (t[0].equals("vt")) {
                    // Example: "vt 0.25 0.75" stores (0.25, 0.25); a line with only u stores v as
                    // 1.
                    texCoords.add(Float.parseFloat(t[1]));
                    // OBJ counts v from the bottom, Android bitmaps from the top
                    texCoords.add(t.length > 2 ? 1f - Float.parseFloat(t[2]) : 1f);
                } else if (t[0].equals("vn")) {
                    for (int i = 1; i <= 3; i++) normals.add(Float.parseFloat(t[i]));
                } else if (t[0].equals("f")) {
                    // Faces with fewer than three corners are kept; RenderModel gives them no
                    // triangles.
                    int n = t.length - 1;
                    int[] v = new int[n], vt = new int[n], vn = new int[n];
                    for (int i = 0; i < n; i++) {
                        // Corner forms: "3", "3/1", "3/1/2" and "3//2"; an absent or empty part is
                        // stored as -1.
                        String[] idx = t[i + 1].split("/");
                        // Resolved against the entries read so far, so a reference to a later
                        // vertex throws and the load ends with 29.
                        v[i] = index(idx[0], vertices.size() / 3);
                        vt[i] = idx.length > 1 && idx[1].length() > 0 ? index(idx[1], texCoords.size() / 2) : -1;
                        vn[i] = idx.length > 2 && idx[2].length() > 0 ? index(idx[2], normals.size() / 3) : -1;
                    }
                    model.faces.add(new ObjFace(v, vt, vn, material));
                } else if (t[0].equals("usemtl") && t.length > 1) {
                    material = t[1];
                } else if (t[0].equals("mtllib")) {
                    // Read at once, so usemtl names refer to materials already in the map; a
                    // repeated newmtl name replaces the earlier entry.
                    for (int i = 1; i < t.length; i++) loadMaterials(t[i], model.materials);
                }
            }
        } catch (IOException e) {
            // Also covers errors raised while reading a material library.
            e.printStackTrace();
            errorCode = 30;
            return false;
        } catch (RuntimeException e) {
            // a number or an index that cannot be read
            e.printStackTrace();
            // Also catches lines with too few numbers, such as "v 1 2", which index past the split
            // tokens.
            errorCode = 29;
            return false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // A file that parses but has no f lines cannot be drawn.
        if (model.faces.isEmpty()) {
            errorCode = 29;
            return false;
        }
        model.vertices = toArray(vertices);
        model.texCoords = toArray(texCoords);
        model.normals = toArray(normals);
        // minX, maxX, minY, maxY, minZ, maxZ
        model.minmax = new float[]{Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
        // i % 3 picks the axis; e.g. positions (1,5,-2) and (3,0,4) give minmax [1,3, 0,5, -2,4].
        for (int i = 0; i < model.vertices.length; i++) {
            int axis = i % 3;
            model.minmax[axis * 2] = Math.min(model.minmax[axis * 2], model.vertices[i]);
            model.minmax[axis * 2 + 1] = Math.max(model.minmax[axis * 2 + 1], model.vertices[i]);
        }
        objModel = model;
        return true;
    }

    public void cancel() {
        isCancel = true;
    }

    /** 1-based, or negative counted back from the entries read so far; returns 0-based */
    private int index(String s, int count) {
        int i = Integer.parseInt(s);
        int index = i < 0 ? count + i : i - 1;
        if (index < 0 || index >= count) {
            throw new IndexOutOfBoundsException(s);
        }
        return index;
    }

    private void loadMaterials(String mtlName, HashMap<String, ObjMaterial> materials) throws IOException {
        File mtlFile = new File(dir, mtlName);
        // A missing library is skipped; faces then name materials absent from the map.
        if (!mtlFile.isFile()) {
            return;
        }
        BufferedReader reader = new BufferedReader(new FileReader(mtlFile));
        try {
            ObjMaterial m = null;
            String line;
            while ((line = reader.readLine()) != null) {
                String[] t = line.trim().split("\\s+");
                // A newmtl without a name keeps whatever name the ObjMaterial constructor sets.
                if (t[0].equals("newmtl")) {
                    m = new ObjMaterial();
                    m.name = t.length > 1 ? t[1] : m.name;
                    materials.put(m.name, m);
                } else if (m == null) {
                    continue;
                } else if (t[0].equals("Ka")) {
                    m.ambient = color(t);
                } else if (t[0].equals("Kd")) {
                    m.diffuse = color(t);
                } else if (t[0].equals("Ks")) {
                    m.specular = color(t);
                } else if (t[0].equals("Ns")) {
                    m.shininess = Float.parseFloat(t[1]);
                } else if (t[0].equals("d")) {
                    // "d -halo 0.5" sets isHalo and alpha 0.5; "d 0.8" sets only alpha, since the
                    // last token is the value in both forms.
                    m.isHalo = t[1].equals("-halo");
                    m.alpha = Float.parseFloat(t[t.length - 1]);
                } else if (t[0].equals("Tr")) {
                    // Tr is transparency, so "Tr 0.2" gives alpha 0.8.
                    m.alpha = 1f - Float.parseFloat(t[1]);
                } else if (t[0].equals("illum")) {
                    m.illum = Integer.parseInt(t[1]);
                } else if (t[0].equals("map_Kd")) {
                    // The last token is taken so that options before the file name are skipped;
                    // decodeFile gives null when the file cannot be decoded.
                    m.texture = bitmap(t[t.length - 1]);
                } else if (t[0].equals("map_Bump") || t[0].equals("map_bump") || t[0].equals("bump")) {
                    m.bump = bitmap(t[t.length - 1]);
                }
            }
        } finally {
            reader.close();
        }
    }

    private static float[] color(String[] t) {
        // A colour with fewer than three numbers throws, which loadObject reports as 29.
        return new float[]{Float.parseFloat(t[1]), Float.parseFloat(t[2]), Float.parseFloat(t[3])};
    }

    private Bitmap bitmap(String name) {
        return BitmapFactory.decodeFile(new File(dir, name).getPath());
    }

    private static float[] toArray(ArrayList<Float> list) {
        float[] a = new float[list.size()];
        for (int i = 0; i < a.length; i++) a[i] = list.get(i);
        return a;
    }
}
