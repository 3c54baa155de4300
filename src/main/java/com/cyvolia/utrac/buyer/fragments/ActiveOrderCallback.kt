/*
 * Takes the result of a Parse cloud function, a map that may hold a "menu_order" or a
 * "delivery_order", and fills the active-order card from the menu order when both exist. The menu
 * branch builds a MarketOrder with its items, writes prices into the fragment's order and total,
 * and hands the icon to ActiveMenuShopImageCallback. The delivery branch converts the object
 * through OrderUtils.initOrder and sets ActiveOrderClickListener on the card. Both image callbacks
 * read shopImg and shopsMainFragment back from this object, so those two stay public.
 */
package com.cyvolia.utrac.buyer.fragments

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import com.cyvolia.utrac.R
import com.cyvolia.utrac.buyer.entities.MarketItem
import com.cyvolia.utrac.buyer.entities.MarketOrder
import com.cyvolia.utrac.main.utils.OrderUtils
import com.parse.FunctionCallback
import com.parse.ParseException
import com.parse.ParseObject
import com.squareup.picasso.Picasso
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

/**
 * rootView must be non-null whenever a menu order arrives, because the textView242 label is looked
 * up on it.
 */
internal class ActiveOrderCallback(
    val shopsMainFragment: ShopsMainFragment,
    private val activeOrder: CardView,
    private val rootView: View?,
    val shopImg: ImageView,
    private val shopName: TextView,
    private val orderPrice: TextView,
    private val deliveryPrice: TextView,
    private val totalPrice: TextView
) :
    FunctionCallback<Any?> {
    override fun done(`object`: Any?, e: ParseException?) {
        // Only a successful call fills the card. On error the progress dialog is hidden and a
        // message is shown.
        if (e == null) {
            // Stays 0.0 when the menu order has no order_price, so the total then equals the
            // delivery fee alone.
            var oPrice = 0.0

            shopsMainFragment.hideProgressDialog()

            // The result must be a string-keyed HashMap; any other type throws ClassCastException.
            val response = `object` as HashMap<String, Any?>
            val parseMenuOrder: ParseObject? = response["menu_order"] as ParseObject?
            val parseDeliveryOrder: ParseObject? = response["delivery_order"] as ParseObject?


            if (parseMenuOrder != null) {
                activeOrder.visibility = View.VISIBLE
                val marketOrder = MarketOrder()
                marketOrder.objectId = parseMenuOrder.objectId
                marketOrder.createdDate = parseMenuOrder.createdAt
                marketOrder.isApproved = parseMenuOrder.getBoolean("approved")
                marketOrder.isDenied = parseMenuOrder.getBoolean("denied")
                marketOrder.delivery = parseMenuOrder.getDouble("delivery")

                if (parseMenuOrder.get("order_price") != null) {
                    // Going through toString lets integer and decimal values both parse, e.g. a
                    // stored 7 becomes 7.0.
                    oPrice = parseMenuOrder.get("order_price").toString().toDouble()
                }


                val parsePrincipalOrder =
                    parseMenuOrder.getParseObject("orderId")
                if (parsePrincipalOrder != null) {
                    marketOrder.setOrderId(parsePrincipalOrder.objectId)
                    marketOrder.orderStatus = parsePrincipalOrder.getString("status")
                }

                val parseShop = parseMenuOrder.getParseObject("shopid")
                if (parseShop != null) {
                    marketOrder.setShopName(parseShop.getString("alternative_name"))
                    marketOrder.setShopImage(parseShop.getString("icon"))
                }

                // The card and its label stay visible only while the order is neither denied nor
                // completed; this overrides the VISIBLE set above.
                if (!marketOrder.isDenied && marketOrder.orderStatus != "completed") {
                    activeOrder.visibility = View.VISIBLE
                    rootView!!.findViewById<TextView>(R.id.textView242).visibility = View.VISIBLE
                } else {
                    activeOrder.visibility = View.GONE
                    rootView!!.findViewById<TextView>(R.id.textView242).visibility = View.GONE
                }


                // Each entry is a map read for item_id, title, quantity, order_price and weight.
                val ParseOrder =
                    parseMenuOrder.getList<Map<String, Any>>("order")

                val itemList: MutableList<MarketItem> = ArrayList()
                for (i in ParseOrder) {
                    val order = MarketItem()
                    order.objectId = i["item_id"] as String?
                    order.title = i["title"] as String?
                    order.setQuantity(i["quantity"] as Int)
                    // An entry with an order_price key gets the order-level oPrice, not the
                    // entry's own value.
                    if (i["order_price"] != null) {
                        order.setPrice(oPrice)
                    }
                    order.weight  = i["weight"] as String?
                    itemList.add(order)
                    // Assigned in each pass, so the fragment's order ends up holding the last
                    // item's price.
                    shopsMainFragment.order = order.getPrice()
                }

                // Example: delivery 1.5 and order price 10 give a total of 11.5, shown below as
                // "11.50 JD".
                shopsMainFragment.total = marketOrder.delivery + oPrice
                Log.i("orderPriceTest", marketOrder.delivery.toString())


                marketOrder.setItems(itemList)


                // The launcher icon shows until Picasso finishes; the callback then rounds the 100
                // by 100 image.
                shopImg.setImageResource(R.mipmap.ic_launcher)
                Picasso.get()
                    .load(marketOrder.getShopImage())
                    .resize(100, 100)
                    .into(shopImg, ActiveMenuShopImageCallback(this))


                shopName.text = marketOrder.getShopName()
                // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale.
                orderPrice.text =
                    String.format(Locale.ENGLISH, "%.2f", oPrice) + " " + "JD"

                deliveryPrice.text =
                    String.format(Locale.ENGLISH, "%.2f", marketOrder.delivery) + " " + "JD"

                totalPrice.text =
                    String.format(Locale.ENGLISH, "%.2f", shopsMainFragment.total) + " " + "JD"

                // Menu-order cards get a listener that ignores clicks.
                activeOrder.setOnClickListener(ActiveCardNoOpClickListener)
            } else if (parseDeliveryOrder != null) {
                activeOrder.visibility = View.VISIBLE

                val entity = OrderUtils.initOrder(parseDeliveryOrder)

                shopImg.setImageResource(R.mipmap.ic_launcher)
                Picasso.get()
                    .load(entity.senderIcon)
                    .resize(100, 100)
                    .into(shopImg, ActiveDeliveryShopImageCallback(this))


                shopName.text = entity.senderName

                // Price and fee use their default string form, unlike the two-decimal total below.
                orderPrice.text = entity.orderPrice.toString() + " " + "JD"

                val orderValue: Double = java.lang.Double.valueOf(entity.orderPrice)

                deliveryPrice.text = entity.deliveryValue.toString() + " " + "JD"

                // The total has two decimals, so 10.0 plus 2.5 shows "12.50 JD".
                val total: Double = orderValue + java.lang.Double.valueOf(entity.deliveryValue)

                totalPrice.text = String.format(Locale.ENGLISH, "%.2f", total) + " " + "JD"

                // Tracking opens only for statuses other than "created"; see
                // ActiveOrderClickListener.
                activeOrder.setOnClickListener(ActiveOrderClickListener(this, entity))
            }
        } else {
            // Both branches hide the progress dialog before anything else, so it does not stay up
            // once the call returns.
            shopsMainFragment.hideProgressDialog()
            Toast.makeText(activeOrder.context, e.localizedMessage.toString(), Toast.LENGTH_SHORT).show()
        }
    }
}
