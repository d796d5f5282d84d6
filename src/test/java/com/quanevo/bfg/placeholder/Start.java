package com.quanevo.bfg.placeholder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program with Robolectric as the Android host: App, then GameActivity, then the GL
 * thread's surface and frames, then the player taps PLAY. What the engine stand-in receives is
 * printed, and the first screen is written to target/screen.png.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        GameTest.registerHomeLauncher();

        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        GameViewRender render = activity.mView.m_GameViewRender;
        render.onSurfaceChanged(null, 1280, 720);
        for (int frame = 0; frame < 3; frame++) {
            render.onDrawFrame(null);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }

        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1280, 720);
        Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/screen.png");

        // The player leaves the more-games screen for the game; the engine then gets its messages.
        activity.findViewById(com.quanevo.cc5.R.id.to_game).performClick();
        for (int frame = 0; frame < 2; frame++) {
            render.onDrawFrame(null);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }
}
