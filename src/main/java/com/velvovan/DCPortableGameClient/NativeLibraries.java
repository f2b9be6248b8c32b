package com.velvovan.DCPortableGameClient;

/**
 * The game's native libraries, in load order.
 */
public class NativeLibraries {
    public static final String[] LIBRARIES = {"cocos2dcpp"};
}
