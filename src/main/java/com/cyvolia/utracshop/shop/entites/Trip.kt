package com.cyvolia.utracshop.shop.entites

import android.os.Parcel
import android.os.Parcelable

/**
 * A scheduled trip of a driver between two cities, with its leaving times and dates.
 */
class Trip(
    val driver: DriverObject?,
    val city1: String?,
    val city2: String?,
    val leavingTime: String,
    val scheduleDate1: String,
    val leavingTime1: String?,
    val leavingTime2: String,
    val scheduleDate: String?
) : Parcelable {

    private constructor(parcel: Parcel) : this(
        parcel.readParcelable(DriverObject::class.java.classLoader),
        parcel.readString(),
        parcel.readString(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readString() ?: "",
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(driver, flags)
        parcel.writeString(city1)
        parcel.writeString(city2)
        parcel.writeString(leavingTime)
        parcel.writeString(scheduleDate1)
        parcel.writeString(leavingTime1)
        parcel.writeString(leavingTime2)
        parcel.writeString(scheduleDate)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Trip> {
            override fun createFromParcel(parcel: Parcel): Trip = Trip(parcel)
            override fun newArray(size: Int): Array<Trip?> = arrayOfNulls(size)
        }
    }
}
