/*
 * Glide helpers that load images into an ImageView, either from an in-memory bitmap or from a
 * cached product file on external storage. Exceptions in both paths are caught and logged, so a
 * failed load leaves the view as it was instead of crashing.
 */
package com.evvador.datas

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.evvador.utility.CustomBrands
import com.evvador.utility.Debug

import java.io.File

class GlideImageOrderable {

    companion object {
        const val TAG = "GlideImageOrderable"

        /**
         * A null ctx or img fails at the !! assertions inside the try, so that case is only
         * logged.
         */
        fun execute(ctx: Context?, img: ImageView?, bmp: Bitmap?){

            try {
                Glide
                    .with(ctx!!)
                    .load(bmp)
                    .apply(RequestOptions.fitCenterTransform())
                    .into(img!!)
            } catch (e:Exception) {
                Debug.e(TAG,"Exception "+e.message)
            }
        }

        /**
         * The file path is the app's external files directory plus p_images/product-<id>.png.
         * Example: id 42 gives product-42.png. With hide set, the view is set to GONE first and
         * made visible again only when the file exists and the load was issued, so a product
         * without a file stays hidden.
         */
        fun execute(ctx: Context?, img: ImageView, product_id: Long, hide: Boolean){
            if(hide)
                img.visibility  = View.GONE

            try {
                val file = File(ctx!!.getExternalFilesDir(null).toString() + "/p_images")
                val f = File(file,"product-$product_id.png")
                if (f.exists()) {
                    // Brand settings pick the shape: a circle crop, or rounded corners with a
                    // brand-specific radius.
                    val requestOptions = if(CustomBrands.isOrderableListImageCircle(ctx)) RequestOptions.circleCropTransform() else RequestOptions.bitmapTransform(RoundedCorners(CustomBrands.getOrderableListImageRadius(ctx)))
                    requestOptions
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .signature(ObjectKey("product-$product_id.png"))

                    requestOptions.centerInside()
                    requestOptions.format(DecodeFormat.PREFER_ARGB_8888)

                    Glide.with(ctx).load(Uri.fromFile(f)).apply(requestOptions).transition(DrawableTransitionOptions.withCrossFade()).into(img)

                    if(hide)
                        img.visibility  = View.VISIBLE
                }
            }
            catch (e: Exception){
                Debug.d(TAG, "Exception "+e.message)
            }
        }
    }
}
