/*
 * Shows gift records on two pages, income and expense, in a swipeable pager with tabs, and opens
 * on the page whose index the caller puts in the intent under the FROM_PAGE key. onCreate builds
 * both fragments, gives them to the adapter, binds the tabs to the pager and then sets a custom
 * view on each tab. The filter button passes the tap to the fragments by asking each non-hidden
 * income or expense fragment to show its area dialog. Entering and leaving the screen both slide
 * from the right.
 */
package com.quavatro.cyvozo.business.commercial.giftrecord

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.utils.log.Logger
import com.quavatro.cyvozo.business.commercial.giftrecord.adapter.GiftRecordFragmentAdapter
import com.quavatro.cyvozo.business.commercial.giftrecord.ui.GiftRecordExpenseFragment
import com.quavatro.cyvozo.business.commercial.giftrecord.ui.GiftRecordIncomeFragment
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment
import com.quavatro.cyvozo.common.widget.base.SwipeBackActivity

class GiftRecordActivity : SwipeBackActivity(), View.OnClickListener {

    private lateinit var adapter: GiftRecordFragmentAdapter
    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout

    /**
     * Page index from the intent, also passed to createTabView for every tab; 0 when the extra is
     * absent.
     */
    private var currentPage: Int = 0
    private val fragments = ArrayList<CyvoZoBaseFragment>()

    companion object {
        // Exposed only through the getters below; callers use fromPageKey1 as the extra key and
        // the two types to build the fragments.
        private var fromPageKey = "FROM_PAGE"
        private var incomeType = 1
        private var expenseType = 2

        val fromPageKey1: String
            get() = fromPageKey

        val incomeType1: Int
            get() = incomeType

        val expenseType1: Int
            get() = expenseType
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.slide_right_in, R.anim.empyt_anim)
        setContentView(R.layout.activity_gift_record)

        currentPage = intent.getIntExtra(fromPageKey1, 0)

        val back = findViewById(R.id.gift_record_back) as ImageView
        back.setOnClickListener(this)
        val areaFilter = findViewById(R.id.gift_record_filter) as TextView
        areaFilter.setOnClickListener(this)


        tabLayout = findViewById(R.id.gift_record_sliding_tabs) as TabLayout
        viewPager = findViewById(R.id.gift_record_viewpager) as ViewPager

        // The order of adding sets the pager index: 0 is income and 1 is expense, so FROM_PAGE = 1
        // opens the expense page.
        fragments.add(GiftRecordIncomeFragment.newInstance(incomeType1))
        fragments.add(GiftRecordExpenseFragment.newInstance(expenseType1))

        adapter = GiftRecordFragmentAdapter(supportFragmentManager, this, fragments)
        viewPager.adapter = adapter
        // setupWithViewPager builds the tabs from the adapter, so custom tab views can only be set
        // after this call.
        tabLayout.setupWithViewPager(viewPager)
        viewPager.currentItem = currentPage

        (0..tabLayout.tabCount - 1)
                .forEach { (tabLayout.getTabAt(it) as TabLayout.Tab).setCustomView(adapter.createTabView(it, currentPage)) }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.gift_record_back) {
            finish()
        } else if (v.id == R.id.gift_record_filter) {
            // Walks every fragment the manager holds, not only the pager's current one; each one
            // that isn't hidden and is of either record type gets the call.
            supportFragmentManager.fragments
                    .forEach {
                        Logger.debug("it=%s, it.isVisible=%s, it.isHidden=%s", it, it.isVisible, it.isHidden)
                        if (!it.isHidden) {
                            if (it is GiftRecordIncomeFragment) {
                                it.showAreaSelectDialog()
                            } else if (it is GiftRecordExpenseFragment) {
                                it.showAreaSelectDialog()
                            }
                        }
                    }
        }
    }

    /**
     * Overriding finish applies the exit animation to every close path, including the back button.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.empyt_anim, R.anim.slide_right_out)
    }
}
