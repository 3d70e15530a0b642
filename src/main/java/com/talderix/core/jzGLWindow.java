package com.talderix.core;

import android.content.Context;
import android.opengl.GLSurfaceView;

/** The GL window the native engine draws into; one per activity. */
public class jzGLWindow extends GLSurfaceView {
    private static jzGLWindow sWindow = null;

    public jzGLWindow(Context context) {
        super(context);
    }

    /** The window of this activity: made on the first call, and anew for a recreated activity. */
    public static jzGLWindow getInstance(Context context) {
        // Contexts are compared by identity, so a recreated activity gets a new window rather than
        // one bound to the old activity.
        if (sWindow == null || sWindow.getContext() != context) {
            sWindow = new jzGLWindow(context);
        }
        return sWindow;
    }

    public native void jniEndedInput(String text);
}
