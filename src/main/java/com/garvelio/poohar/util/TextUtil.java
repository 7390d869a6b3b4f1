/*
 * Appends one ideographic space, U+3000, to the given title.
 */
package com.garvelio.poohar.util;

public class TextUtil {

  public static String encode(String tilte) {

    return tilte + "\u3000";
  }
}
