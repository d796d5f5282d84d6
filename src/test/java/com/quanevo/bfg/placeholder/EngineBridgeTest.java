/*
 * Robolectric tests of how GameActivity talks to the engine: queued native messages, touch and key
 * input, focus, billing result codes, the text input dialog and toasts. Most checks read the
 * engine log. They show that queued messages and input reach the engine only after a frame runs,
 * in the order they were queued, while a focus change goes through at once.
 */
package com.quanevo.bfg.placeholder;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.quanevo.bfg.placeholder.helpers.helperFuncs;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.quanevo.bfg.placeholder.GameNativeMsgProcessor.IAPPurchaseState.FromInAppBillingResponseCodeToIAPPurchaseState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EngineBridgeTest extends GameTest {
    @Test
    public void messagesFromAnyThreadReachTheEngineInOrderOnTheNextFrame() throws Exception {
        GameActivity activity = launchIntoGame();
        // Messages are pushed from a thread other than the main one; join makes sure all three are
        // queued before the check.
        Thread engineSide = new Thread(() -> {
            activity.m_GameNativeMsgProcessor.pushMessage(1);
            activity.m_GameNativeMsgProcessor.pushMessage(2, "a");
            activity.m_GameNativeMsgProcessor.pushMessage(3, "b", "c");
        });
        engineSide.start();
        engineSide.join();
        // Queued messages have not been delivered yet; the engine sees them only when a frame
        // runs.
        assertFalse(engine().contains("onMessage 1"));

        frames(activity, 1);
        List<String> log = engine();
        // Checking from the first message skips whatever the launch already logged; one, two and
        // three arguments arrive as onMessage, onMessage1 and onMessage2.
        int first = log.indexOf("onMessage 1");
        assertEquals(List.of("onMessage 1", "onMessage1 2 a", "onMessage2 3 b c"), log.subList(first, first + 3));
    }

    @Test
    public void messagesWaitUntilTheGameIsShown() {
        GameActivity activity = launch();
        frames(activity, 2);
        // After back, message 1001 is not delivered until runGameAfterMoreGamesIsShown has run and
        // another frame has passed.
        activity.onBackPressed();
        frames(activity, 1);
        assertFalse(engine().contains("onMessage 1001"));

        activity.runGameAfterMoreGamesIsShown();
        frames(activity, 1);
        assertTrue(engine().contains("onMessage 1001"));
    }

    @Test
    public void touchesAndKeysReachTheEngineOnTheNextFrame() {
        GameActivity activity = launchIntoGame();
        // This down is pointer index 0, so it is sent as a plain input event.
        activity.mView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 10; at[0].y = 20; at[1].x = 30; at[1].y = 40;
        // The action's index bits name pointer 1, so only that pointer is queued: id 1 at 30,40.
        // Its index is above 0, so it goes out as a multitouch event with id 1 in the buttons
        // slot.
        activity.mView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertFalse(engine().stream().anyMatch(line -> line.startsWith("onInputEvent ")));

        frames(activity, 1);
        List<String> input = engine().stream().filter(line -> line.startsWith("onInput") && !line.startsWith("onInputEventForce")).toList();
        // The MENU press does not show up among the input events; 29 is KEYCODE_A, and -1 is the
        // device id of a KeyEvent built this way.
        assertEquals(List.of("onInputEvent 1 10 20 0 0 0 0 0", "onInputMultitouchEvent 1 30 40 0 1 0 0 0",
                "onInputEvent 4 0 0 29 0 0 -1 1"), input);

        // Back, pressed and released, opens the quit dialog, which tells the engine (1001).
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frames(activity, 1);
        assertTrue(engine().contains("onMessage 1001"));
    }

    @Test
    public void windowFocusIsSentAtOnce() {
        GameActivity activity = launchIntoGame();
        activity.onWindowFocusChanged(false);
        // Focus goes to onInputEventForce without waiting for a frame, so lost focus (0) is the
        // last line the engine logged.
        assertEquals("onInputEventForce 1 0", engine().get(engine().size() - 1));
    }

    @Test
    public void billingResponsesMapToPurchaseStates() {
        // OK and ITEM_ALREADY_OWNED map to the same state, 10; a cancel gives 12 and unavailable
        // billing gives 11.
        assertEquals(10, FromInAppBillingResponseCodeToIAPPurchaseState(BillingResponseCode.OK));
        assertEquals(10, FromInAppBillingResponseCodeToIAPPurchaseState(BillingResponseCode.ITEM_ALREADY_OWNED));
        assertEquals(12, FromInAppBillingResponseCodeToIAPPurchaseState(BillingResponseCode.USER_CANCELED));
        assertEquals(11, FromInAppBillingResponseCodeToIAPPurchaseState(BillingResponseCode.BILLING_UNAVAILABLE));
    }

    @Test
    public void textInputSendsTheEditedTextOnOk() {
        GameActivity activity = launchIntoGame();
        GameCoreLib.showTextInput("Anna");
        idle();
        // The dialog exists only after idle, and its edit box starts with the text that was passed
        // in.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText edit = (EditText) shadowOf(dialog).getView();
        assertEquals("Anna", edit.getText().toString());
        edit.setText("Bella");
        // The positive button sends the edited text, not the starting text, as message 1002 on the
        // next frame.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        frames(activity, 1);
        assertTrue(engine().contains("onMessage1 1002 Bella"));
        GameCoreLib.hideTextInput();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void toastsFromAnyThreadShow() throws Exception {
        launch();
        // The toast is requested from a worker thread and is shown once the main thread goes idle.
        Thread worker = new Thread(() -> helperFuncs.staticFields.showQuickToast("Downloading"));
        worker.start();
        worker.join();
        idle();
        assertEquals("Downloading", ShadowToast.getTextOfLatestToast());
    }
}
