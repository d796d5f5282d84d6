/*
 * GL renderer that holds back native start-up until several readiness flags are set, then drives
 * the per-frame loop. GameView sets the flags from outside the GL thread, and onDrawFrame reads
 * them on it. Each frame takes the force-input lock and runs checkForNativeInit. Once native init
 * has succeeded and the more-games flag is set, the frame processes input and native messages and
 * then renders. Native init needs resources, surface, permission and a screen that is on; on
 * success it stores 0 under m_StartFailed.
 */
package com.quanevo.bfg.placeholder;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.quanevo.analytics.AnalyticsWrapper;
import com.quanevo.bfg.placeholder.input.GameInputProcessor;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GameViewRender implements GLSurfaceView.Renderer {
    /**
     * Only m_bResourcesReady can be set back to false; every other flag here is only ever set to
     * true.
     */
    private boolean m_bResourcesReady = false;
    private boolean m_bSurfaceReady = false;
    private boolean m_bNativeInited = false;
    private boolean m_bPermissionReady = false;
    private boolean m_bMoreGamesShown = false;
    private boolean m_bAnalyticsReady = false;

    private GameInputProcessor m_GameInputProcessor;
    private GameNativeMsgProcessor m_GameNativeMsgProcessor;
    private int m_nSurfaceWidth = 0;
    private int m_nSurfaceHeight = 0;

	public void SetGameViewInputProcessor(GameInputProcessor GameInputProcessor) {
		m_GameInputProcessor = GameInputProcessor;
	}

    public void SetGameNativeMsgProcessor(GameNativeMsgProcessor GameNativeMsgProcessor) {
        m_GameNativeMsgProcessor = GameNativeMsgProcessor;
    }

    public GameViewRender() {
    }

    public void onAnalyticsReady() {
        m_bAnalyticsReady = true;
    }

	public void setGameResourcesReady(boolean bReady) {
		m_bResourcesReady = bReady;
	}

    public void onPermissionReady() {
        m_bPermissionReady = true;
    }


    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.d("GameViewRender", "onSurfaceCreated");

        // onSurfaceCreated is given no size, so the size is read from the activity's view.
        m_nSurfaceWidth = GameActivity.getGameActivity().mView.getWidth();
        m_nSurfaceHeight = GameActivity.getGameActivity().mView.getHeight();

		GameCoreLib.onSurfaceCreated(m_nSurfaceWidth, m_nSurfaceHeight);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d("GameViewRender", "onSurfaceChanged");

        // The surface counts as ready only here, where the real width and height are known.
        m_bSurfaceReady = true;
        m_nSurfaceWidth = width;
        m_nSurfaceHeight = height;

		GameCoreLib.onSurfaceChanged(width, height);
    }

    public boolean isInteractive() {
        // Check if the screen is on
        PowerManager pm = (PowerManager) App.getApp().getApplicationContext().getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn;
        // isInteractive exists from API 20; older devices fall back to isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            isScreenOn = pm.isInteractive(); // API 20 and above
        } else {
            isScreenOn = pm.isScreenOn(); // below API 20
        }

        return isScreenOn;
    }

    private void checkForNativeInit() {
        // Checked on every frame, before the native-init guard, so analytics and ROI360 can start
        // whether or not native init has happened. It repeats only while AnalyticsWrapper.isInited
        // is false.
        if (m_bAnalyticsReady && !AnalyticsWrapper.isInited()) {
            App app = App.getApp();
            app.initAnalyticsSystem(GameActivity.getGameActivity());
            app.initROI360System();
        }

        if (m_bNativeInited) return;

        if (!m_bResourcesReady) return;
        if (!m_bSurfaceReady) return;
        if (!m_bPermissionReady) return;
        // With the screen off the frame returns early, and init is tried again on the next frame.
        if (!isInteractive()) return;

        initNative();

        // Runs after every initNative attempt. If initHge returns, say, 1, purchases are fetched
        // and init is retried on the next frame, which fetches them again.
        GameActivity.getGameActivity().m_BillingService.getPurchases();
    }

    private void initNative() {
        int ret = GameCoreLib.initHge();
        // Any nonzero result leaves m_bNativeInited false, so checkForNativeInit tries again on
        // the next frame.
        if (ret == 0) {
            m_bNativeInited = true;

            SharedPreferences.Editor editor = GameActivity.m_SharedPreferences.edit();

            // remember that the native init succeeded
            editor.putInt(GameActivity.m_StartFailed, 0);
            // apply writes the flag to disk in the background without blocking the GL thread.
            editor.apply();
        }
    }

    @Override
	public void onDrawFrame(GL10 gl) {
        try {
            // Released in finally, so an exception in init, input processing or render never
            // leaves the lock held.
            m_GameInputProcessor.lockForceInput();
            try {
                checkForNativeInit();

                // Until the more-games flag is set, frames run only the init checks and draw
                // nothing through the native core.
                if (m_bNativeInited && m_bMoreGamesShown) {
                    m_GameInputProcessor.processInputEvents();
                    m_GameNativeMsgProcessor.processMessages();

                    GameCoreLib.render();
                }
            } catch (Exception e) {
                Log.e("App", "Exception: " + Log.getStackTraceString(e));
            } finally {
                m_GameInputProcessor.unlockForceInput();
            }
        } catch (Exception e) {
            Log.e("App", "Exception: " + Log.getStackTraceString(e));
        }
    }

    public void setFlagMoreGamesShown() {
        m_bMoreGamesShown = true;
    }
}
