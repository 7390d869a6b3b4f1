// Stand-in for Vuforia's PIXEL_FORMAT: camera frame formats.
package com.vuforia;

public class PIXEL_FORMAT {
    public static final int RGB565 = 1;
}
