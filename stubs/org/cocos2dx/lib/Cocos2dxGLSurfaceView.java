// Stand-in for the Cocos2d-x engine's GL view (engine not rebuilt): it renders nothing and runs the
// queued events in order on one thread of its own, the GL thread, where Lua lives.
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxGLSurfaceView extends View {
    /**
     * One executor serves every view and outlives them, unlike GLSurfaceView's per-view render
     * thread.
     */
    private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor();
    private static Cocos2dxGLSurfaceView sInstance;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        sInstance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }

    public void queueEvent(Runnable event) {
        GL_THREAD.execute(event);
    }
}
