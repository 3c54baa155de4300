/*
 * Click listener for a delivery-order card: for any status except "created" it opens
 * TrackOrderActivity with the order entity, and for "created" it does nothing.
 */
package com.cyvolia.utrac.buyer.fragments

import android.content.Intent
import android.view.View
import com.cyvolia.utrac.buyer.activities.TrackOrderActivity
import com.cyvolia.utrac.buyer.entities.OrderEntity

internal class ActiveOrderClickListener(
    private val activeOrderCallback: ActiveOrderCallback,
    private val orderEntity: OrderEntity
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        if (orderEntity.orderStatus != "created") {
            val fragment = activeOrderCallback.shopsMainFragment
            val intent = Intent(fragment.requireContext(), TrackOrderActivity::class.java)
            // Passing the entity as an extra requires OrderEntity to be Serializable or
            // Parcelable.
            intent.putExtra("order_entity", orderEntity)
            // Starting for a result with TRACK_LOCATION_RESULT routes the activity's outcome back
            // to this fragment.
            fragment.startActivityForResult(intent, fragment.TRACK_LOCATION_RESULT)
        } else if (orderEntity.orderStatus == "created") {
        }
    }
}
