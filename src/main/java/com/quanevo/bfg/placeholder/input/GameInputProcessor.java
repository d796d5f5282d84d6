package com.quanevo.bfg.placeholder.input;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.quanevo.bfg.placeholder.GameCoreLib;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Queues touch and key events on the UI thread and hands them to the engine, in order, on the GL
 * thread. Focus changes are sent at once, but never while a frame holds the force-input lock.
 */
public class GameInputProcessor {
    public static final int INPUT_TOUCH_DOWN = 1;
    public static final int INPUT_TOUCH_UP = 2;
    public static final int INPUT_TOUCH_MOVE = 3;
    public static final int INPUT_KEY_DOWN = 4;
    public static final int INPUT_KEY_UP = 5;

    public static final int INPUT_TYPE_TOUCH = 0;
    public static final int INPUT_TYPE_KEY = 1;

    public static final int FORCE_EVENT_FOCUS = 1;

    /**
     * Values copied out of a MotionEvent or KeyEvent, because the caller recycles the event.
     */
    private static class InputEvent {
        final boolean multitouch;
        final int tag, x, y, vk, buttons, modifiers, deviceId, inputType;

        InputEvent(boolean multitouch, int tag, int x, int y, int vk, int buttons, int modifiers,
                   int deviceId, int inputType) {
            this.multitouch = multitouch;
            this.tag = tag;
            this.x = x;
            this.y = y;
            this.vk = vk;
            this.buttons = buttons;
            this.modifiers = modifiers;
            this.deviceId = deviceId;
            this.inputType = inputType;
        }
    }

    private final ConcurrentLinkedQueue<InputEvent> m_Queue = new ConcurrentLinkedQueue<>();
    private final ReentrantLock m_ForceInputLock = new ReentrantLock();

    /**
     * Down and up queue only the pointer that changed; move and cancel queue every pointer, and a
     * cancel is sent as an up.
     */
    public void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                queueTouch(event, event.getActionIndex(), INPUT_TOUCH_DOWN);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                queueTouch(event, event.getActionIndex(), INPUT_TOUCH_UP);
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getPointerCount(); i++) {
                    queueTouch(event, i, INPUT_TOUCH_MOVE);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                for (int i = 0; i < event.getPointerCount(); i++) {
                    queueTouch(event, i, INPUT_TOUCH_UP);
                }
                break;
        }
    }

    /**
     * The pointer id goes in buttons so the engine can follow each finger.
     */
    private void queueTouch(MotionEvent event, int pointerIndex, int tag) {
        m_Queue.add(new InputEvent(pointerIndex > 0, tag,
                (int) event.getX(pointerIndex), (int) event.getY(pointerIndex), 0,
                event.getPointerId(pointerIndex), event.getMetaState(), event.getDeviceId(),
                INPUT_TYPE_TOUCH));
    }

    public void onKeyDown(int keyCode, KeyEvent event) {
        queueKey(INPUT_KEY_DOWN, keyCode, event);
    }

    public void onKeyUp(int keyCode, KeyEvent event) {
        queueKey(INPUT_KEY_UP, keyCode, event);
    }

    private void queueKey(int tag, int keyCode, KeyEvent event) {
        m_Queue.add(new InputEvent(false, tag, 0, 0, keyCode, 0, event.getMetaState(),
                event.getDeviceId(), INPUT_TYPE_KEY));
    }

    /**
     * GL thread. Hands over everything queued so far, oldest first.
     */
    public void processInputEvents() {
        InputEvent e;
        while ((e = m_Queue.poll()) != null) {
            if (e.multitouch) {
                GameCoreLib.onInputMultitouchEvent(e.tag, e.x, e.y, e.vk, e.buttons, e.modifiers,
                        e.deviceId, e.inputType);
            } else {
                GameCoreLib.onInputEvent(e.tag, e.x, e.y, e.vk, e.buttons, e.modifiers,
                        e.deviceId, e.inputType);
            }
        }
    }

    /**
     * UI thread. Waits for the current frame to finish, then sends the focus state (1 gained,
     * 0 lost) straight to the engine.
     */
    public void onFocusChanged(boolean hasFocus) {
        m_ForceInputLock.lock();
        try {
            GameCoreLib.onInputEventForce(FORCE_EVENT_FOCUS, hasFocus ? 1 : 0);
        } finally {
            m_ForceInputLock.unlock();
        }
    }

    /**
     * GL thread, at the start of each frame; unlockForceInput must follow in a finally.
     */
    public void lockForceInput() {
        m_ForceInputLock.lock();
    }

    public void unlockForceInput() {
        m_ForceInputLock.unlock();
    }
}
