package com.garvelio.poohar.stanlly;

import com.garvelio.poohar.util.JSONLoader;

/**
 * Loads the Stanlly key JSON from get_stanlly_key_url; a plain GET like JSONLoader.
 */
public class StanllyJsonLoader extends JSONLoader {
}
