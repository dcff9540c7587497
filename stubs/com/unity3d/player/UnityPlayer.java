// Stand-in for the Unity engine's player: a message to the engine is only logged
// (tag "Unity", "obj.method(msg)") so a run and a test can read it.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static void UnitySendMessage(String obj, String method, String msg) {
		Log.i("Unity", obj + "." + method + "(" + msg + ")");
	}
}
