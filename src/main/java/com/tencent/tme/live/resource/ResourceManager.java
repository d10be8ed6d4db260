package com.tencent.tme.live.resource;

import com.tencent.tme.live.emoji.PathUtil;

/**
 * The game's local images (under its resource path) that the screens draw: whether they are there.
 */
public class ResourceManager {
    public static ResourceManager instance;
    public boolean localImagesReady;

    public void init() {
        localImagesReady = PathUtil.hasImageCache();
    }

    public void release() {
        localImagesReady = false;
    }
}
