package com.quanevo.bfg.placeholder;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quanevo.bfg.placeholder.input.GameInputProcessor;

/**
 * GLES 2 surface that renders continuously and forwards every touch to GameInputProcessor.
 */
public class GameView extends GLSurfaceView {
    public GameViewRender m_GameViewRender;

	public GameInputProcessor m_GameInputProcessor;
	
	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);

		int newUIOptions = SYSTEM_UI_FLAG_LAYOUT_STABLE
				| SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| SYSTEM_UI_FLAG_FULLSCREEN
				| SYSTEM_UI_FLAG_IMMERSIVE;
	    setSystemUiVisibility(newUIOptions);
      
	    m_GameInputProcessor = new GameInputProcessor();
	    
		// Must come before setRenderer; GLSurfaceView throws if the version is set after the
		// renderer.
		setEGLContextClientVersion(2);
	    m_GameViewRender = new GameViewRender();

	    // Attached before setRenderer starts the GL thread, so the first onDrawFrame already has
	    // the processor.
	    m_GameViewRender.SetGameViewInputProcessor(m_GameInputProcessor);

	    setRenderer(m_GameViewRender);

	    // Continuous mode is required because GameViewRender polls its readiness flags in
	    // onDrawFrame. With dirty-only rendering, init would stall until something calls
	    // requestRender.
	    setRenderMode(RENDERMODE_CONTINUOUSLY);
	    
		// Keeps the EGL context across pause so native GL objects survive it; the device can still
		// discard the context.
		setPreserveEGLContextOnPause(true);
	}

	/**
	 * Overload with a single boolean, not an override of View.onFocusChanged; onPause and onResume
	 * call it here.
	 */
	protected void onFocusChanged(boolean hasWindowFocus) {
		m_GameInputProcessor.onFocusChanged(hasWindowFocus);

		if (hasWindowFocus) {
			hideSystemUI();
		}
	}

	public void onPause() {
		super.onPause();

		onFocusChanged(false);
	}

	public void onResume() {
		super.onResume();

		onFocusChanged(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		m_GameInputProcessor.onTouchEvent(event);
        // Every touch is consumed, so nothing under the view receives it.
        return true;
	}

	public void setGameResourcesReady(boolean bReady) {
		 m_GameViewRender.setGameResourcesReady(bReady);
	}
	public void onAnalyticsReady() {
		 m_GameViewRender.onAnalyticsReady();
	}
	public void onViewPermissionReady() {
		m_GameViewRender.onPermissionReady();
	}

	public void SetGameNativeMsgProcessor(GameNativeMsgProcessor messageProcessor) {
		m_GameViewRender.SetGameNativeMsgProcessor(messageProcessor);
	}

	/**
	 * Uses IMMERSIVE_STICKY, unlike the constructor's IMMERSIVE, so the bars hide again after a
	 * swipe.
	 */
	public void hideSystemUI() {
		// Set the content to appear under the system bars so that the content
		// doesn't resize when the system bars hide and show.
		setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				// Hide navigation bar
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				// Hide status bar
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				// Sticky hides the system bars but lets the user show them with a swipe.
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}


	public void setMoreGamesShownFlag() {
		m_GameViewRender.setFlagMoreGamesShown();
	}
}
