/*
 * Queries the GL maximum texture size once, when the class is first loaded, and publishes it as a
 * square TextureSize.
 */
package com.tencent.tme.live.util;

import android.opengl.GLES10;

import com.tencent.tme.live.imagemodel.TextureSize;

/**
 * OpenGL texture limits
 * 
 */
public final class GlTextureLimits {
    public static TextureSize limits;

    static {
        int[] textureMaxSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, textureMaxSize, 0);
        // Floors the size at 2048, so a query that leaves 0 in the array still gives 2048 by 2048.
        int maxTextureSize = Math.max(textureMaxSize[0], 2048);
        limits = new TextureSize(maxTextureSize, maxTextureSize);
    }
}
