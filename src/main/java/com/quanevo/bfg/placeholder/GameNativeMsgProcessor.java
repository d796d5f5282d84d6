/*
 * Queues tagged messages with zero, one or two string params on a ConcurrentLinkedQueue.
 * processMessages drains the queue and calls the GameCoreLib onMessage method that matches the
 * param count. IAPPurchaseState maps Play Billing response codes onto the engine's purchase
 * states.
 */
package com.quanevo.bfg.placeholder;

import com.android.billingclient.api.BillingClient;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Messages for the engine. Any thread may push; processMessages hands them to the engine, in order,
 * on the GL thread.
 */
public class GameNativeMsgProcessor {
    public static final int MSG_UNLOCK_STATE = 1000;
    public static final int MSG_QUIT_DIALOG = 1001;
    public static final int MSG_TEXT_INPUT = 1002;
    public static final int MSG_PURCHASE_RESULT = 6000;
    public static final int MSG_PRODUCT_DETAILS = 6001;
    public static final int MSG_AD_RESULT = 7000;

    public static class IAPPurchaseState {
        public static final int PURCHASED = 10;
        public static final int FAILED = 11;
        public static final int CANCELED = 12;

        /**
         * ITEM_ALREADY_OWNED counts as PURCHASED (10), like OK. Any code other than OK,
         * ITEM_ALREADY_OWNED and USER_CANCELED, such as SERVICE_DISCONNECTED, gives FAILED (11).
         */
        public static int FromInAppBillingResponseCodeToIAPPurchaseState(int responseCode) {
            switch (responseCode) {
                case BillingClient.BillingResponseCode.OK:
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    return PURCHASED;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    return CANCELED;
                default:
                    return FAILED;
            }
        }
    }

    private static class Message {
        final int tag;
        final String[] params;

        Message(int tag, String... params) {
            this.tag = tag;
            this.params = params;
        }
    }

    private final ConcurrentLinkedQueue<Message> m_Queue = new ConcurrentLinkedQueue<>();

    public void pushMessage(int msgTag) {
        m_Queue.add(new Message(msgTag));
    }

    public void pushMessage(int msgTag, String param) {
        m_Queue.add(new Message(msgTag, param));
    }

    public void pushMessage(int msgTag, String param1, String param2) {
        m_Queue.add(new Message(msgTag, param1, param2));
    }

    public void processMessages() {
        Message msg;
        // poll returns null once the queue is empty, which ends the loop. A message pushed while
        // the loop is draining may be handled in this same call.
        while ((msg = m_Queue.poll()) != null) {
            switch (msg.params.length) {
                case 0: GameCoreLib.onMessage(msg.tag); break;
                case 1: GameCoreLib.onMessage1(msg.tag, msg.params[0]); break;
                // Only the pushMessage overloads create messages, so params has at most two
                // entries and default covers the two-param case.
                default: GameCoreLib.onMessage2(msg.tag, msg.params[0], msg.params[1]); break;
            }
        }
    }
}
