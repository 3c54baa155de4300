/*
 * Order line of quantity, title, price and item ID that Android can write to and rebuild from a
 * Parcel via CREATOR.
 */
package com.cyvolia.utrac.buyer.entities

import android.os.Parcel
import android.os.Parcelable

data class Order2Entity(val quantity: Int, val title: String?, val price: Double, val itemID: String?) : Parcelable {
    /**
     * Reads in the same int, string, double, string order that writeToParcel uses; a Parcel keeps
     * no field names, so reordering either side corrupts the values.
     */
    constructor(parcel: Parcel) :
            this(parcel.readInt(),
                    parcel.readString(),
                    parcel.readDouble(),
                    parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(quantity)
        parcel.writeString(title)
        parcel.writeDouble(price)
        parcel.writeString(itemID)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Order2Entity> {
        override fun createFromParcel(parcel: Parcel): Order2Entity {
            return Order2Entity(parcel)
        }

        override fun newArray(size: Int): Array<Order2Entity?> {
            return arrayOfNulls(size)
        }
    }
}
