/*
 * Supplies a ViewPager with the gift record pages and builds a custom tab view for each page. Each
 * position indexes fragments, titleResIds and iconResIds in parallel, so the fragment list can be
 * no longer than the two title and icon entries.
 */
package com.quavatro.cyvozo.business.commercial.giftrecord.adapter

import android.content.Context
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.utils.ResourceUtils
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment

class GiftRecordFragmentAdapter(fm: FragmentManager, private val context: Context, private val fragments: List<CyvoZoBaseFragment>) : FragmentPagerAdapter(fm) {
    /**
     * Index 0 is the income tab and index 1 the expense tab; getPageTitle and createTabView both
     * read it by position.
     */
    private val titleResIds: Array<Int> = arrayOf(R.string.business_ft_gift_record_income_tab, R.string.business_ft_gift_record_expense_tab)


    private val iconResIds = arrayOf(R.drawable.gift_record_income_icon_selector, R.drawable.gift_record_expenses_icon_selector)

    override fun getItem(position: Int) = fragments[position]

    override fun getCount() = fragments.size


    override fun getPageTitle(position: Int): CharSequence = ResourceUtils.getString(titleResIds[position])

    /**
     * Inflates the tab layout with no parent and fills its text and icon for the position. Only
     * the tab whose position equals selectedTab is marked selected, so only that tab's selector
     * drawable shows its selected state.
     */
    fun createTabView(position: Int, selectedTab: Int): View {

        val tabView = LayoutInflater.from(context).inflate(R.layout.gift_record_tab_item, null)
        val textView = tabView.findViewById(R.id.textView) as TextView
        textView.setText(ResourceUtils.getString(titleResIds[position]))
        val imageView = tabView.findViewById(R.id.imageView) as ImageView
        imageView.setImageResource(iconResIds[position])

        if (position == selectedTab) {
            tabView.isSelected = true
        }

        return tabView


    }

}
