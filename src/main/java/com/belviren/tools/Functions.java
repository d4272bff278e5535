package com.belviren.tools;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

public class Functions {
	/** Hands value to the Lua function with the given handle, on the engine's GL thread. */
	public static void luaFunction(AppActivity activity, final int callback, final String value) {
		// callback and value are final so the Runnable can capture them.
		activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, value);
			}
		});
	}
}
