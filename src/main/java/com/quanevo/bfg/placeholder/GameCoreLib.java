/*
 * Java side of the JNI bridge to the native game core. The static initializer loads six native
 * libraries in a fixed order, with gamecore last, the first time the class is used. If any load
 * fails, the link error is rethrown and the class cannot be used. The native methods carry
 * rendering, input, surface, lifecycle, remote-config and asset-download events. Two Java methods
 * let code show or hide text input by posting tasks to GameActivity's commandHandler.
 */
package com.quanevo.bfg.placeholder;

import android.util.Log;

public class GameCoreLib {

	static {
		try {
			System.loadLibrary("openal");
			System.loadLibrary("avformat");
			System.loadLibrary("avcodec");
			System.loadLibrary("avutil");
			System.loadLibrary("swscale");
			System.loadLibrary("gamecore");
		} catch (UnsatisfiedLinkError e) {
			Log.e("JNI", "ERROR: loadLibrary: " + e.getMessage());
			// UnsatisfiedLinkError is an Error, so it leaves the static initializer unwrapped. Any
			// later use of the class then fails with NoClassDefFoundError.
			throw e;
		}

		Log.d("TEST_LOG", "gamecore load");
	}
	
	/**
	 * Hops to the UI thread, then posts the input task to commandHandler.
	 */
	public static void showTextInput(final String srT)
	{		
		GameActivity gameActivity = GameActivity.getGameActivity();
		
		gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameActivity gameActivity = GameActivity.getGameActivity();				
				gameActivity.commandHandler.post(new InputUtils.ShowTextInputTask(srT));
			}
		});
	}

	/**
	 * Unlike showTextInput, this posts from the calling thread without hopping to the UI thread
	 * first.
	 */
	public static void hideTextInput()
	{
		GameActivity gameActivity = GameActivity.getGameActivity();				
		gameActivity.commandHandler.post(new InputUtils.HideTextInputTask());
	}

	public static native void render();
	public static native void onMessage(int msgTag);
	public static native void onMessage1(int msgTag, String param);
	public static native void onMessage2(int msgTag, String param1, String param2);

	public static native void Sound_SetSoundMute(boolean bSound);
	
	public static native void onInputEvent(int inputTag, int x, int y, int vk, int buttons, int modifiers, int deviceId, int inputType);
	public static native void onInputMultitouchEvent(int inputTag, int x, int y, int vk, int buttons, int modifiers, int deviceId, int inputType);
	public static native void onInputEventForce(int eventId, int implVal);
	public static native void onSurfaceCreated(int width, int height);
	public static native void onSurfaceChanged(int width, int height);
	
	public static native void initAndroid();
	/**
	 * GameViewRender treats a return of 0 as success; any other value leaves native init to be
	 * retried on the next frame.
	 */
	public static native int initHge();
	
	public static native boolean loadVfs();

	public static native boolean shoudSendRevData();
	public static native void onFirebaseConfigFetchResult(int result, String[] keys, String[] values);

	public static native void onAssetsDownloadStart();
	public static native void onOneAssetDownloadComplete();
	public static native void onAllAssetsDownloadComplete();
}
