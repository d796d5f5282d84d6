package com.quanevo.bfg.placeholder.billing

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.quanevo.bfg.placeholder.GameActivity
import com.quanevo.bfg.placeholder.GameNativeMsgProcessor
import java.util.concurrent.ConcurrentHashMap

/**
 * In-app purchases through Google Play Billing. Results go to the engine through
 * GameActivity.nativeCheckPurchase; a call made while the library is not connected, or one that
 * fails, is reported there with a null id array. Library callbacks may come on any thread.
 */
class BillingService(private val activity: Activity) : ActivityObserver() {

    /**
     * The purchase flow last launched. callback is set only for a purchase started by
     * purchaseInGameStoreItem.
     */
    private class PendingPurchase(val productId: String, val callback: ((String) -> Unit)?)

    @Volatile
    private var billingClient: BillingClient? = null

    @Volatile
    private var customerId: String? = null

    @Volatile
    private var pending: PendingPurchase? = null

    // The last purchase seen for each product id, so consume and acknowledge can take an id
    private val knownPurchases = ConcurrentHashMap<String, Purchase>()

    private val purchasesUpdatedListener = PurchasesUpdatedListener { result, purchases ->
        val launched = pending
        pending = null
        if (result.responseCode == BillingResponseCode.OK && purchases != null) {
            report(result.responseCode, purchases, launched)
        } else {
            fail(result.responseCode)
        }
    }

    override fun onCreate() {
        val client = BillingClient.newBuilder(activity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build()
        billingClient = client
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {}
            override fun onBillingServiceDisconnected() {}
        })
    }

    override fun onDestroy() {
        billingClient?.endConnection()
    }

    /**
     * Sent with each purchase flow as the obfuscated account id. Null sends none.
     */
    fun setCustomerId(id: String?) {
        customerId = id
    }

    /**
     * Each product found goes to the engine as MSG_PRODUCT_DETAILS with its id and formatted price.
     */
    fun requestDetails(ids: Array<String>, type: String) {
        val client = readyClient() ?: return
        val products = ids.map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(type).build()
        }
        client.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(products).build()) { result, details ->
            if (result.responseCode != BillingResponseCode.OK) {
                fail(result.responseCode)
                return@queryProductDetailsAsync
            }
            for (product in details) {
                GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(
                        GameNativeMsgProcessor.MSG_PRODUCT_DETAILS, product.productId,
                        product.oneTimePurchaseOfferDetails?.formattedPrice ?: "")
            }
        }
    }

    /**
     * The payload is not sent: the library no longer carries a developer payload.
     */
    fun purchase(id: String, payload: String) {
        launch(id, null)
    }

    /**
     * When the purchase of this item completes, callback gets its order id instead of the engine
     * getting nativeCheckPurchase.
     */
    fun purchaseInGameStoreItem(item: StoreItem, detailsJson: String, callback: (String) -> Unit) {
        launch(item.productId, callback)
    }

    /**
     * Reports the owned in-app products, so an unlock bought earlier is restored.
     */
    fun getPurchases() {
        val client = readyClient() ?: return
        client.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()) { result, purchases ->
            if (result.responseCode != BillingResponseCode.OK) {
                fail(result.responseCode)
                return@queryPurchasesAsync
            }
            report(result.responseCode, purchases, null)
        }
    }

    /**
     * tokenOrId is a purchase token, or the product id of a known purchase.
     */
    fun consume(tokenOrId: String) {
        val client = readyClient() ?: return
        val token = knownPurchases[tokenOrId]?.purchaseToken ?: tokenOrId
        client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build()) { result, _ ->
            if (result.responseCode == BillingResponseCode.OK) {
                knownPurchases.values.removeAll { it.purchaseToken == token }
            } else {
                fail(result.responseCode)
            }
        }
    }

    /**
     * tokenOrId is a purchase token, or the product id of a known purchase. A known purchase that
     * is already acknowledged is left alone.
     */
    fun acknowledge(tokenOrId: String) {
        val client = readyClient() ?: return
        val purchase = knownPurchases[tokenOrId]
        if (purchase != null && purchase.isAcknowledged) return
        val token = purchase?.purchaseToken ?: tokenOrId
        client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build()) { result ->
            if (result.responseCode != BillingResponseCode.OK) fail(result.responseCode)
        }
    }

    /**
     * Looks the product up, then opens the purchase screen on the UI thread.
     */
    private fun launch(productId: String, callback: ((String) -> Unit)?) {
        val client = readyClient() ?: return
        val product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build()
        client.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build()) { result, details ->
            if (result.responseCode != BillingResponseCode.OK || details.isEmpty()) {
                fail(result.responseCode)
                return@queryProductDetailsAsync
            }
            val flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details[0]).build()))
            customerId?.let { flowParams.setObfuscatedAccountId(it) }
            activity.runOnUiThread {
                pending = PendingPurchase(productId, callback)
                val launchResult = client.launchBillingFlow(activity, flowParams.build())
                if (launchResult.responseCode != BillingResponseCode.OK) {
                    pending = null
                    fail(launchResult.responseCode)
                }
            }
        }
    }

    /**
     * Only completed purchases count; pending ones are reported when they complete. The product
     * of the store item flow goes to its callback, every other id to nativeCheckPurchase.
     */
    private fun report(responseCode: Int, purchases: List<Purchase>, launched: PendingPurchase?) {
        val ids = ArrayList<String>()
        for (purchase in purchases) {
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) continue
            for (id in purchase.products) {
                knownPurchases[id] = purchase
                if (launched?.callback != null && launched.productId == id) {
                    launched.callback.invoke(purchase.orderId ?: "")
                } else {
                    ids.add(id)
                }
            }
        }
        GameActivity.getGameActivity().nativeCheckPurchase(responseCode, ids.toTypedArray())
    }

    private fun readyClient(): BillingClient? {
        val client = billingClient
        if (client != null && client.isReady) return client
        fail(BillingResponseCode.SERVICE_DISCONNECTED)
        return null
    }

    private fun fail(responseCode: Int) {
        GameActivity.getGameActivity().nativeCheckPurchase(responseCode, null)
    }
}
