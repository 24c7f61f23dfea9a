/*
 * Keeps Lua function ids by key and sends string answers to Lua functions, always hopping to the
 * GL thread before touching the Lua bridge. The map is a ConcurrentHashMap, so register and invoke
 * need no lock of their own. sendResult is for one-shot ids that are never stored; each is
 * released after its single call.
 */
package app.platform;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lua function ids handed in by the Lua side, and the answers sent back to them on the GL thread.
 */
public class LuaCallbacks {

    private static final Map<String, Integer> callbacks = new ConcurrentHashMap<>();

    public static void registerCallback(String key, int luaFunctionId) {
        // A later registration under the same key replaces the earlier id.
        callbacks.put(key, luaFunctionId);
    }

    /**
     * Calls the function kept under key with value; with release true it is then released and the
     * key forgotten. A key with nothing kept does nothing.
     */
    public static void invokeCallback(String key, String value, boolean release) {
        // remove reads the id and forgets it in one step, so two releasing calls for the same key
        // cannot both answer the same id.
        Integer luaFunctionId = release ? callbacks.remove(key) : callbacks.get(key);
        if (luaFunctionId != null) {
            answer(luaFunctionId, value, release);
        }
    }

    public static void sendResult(int luaFunctionId, String result) {
        answer(luaFunctionId, result, true);
    }

    private static void answer(final int luaFunctionId, final String value, final boolean release) {
        AppContextHolder.runOnGlThread(new Runnable() {
            @Override
            public void run() {
                // The release comes after the call, because the function must still exist while it
                // runs.
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, value);
                if (release) {
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
                }
            }
        });
    }
}
