/*
 * Builds the parts of a two-pane navigation drawer with the Material Drawer and Crossfader
 * libraries: drawer entries, an account header for the point of sale, the full slider, the narrow
 * mini slider and the crossfader that switches between them. The header from getHeader goes into
 * getMaterialDrawerSliderView, and that slider goes into getMiniDrawerSliderView. Both sliders
 * then go into getCrossFader, which must run last because it links the mini slider back to the new
 * crossfader. Entries and the header share the distributor_font typeface on API 23 and above.
 */
package com.evvador.utility.drawer_utility

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.evvador.R
import com.evvador.datas.account.MerchantAccount
import com.evvador.utility.MyApplication
import com.mikepenz.crossfader.Crossfader
import com.mikepenz.crossfader.util.UIUtils
import com.mikepenz.iconics.typeface.IIcon
import com.mikepenz.materialdrawer.holder.ImageHolder
import com.mikepenz.materialdrawer.holder.StringHolder
import com.mikepenz.materialdrawer.model.ProfileDrawerItem
import com.mikepenz.materialdrawer.model.SectionDrawerItem
import com.mikepenz.materialdrawer.widget.AccountHeaderView
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView
import com.mikepenz.materialdrawer.widget.MiniDrawerSliderView

@Suppress("unused")
object MyDrawerUtility {

    const val TAG = "MyDrawerUtility"

    fun getPrimaryDrawerItem(
        ctx: Context,
        text: Int,
        iicon: ImageHolder,
        identifier: Long
    ): MyPrimaryDrawerItem {
        // Shortcut for entries that should not stay highlighted after a tap.
        return getPrimaryDrawerItem(ctx, text, iicon, identifier, false)
    }

    fun getPrimaryDrawerItem(
        ctx: Context,
        text: Int,
        iicon: ImageHolder,
        identifier: Long,
        isSelectable: Boolean
    ): MyPrimaryDrawerItem {
        val item = MyPrimaryDrawerItem()
        item.identifier = identifier
        item.name = StringHolder(ctx.getString(text))
        item.isSelectable = isSelectable
        item.icon = iicon

        // The custom font is applied only from Android M (API 23) onward; on older versions the
        // item keeps the library's default typeface.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            item.typeface = ResourcesCompat.getFont(ctx, R.font.distributor_font)

        return item
    }

    fun getSectionDrawerItem(
        ctx: Context,
        text: Int,
        iicon: IIcon,
        identifier: Long,
        isSelectable: Boolean
    ): SectionDrawerItem {
        val item = SectionDrawerItem()
        item.identifier = identifier
        item.name = StringHolder(ctx.getString(text))
        item.isSelectable = false

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            item.typeface = ResourcesCompat.getFont(ctx, R.font.distributor_font)

        return item
    }

    fun getMaterialDrawerSliderView(
        ctx: Activity,
        headerResult: AccountHeaderView
    ): MaterialDrawerSliderView {
        val newView = MaterialDrawerSliderView(ctx)

        newView.accountHeader = headerResult

        newView.customWidth = -1
        // Returning false leaves the click unconsumed, so the library's own handling of the tap
        // still runs.
        newView.onDrawerItemClickListener = { _, _, _ ->
            false
        }

        return newView
    }

    /**
     * Needs the activity's layout to be set already, because the content view is looked up by
     * R.id.coordinator. Both widths are converted from dp: at a density factor of 2, the full pane
     * is 600 px and the mini pane is 144 px, or 0 px when left_drawer is false.
     */
    fun getCrossFader(ctx: Activity, savedInstanceState: Bundle?, view: MaterialDrawerSliderView, miniResult: MiniDrawerSliderView): Crossfader<*> {
        val isLeftDrawer = ctx.resources.getBoolean(R.bool.left_drawer)

        val firstWidth = UIUtils.convertDpToPixel(300f, ctx).toInt()
        val secondWidth =
            UIUtils.convertDpToPixel(if (isLeftDrawer) 72f else 0f, ctx).toInt()

        val crossFader = Crossfader<View>()
            .withContent(ctx.findViewById(R.id.coordinator))
            .withFirst(view, firstWidth)
            .withSecond(miniResult, secondWidth)
            .withSavedInstance(savedInstanceState)
            .build()

        //define the crossfader to be used for the sliding, in this case from the mini drawer.
        miniResult.crossFader = CrossfadeWrapper(crossFader)

        return crossFader
    }

    fun getMiniDrawerSliderView(ctx: Activity, view: MaterialDrawerSliderView): MiniDrawerSliderView {
        val miniResult = MiniDrawerSliderView(ctx)
        miniResult.drawer = view
        miniResult.setBackgroundColor(
            ContextCompat.getColor(
                ctx,
                R.color.custom_mini_drawer_background
            )
        )
        miniResult.enableProfileClick = false
        return miniResult
    }

    fun getHeader(ctx: Activity, savedInstanceState: Bundle?): AccountHeaderView {
        val item = ProfileDrawerItem()
        val mail = MerchantAccount.getInstance().mail
        item.description = StringHolder(mail)

        // Falls back to the launcher icon both when no logo bitmap is stored and when reading the
        // point-of-sale info throws a NullPointerException.
        try {
            if (MyApplication.getPointOfSaleInfos().bitmapLogo != null) {
                val bitmapLogo = MyApplication.getPointOfSaleInfos().bitmapLogo
                val logo = ImageHolder(bitmapLogo)
                item.icon = logo
            } else {
                item.icon = ImageHolder(R.mipmap.ic_launcher)
            }
        }catch (e: NullPointerException){
            item.icon = ImageHolder(R.mipmap.ic_launcher)
        }

        // If reading the point-of-sale info throws a NullPointerException, the profile is left
        // without a name, with the merchant mail still set as its description.
        try {
            val name = MyApplication.getPointOfSaleInfos().name
            item.name = StringHolder(name)
        }catch (e: NullPointerException){
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            item.typeface = ResourcesCompat.getFont(ctx, R.font.distributor_font)

        val newHeader = AccountHeaderView(ctx)
        newHeader.addProfiles(
            item
        )
        // As with the slider's click listener, returning false leaves the header event unconsumed.
        newHeader.onAccountHeaderListener = { _, _, _ ->
            false
        }
        // Restores the header's saved state when the activity is recreated; savedInstanceState is
        // null on a first launch.
        newHeader.withSavedInstance(savedInstanceState)

        return newHeader
    }
}
