package com.garvelio.poohar.ar3d;

/* *****************************************************************************************
   *   Project:       POOHAR Final
   *   Description:
   *     1. OBJ 파일의 "f" 태그 정보를 매핑하는 클래스
   *    (삼각형의 버텍스별 v는 각 버텍스의 위치, vn는 각 버텍스의 법선 벡터, vt는 각 버텍스의 텍스처 매핑 좌표를 의미)
   *     f v1/vt1/vn1 v2/vt2/vn2 v3/vt3/vn3  라는 포맷으로 구성되어 있음
   *******************************************************************************************/

public class ObjFace {
    /**
     * Each array holds one index per face vertex and keeps the same vertex order across all three
     * arrays, so position i refers to the same corner in each.
     */
    public int[] vertexIndices;
    public int[] texCoordIndices;
    public int[] normalIndices;
    /**
     * The material name is used as a key into ObjModel.materials.
     */
    public String material;

    public ObjFace(int[] vertexIndices, int[] texCoordIndices, int[] normalIndices, String material){
        this.vertexIndices = vertexIndices;
        this.texCoordIndices = texCoordIndices;
        this.normalIndices = normalIndices;
        this.material = material;
    }
}
