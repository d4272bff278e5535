package org.cocos2dx.lib;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the cocos2d-x engine's Lua-Java bridge: prints and keeps what each Lua function receives. */
public class Cocos2dxLuaJavaBridge {
	public static final Map<Integer, String> received = new HashMap<Integer, String>();

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		System.out.println("Lua function " + luaFunctionId + " receives: " + value);
		received.put(luaFunctionId, value);
		return 0;
	}
}
