package com.cyvolia.utracshop.shop.entites

import android.os.Parcel
import android.os.Parcelable

/**
 * A driver offering trips: id, name, user name (phone), car and wallet.
 */
class DriverObject(
    val driverId: String?,
    val driverName: String?,
    val driverUsername: String?,
    val driverCarType: String?,
    val driverCarColor: String?,
    val driverCarPlate: String?,
    val driverWallet: String?
) : Parcelable {

    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(driverId)
        parcel.writeString(driverName)
        parcel.writeString(driverUsername)
        parcel.writeString(driverCarType)
        parcel.writeString(driverCarColor)
        parcel.writeString(driverCarPlate)
        parcel.writeString(driverWallet)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DriverObject> {
            override fun createFromParcel(parcel: Parcel): DriverObject = DriverObject(parcel)
            override fun newArray(size: Int): Array<DriverObject?> = arrayOfNulls(size)
        }
    }
}
