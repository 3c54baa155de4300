/*
 * Picasso callback that rounds the menu order's shop icon after it loads into shopImg; a failed
 * load leaves the current image unchanged.
 */
package com.cyvolia.utrac.buyer.fragments

import android.graphics.drawable.BitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.squareup.picasso.Callback

internal class ActiveMenuShopImageCallback(private val activeOrderCallback: ActiveOrderCallback) :
    Callback {
    override fun onSuccess() {
        // The cast requires a BitmapDrawable in shopImg; a different drawable type throws.
        val mDrawable = activeOrderCallback.shopImg.drawable as BitmapDrawable
        val mBitmap = mDrawable.bitmap
        val mDrawableRound =
            RoundedBitmapDrawableFactory.create(activeOrderCallback.shopsMainFragment.resources, mBitmap)
        // A radius of half the width turns the square 100 by 100 load into a circle with radius
        // 50.
        mDrawableRound.cornerRadius = mBitmap.width.toFloat() / 2
        activeOrderCallback.shopImg.setImageDrawable(mDrawableRound)
    }

    override fun onError(e: Exception) {}
}
