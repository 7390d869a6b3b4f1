package com.garvelio.poohar.ar3d;

import java.util.ArrayList;
import java.util.HashMap;

/* *****************************************************************************************
   *   Project:       POOHAR Final
   *   Description:
   *     1. Wave OBJ 파일을 매핑하기 위한 스키마 클래스
   *     2. 3D 모델 객체를 형성하기 위한 데이터 인 텍스처, 버텍스, 법선 벡터, 버텍스 좌표 등을 담당
   *******************************************************************************************/
public class ObjModel {
    /**
     * The arrays are flat, so vertices and normals hold three floats per entry and texCoords hold
     * two; face indices address entries, not single floats.
     */
    public float[] vertices;
    public float[] texCoords;
    public float[] normals;

    public HashMap<String, ObjMaterial> materials;
    public ArrayList<ObjFace> faces;
    /**
     * minmax holds the model bounds; its layout is set by the code that fills it.
     */
    public float[] minmax;
}
