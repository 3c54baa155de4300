package com.cyvolia.utracshop.shop.entites

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng

/**
 * A city served by inter-city trips: its name and centre.
 */
class Cities() : Parcelable {
    var name: String = ""
    var location: LatLng = LatLng(0.0, 0.0)

    private constructor(parcel: Parcel) : this() {
        name = parcel.readString() ?: ""
        location = parcel.readParcelable(LatLng::class.java.classLoader) ?: LatLng(0.0, 0.0)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeParcelable(location, flags)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Cities> {
            override fun createFromParcel(parcel: Parcel): Cities = Cities(parcel)
            override fun newArray(size: Int): Array<Cities?> = arrayOfNulls(size)
        }
    }
}
