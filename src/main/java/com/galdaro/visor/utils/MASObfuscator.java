package com.galdaro.visor.utils;

/**
 * Stands where the decoder of the hidden MAS keys would be. The keys stay hidden: this class
 * holds no working decoder, and illuminate decodes nothing. It answers 0 for every key, so the
 * trackers are built with site id 0.
 */
public class MASObfuscator {

    public static int illuminate(String hidden) {
        return 0;
    }
}
