// Stand-in for the analytics SDK's purchase logging, which is not rebuilt here: it writes each
// logged purchase to the device log.
package unnamed

import android.content.Context
import android.util.Log
import java.math.BigDecimal
import java.util.Currency

class PurchaseLogger private constructor() {
    fun logPurchase(amount: BigDecimal, currency: Currency) {
        Log.i("PurchaseLogger", "purchase $amount ${currency.currencyCode}")
    }

    companion object {
        @JvmStatic
        fun newLogger(context: Context): PurchaseLogger = PurchaseLogger()
    }
}
