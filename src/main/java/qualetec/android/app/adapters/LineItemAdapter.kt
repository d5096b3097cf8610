/*
 * Binds LineItem rows from a fixed list. onCreateViewHolder inflates item_line_item, Holder finds
 * its three text views once, and onBindViewHolder fills them for each position. Prices go through
 * PlobalFunctions.formatPriceWithCurrency with the currency code passed in, so they are never
 * converted by the selected currency's rate.
 */
package qualetec.android.app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ecommerce.plobalapps.shopify.core.model.LineItem
import privaza.android.baselib.utils.PlobalFunctions
import qualetec.android.app.R

/** Lists line items: title, quantity and price (in the given currency). */
class LineItemAdapter(
    private val items: ArrayList<LineItem>,
    private val context: Context,
    private val currency: String
) : RecyclerView.Adapter<LineItemAdapter.Holder>() {

    private val functions = PlobalFunctions.getInstance(context)

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.line_item_title)
        val quantity: TextView = view.findViewById(R.id.line_item_quantity)
        val price: TextView = view.findViewById(R.id.line_item_price)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_line_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        // msg_quantity serves as a format string, and the quantity, as text, fills its first
        // placeholder.
        holder.quantity.text = String.format(context.getString(R.string.msg_quantity), item.quantity.toString())
        holder.price.text = functions.formatPriceWithCurrency(currency, item.price.toString())
    }

    override fun getItemCount(): Int = items.size
}
