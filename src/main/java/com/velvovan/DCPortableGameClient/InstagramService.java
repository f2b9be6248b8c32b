package com.velvovan.DCPortableGameClient;

/**
 * Instagram sharing. The game activity hands it every activity result; no share waits for one.
 */
public class InstagramService {
    public static void onActivityResult() {
    }
}
