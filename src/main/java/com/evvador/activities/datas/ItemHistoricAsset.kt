/*
 * Shows a screen of three swipeable tabs, each an ItemHistoricAssetFragment built with the
 * argument 1, 3 or 4, under a toolbar, a filter dropdown and a refresh button. The activity keeps
 * the chosen dropdown index in positionSpinnerFilterAsset. It passes that index to the visible
 * page through refreshFragment when the dropdown changes, when the refresh button is tapped and
 * when a tab is selected. The nested ViewPagerAdapter holds the pages and their tab labels in two
 * parallel lists. addFragment must fill both lists before the adapter is set on the pager and
 * TabLayoutMediator attaches, since the mediator reads labels by position.
 */
package com.evvador.activities.datas

import android.os.Bundle
import android.view.MenuItem
import android.widget.ArrayAdapter
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.evvador.R
import com.evvador.activities.MyAppCompatActivity
import com.evvador.fragments.ItemHistoricAssetFragment
import com.evvador.utility.Debug
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputLayout

class ItemHistoricAsset : MyAppCompatActivity() {
    private lateinit var adapterViewPager: ViewPagerAdapter

    private val TAG : String = "ItemHistoricAsset"

    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager2
    /**
     * Index into the dropdown's three values, where 0 is actives, 1 useds and 2 expireds. It
     * starts at 0 and changes only when an item is picked.
     */
    private var positionSpinnerFilterAsset = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.item_historic_asset)

        val toolbar: MaterialToolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.title = getString(R.string.item_historic_asset)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        tabLayout = findViewById(R.id.tabs)
        viewPager = findViewById(R.id.viewpager)

        val refreshIcon = findViewById<MaterialButton>(R.id.refreshIcon)

        // Reuses the last picked filter, so a refresh keeps the dropdown's choice.
        refreshIcon.setOnClickListener {
            refreshFragment(positionSpinnerFilterAsset)
        }

        adapterViewPager = ViewPagerAdapter(
            this
        )

        val filterSpinner: TextInputLayout = findViewById(R.id.filter_list)
        val filterSpinnerValues = arrayOf(
            getString(R.string.actives),
            getString(R.string.useds),
            getString(R.string.expireds)
        )

        val filterSpinnerAdapter = filterSpinner.editText as MaterialAutoCompleteTextView
        filterSpinnerAdapter.setAdapter(ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, filterSpinnerValues))

        // refreshFragment gets the new position as its argument, so calling it before the field is
        // stored still sends the picked filter.
        filterSpinnerAdapter.setOnItemClickListener { _, _, position, _ ->
            refreshFragment(position)
            positionSpinnerFilterAsset = position
        }

        // Passing false shows the first value without filtering the dropdown's list.
        filterSpinnerAdapter.setText(filterSpinnerValues[positionSpinnerFilterAsset], false)

        // Pages are added in tab order, and the title and icon land at the same index in content
        // as the page does in fragments.
        adapterViewPager.addFragment(ItemHistoricAssetFragment(1), getString(R.string.assets), R.drawable.ic_action_giftcard)
        adapterViewPager.addFragment(ItemHistoricAssetFragment(3), getString(R.string.gift_cards), R.drawable.ic_action_giftcard)
        adapterViewPager.addFragment(ItemHistoricAssetFragment(4), getString(R.string.check_cards), R.drawable.ic_action_giftcard)

        viewPager.adapter = adapterViewPager
        // A limit of 3 with only three pages keeps every page created as the user swipes between
        // them.
        viewPager.offscreenPageLimit = 3

        // For each position the mediator creates a tab and calls createTabIcon to set its text and
        // icon from content.
        TabLayoutMediator(
            tabLayout, viewPager
        ) { tab, i ->
            Debug.d(TAG, "TabLayoutMediator $i")
            adapterViewPager.createTabIcon(tab, i)
        }.attach()


        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val tabIconPosition = tab.position
                Debug.d(TAG, "onTabSelected $tabIconPosition")
                Debug.d(TAG, "positionSpinnerFilterAsset = $positionSpinnerFilterAsset")
                // Reapplies the stored filter to the newly selected page, so it matches the
                // dropdown even if the filter changed while another tab was shown.
                refreshFragment(positionSpinnerFilterAsset)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val tabIconPosition = tab.position
                Debug.d(TAG, "onTabUnselected $tabIconPosition")
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                val tabIconPosition = tab.position
                Debug.d(TAG, "onTabReselected $tabIconPosition")
            }
        })
    }

    internal fun refreshFragment(filter : Int) {
        // Looks up the current tab's page among those the pager has added, tagged "f" and its item
        // id: after the screen turns, these are the pages the system recreated, not the ones built
        // again in onCreate. All three tabs hold an ItemHistoricAssetFragment, so the cast holds.
        val fragment = supportFragmentManager.findFragmentByTag("f" + adapterViewPager.getItemId(tabLayout.selectedTabPosition)) as ItemHistoricAssetFragment
        fragment.refreshAssetWithFilter(filter)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The toolbar's up arrow arrives as android.R.id.home and closes this screen.
        if (id == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        class ViewPagerAdapter(
            fragmentActivity: FragmentActivity
        ) : FragmentStateAdapter(fragmentActivity) {

            /**
             * content and fragments stay the same length and index-aligned, because addFragment
             * appends to both.
             */
            private val content: MutableList<TabHomeItem> = ArrayList()
            private val fragments: MutableList<Fragment> = ArrayList()

            override fun getItemCount(): Int {
                return fragments.size
            }

            /**
             * Hands back the stored instance. FragmentStateAdapter's default item id is the
             * position, so the pages get the tags f0, f1 and f2 that refreshFragment looks up.
             */
            override fun createFragment(position: Int): Fragment {
                return fragments[position]
            }

            fun addFragment(fragment: Fragment, title: String, drawable: Int) {
                content.add(TabHomeItem(title, drawable))
                fragments.add(fragment)
            }

            /**
             * An index past the end of content throws inside the try, and the error is logged
             * while the tab is left without text or icon.
             */
            fun createTabIcon(tab: TabLayout.Tab, i: Int) {
                try {
                    tab.text = content[i].title
                    tab.setIcon(content[i].drawable)
                } catch (e: Exception) {
                    Debug.e(
                        "ItemHistoricAsset",
                        "Exception " + e.message
                    )
                }
            }
        }
        /**
         * drawable holds a drawable resource id, and title is nullable although addFragment only
         * passes a non-null String.
         */
        data class TabHomeItem(val title: String?, val drawable: Int)
    }
}
