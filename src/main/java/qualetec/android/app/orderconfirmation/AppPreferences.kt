/*
 * Keeps the order details layout type in one in-memory, process-wide field that is never
 * persisted, so each new process starts from "1" and a set call affects every later reader.
 */
package qualetec.android.app.orderconfirmation

/**
 * Theme settings of the order screens. The order details layout type is one value kept for the
 * process: "1" until a screen sets another ("2" when opened from the order confirmation).
 */
object AppPreferences {
    object ThemeSettings {
        private var orderDetailsLayoutType = "1"

        fun setOrederlayoutType(type: String) {
            orderDetailsLayoutType = type
        }

        fun getOrederDetailsLayoutType(): String = orderDetailsLayoutType
    }
}
