/*
 * Picasso callback that replaces the delivery shop's loaded icon in shopImg with a circular copy
 * once loading succeeds; on failure it leaves the image as it was.
 */
package com.cyvolia.utrac.buyer.fragments

import android.graphics.drawable.BitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.squareup.picasso.Callback

internal class ActiveDeliveryShopImageCallback(private val activeOrderCallback: ActiveOrderCallback) :
    Callback {
    override fun onSuccess() {
        // The cast expects the loaded drawable to be a BitmapDrawable; any other type throws here.
        val mDrawable = activeOrderCallback.shopImg.drawable as BitmapDrawable
        val mBitmap = mDrawable.bitmap
        val mDrawableRound =
            RoundedBitmapDrawableFactory.create(activeOrderCallback.shopsMainFragment.resources, mBitmap)
        // Half the width as radius makes a square bitmap round, e.g. the 100 px wide load gives
        // 50.
        mDrawableRound.cornerRadius = mBitmap.width.toFloat() / 2
        activeOrderCallback.shopImg.setImageDrawable(mDrawableRound)
    }

    override fun onError(e: Exception) {}
}
