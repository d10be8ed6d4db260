/*
 * Builds an offscreen OpenGL ES 2.0 target through EGL10: a display, an RGBA8888 config that
 * supports pbuffers, a context, and a pbuffer surface of the size given at construction. The
 * expected order is construct, initEgl, then makeCurrent on the rendering thread, optionally
 * swapBuffers, and finally destroyEgl. initEgl throws a RuntimeException at the first failed step,
 * and makeCurrent and swapBuffers throw if EGL is not set up or has been destroyed.
 */
package com.lorriria.video.sdk.gl;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EglPbufferSurfaceHelper {
  private EGL10 mEgl;
  private EGLDisplay mEglDisplay;
  private EGLContext mEglContext;
  private EGLSurface mEglSurface;

  /**
   * The size is fixed at construction and is used only when the pbuffer surface is created.
   */
  private int mWidth;
  private int mHeight;

  public EglPbufferSurfaceHelper(int width, int height) {
    mWidth = width;
    mHeight = height;
  }

  public void initEgl() {
    mEgl = (EGL10) EGLContext.getEGL();

    mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
    if (mEglDisplay == EGL10.EGL_NO_DISPLAY) {
      throw new RuntimeException("eglGetDisplay failed");
    }

    // eglInitialize fills this array with the EGL major and minor version, which is not read
    // afterwards.
    int[] version = new int[2];
    if (!mEgl.eglInitialize(mEglDisplay, version)) {
      throw new RuntimeException("eglInitialize failed");
    }

    // Asks for 8 bits per channel, pbuffer support and ES 2.0 rendering. The ES2 bit comes from
    // EGL14 because EGL10 does not define it.
    int[] attribList = {
        EGL10.EGL_RED_SIZE, 8,
        EGL10.EGL_GREEN_SIZE, 8,
        EGL10.EGL_BLUE_SIZE, 8,
        EGL10.EGL_ALPHA_SIZE, 8,
        EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
        EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
        EGL10.EGL_NONE
    };

    // At most one matching config is requested, and configs[0] is used for both the context and
    // the surface.
    EGLConfig[] configs = new EGLConfig[1];
    int[] numConfigs = new int[1];
    if (!mEgl.eglChooseConfig(mEglDisplay, attribList, configs, configs.length, numConfigs)) {
      throw new RuntimeException("unable to find RGB888+pbuffer EGL config");
    }

    // Requests an ES 2.0 client version, which must match the renderable type in the config.
    int[] attrib_list = {
        EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
        EGL10.EGL_NONE
    };
    mEglContext = mEgl.eglCreateContext(mEglDisplay, configs[0], EGL10.EGL_NO_CONTEXT, attrib_list);
    // checkError runs before the null test, so a pending EGL error throws first.
    checkError("eglCreateContext");
    if (mEglContext == null) {
      throw new RuntimeException("null context");
    }

    int[] surfaceAttribs = {
        EGL10.EGL_WIDTH, mWidth,
        EGL10.EGL_HEIGHT, mHeight,
        EGL10.EGL_NONE
    };
    mEglSurface = mEgl.eglCreatePbufferSurface(mEglDisplay, configs[0], surfaceAttribs);
    checkError("eglCreatePbufferSurface");
    if (mEglSurface == null) {
      throw new RuntimeException("surface was null");
    }
  }

  public void makeCurrent() {
    if (mEgl == null) {
      throw new RuntimeException("not configured for makeCurrent");
    }
    checkError("before makeCurrent");
    // The same pbuffer surface serves as both the draw and read target.
    if (!mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
      throw new RuntimeException("eglMakeCurrent failed");
    }
  }

  public void swapBuffers() {
    if (mEgl == null) {
      throw new RuntimeException("egl is null");
    }
    // Under EGL, swapping a pbuffer surface has no visible effect, and the result is not checked
    // here.
    mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);
  }

  public void destroyEgl() {
    if (mEgl != null) {
      // Unbinds the context first so that neither the surface nor the context is current when it
      // is destroyed.
      mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
          EGL10.EGL_NO_CONTEXT);
      mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
      mEglSurface = null;

      mEgl.eglDestroyContext(mEglDisplay, mEglContext);
      mEglContext = null;

      mEgl.eglTerminate(mEglDisplay);
      mEglDisplay = null;
      // Clearing mEgl makes a repeated destroyEgl a no-op, and later makeCurrent or swapBuffers
      // calls throw.
      mEgl = null;
    }
  }

  protected void checkError(String msg) {
    // eglGetError returns and clears the calling thread's last error, and it needs mEgl, which
    // initEgl sets.
    if (mEgl.eglGetError() != EGL10.EGL_SUCCESS) {
      throw new RuntimeException("EGL error encountered " + msg);
    }
  }
}
