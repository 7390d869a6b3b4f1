package com.garvelio.poohar.ar3d;

import android.graphics.Bitmap;

/* *****************************************************************************************
   *   Project:       POOHAR Final
   *   Description:
   *     1. Wave MTL 파일을 매핑하기 위한 스키마 클래스
   *     2. 3D 모델 객체의 텍스처를 담당
   *     3. 하나의 ObjModel에 다수의 ObjMaterial 객체 사용 가능
   *******************************************************************************************/
public class ObjMaterial {
    public String name = "default"; // material 고유의 이름입니다
    public float alpha = 1.0f;
    public float shininess = 10;
    public int illum;
    public boolean isHalo = false;

    /**
     * The default colours are RGB triples without alpha; transparency is held separately in alpha,
     * where 1.0 means opaque.
     */
    public float[] ambient = {0.2f, 0.2f, 0.2f};
    public float[] diffuse = {0.6f, 0.6f, 0.6f};
    public float[] specular = {1f, 1f, 1f};

    /**
     * A null texture or bump means that map is not used for this material.
     */
    public Bitmap texture = null;   // 텍스처
    public Bitmap bump = null;      // 범프 맵
}
