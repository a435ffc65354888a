// Stand-in for the Cocos2d-x Lua bridge (engine not rebuilt): there is no Lua VM. Each call is logged
// and kept in CALLS, in order, as what Lua would have received: "<handler id> <value>" for a handler,
// "<global name> <value>" for a global function, "release <handler id>" for a release.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Returns nothing here, while the engine's native call returns an int from Lua.
     */
    public static void callLuaFunctionWithString(int luaFunctionId, String value) {
        keep(luaFunctionId + " " + value);
    }

    public static void callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        keep(luaFunctionName + " " + value);
    }

    public static void releaseLuaFunction(int luaFunctionId) {
        keep("release " + luaFunctionId);
    }

    private static void keep(String call) {
        Log.d("Cocos2dxLuaJavaBridge", call);
        CALLS.add(call);
    }
}
