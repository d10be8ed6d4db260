/*
 * Keeps one linked GL program and one vertex buffer for a full-screen quad. The constructor
 * compiles and links both shaders, draw binds the texture and feeds the interleaved vertex data on
 * each call, and deleteProgram frees the program. Drawing samples through the transform passed to
 * draw, so the frame is cropped and oriented as that matrix says.
 */
package com.fenvitix.video;

import android.opengl.GLES30;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws an external OES texture over the whole viewport with the SurfaceTexture's transform.
 * Create, draw and delete on the thread that holds the GL context.
 */
class Square {
    /**
     * GLES30 has no constant for the external texture target, so its value is given here.
     */
    private static final int GL_TEXTURE_EXTERNAL_OES = 36197;
    /**
     * The texture matrix multiplies each texture coordinate, so flips and crops in the matrix
     * passed to draw take effect.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
            + "}\n";
    /**
     * External textures need the OES extension directive and the samplerExternalOES type; a plain
     * sampler2D cannot read them.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTexCoord);\n"
            + "}\n";
    // x, y, s, t of a triangle strip covering the viewport
    private static final float[] VERTICES = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f,
    };

    private final FloatBuffer mVertices;
    private int mProgram;

    Square() {
        // A direct buffer in native byte order, as glVertexAttribPointer with a client-side buffer
        // requires: 16 floats at 4 bytes each make 64 bytes.
        mVertices = ByteBuffer.allocateDirect(VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mVertices.put(VERTICES).position(0);
        // GL objects are created right away, so a GL context must be current on this thread.
        mProgram = GLES30.glCreateProgram();
        GLES30.glAttachShader(mProgram, compile(GLES30.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES30.glAttachShader(mProgram, compile(GLES30.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES30.glLinkProgram(mProgram);
    }

    private static int compile(int type, String source) {
        int shader = GLES30.glCreateShader(type);
        GLES30.glShaderSource(shader, source);
        GLES30.glCompileShader(shader);
        return shader;
    }

    void draw(float[] texMatrix, int textureId) {
        GLES30.glUseProgram(mProgram);
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GL_TEXTURE_EXTERNAL_OES, textureId);
        // One column-major 4x4 matrix, not transposed, read from index 0 of texMatrix.
        GLES30.glUniformMatrix4fv(GLES30.glGetUniformLocation(mProgram, "uTexMatrix"), 1, false, texMatrix, 0);
        int position = GLES30.glGetAttribLocation(mProgram, "aPosition");
        int texCoord = GLES30.glGetAttribLocation(mProgram, "aTexCoord");
        mVertices.position(0);
        // A stride of 16 bytes is one vertex of four floats, and buffer position 0 points at x,y.
        GLES30.glVertexAttribPointer(position, 2, GLES30.GL_FLOAT, false, 16, mVertices);
        GLES30.glEnableVertexAttribArray(position);
        // Moving the buffer to float 2 makes the same data start at s,t, so both attributes share
        // one buffer.
        mVertices.position(2);
        GLES30.glVertexAttribPointer(texCoord, 2, GLES30.GL_FLOAT, false, 16, mVertices);
        GLES30.glEnableVertexAttribArray(texCoord);
        // Four vertices drawn as a strip form two triangles that cover the viewport.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4);
        // Disabling the attributes and unbinding the texture and program keeps later drawing from
        // inheriting them.
        GLES30.glDisableVertexAttribArray(position);
        GLES30.glDisableVertexAttribArray(texCoord);
        GLES30.glBindTexture(GL_TEXTURE_EXTERNAL_OES, 0);
        GLES30.glUseProgram(0);
    }

    void deleteProgram() {
        GLES30.glDeleteProgram(mProgram);
        // mProgram is reset to 0, and glDeleteProgram ignores 0, so a second call does nothing.
        mProgram = 0;
    }
}
