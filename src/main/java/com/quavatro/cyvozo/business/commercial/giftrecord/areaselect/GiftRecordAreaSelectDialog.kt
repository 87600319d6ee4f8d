/*
 * Shows a full-width dialog anchored to the bottom of the screen that lists areas for the current
 * gift record tab, and reports the city code of a tapped row to a callback. onCreate sizes and
 * positions the window and sets the content, then initView wires up the RecyclerView. Tab 0 reads
 * the income area list and tab 1 the expense list from the shared data manager. The loaded list is
 * only logged and decides whether the list is filled at all; the adapter itself receives a fixed
 * set of six AreaModel entries.
 */
package com.quavatro.cyvozo.business.commercial.giftrecord.areaselect

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog
import com.quavatro.cyvozo.base.utils.log.Logger

/**
 * 地区选择
 */

class GiftRecordAreaSelectDialog(context: Context, private val currentTabIndex: Int) : CommonDialog(context, R.style.DialogWithOutAnimation) {


    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAdapter: GiftRecordAreaSelectAdapter

    /**
     * Assigned through setCallback; reading it before that assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mCallback: OnAreaSelectListener


    interface OnAreaSelectListener {

        fun onAreaSelected(cityCode: Int)
    }

    /**
     * The window is configured after super.onCreate and before setContentView. Width fills the
     * screen, height comes from a dimension resource, and touching outside the dialog or pressing
     * back cancels it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window!!.setWindowAnimations(R.style.dialog_animation)
        val attributes = window!!.attributes
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        val resources = context.resources
        attributes.height = resources.getDimensionPixelOffset(R.dimen.business_ft_gift_select_dialog_height)
        window!!.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        setContentView(R.layout.gift_record_city_select_layout)
        initView()
    }

    fun initView(){
        // Needs setContentView to have run first, because findViewById searches the dialog's
        // content.
        mRecyclerView = findViewById(R.id.gift_record_city_select_recyleview) as RecyclerView

        mRecyclerView.layoutManager =LinearLayoutManager(context)
        mRecyclerView.setHasFixedSize(true)

        // A tab index other than 0 or 1, or a null list for the chosen tab, leaves the
        // RecyclerView without an adapter, so the dialog opens empty.
        when (currentTabIndex) {
            0 -> {
                val areaList = GiftRecordAreaSelectDataManager.instance.value.incomeArea
                if (areaList != null) {

                    Logger.debug(areaList.toString())
                    mAdapter = GiftRecordAreaSelectAdapter(context)

                    mAdapter.setData(
                            listOf(
                                    AreaModel(0, "", 300),
                                    AreaModel(0, "", 102),
                                    AreaModel(0, "", 45),
                                    AreaModel(0, "", 45),
                                    AreaModel(0, "", 23),
                                    AreaModel(0, "", 5)
                            )
                    )
                    mRecyclerView.adapter = mAdapter
                    mAdapter.setOnItemClickListener(object : GiftRecordAreaSelectAdapter.OnItemClickListener {
                        override fun onItemClick(view: View, model: AreaModel) {
                            // Passes the tapped row's city code on. The listener is set after the
                            // adapter is attached, which still works because onClick reads it at
                            // tap time.
                            mCallback?.onAreaSelected(model.getCityCode())
                        }

                    }
                    )
                }
            }


            1 -> {
                val areaList = GiftRecordAreaSelectDataManager.instance.value.expenseArea
                if (areaList != null) {
                    Logger.debug(areaList.toString())
                    mAdapter = GiftRecordAreaSelectAdapter(context)

                    mAdapter.setData(
                            listOf(
                                    AreaModel(0, "", 560),
                                    AreaModel(0, "", 140),
                                    AreaModel(0, "", 45),
                                    AreaModel(0, "", 2),
                                    AreaModel(0, "", 13),
                                    AreaModel(0, "", 0)
                            )
                    )
                    mRecyclerView.adapter = mAdapter
                    mAdapter.setOnItemClickListener(object : GiftRecordAreaSelectAdapter.OnItemClickListener {
                        override fun onItemClick(view: View, model: AreaModel) {
                            mCallback?.onAreaSelected(model.getCityCode())
                        }

                    }
                    )
                }
            }
        }
    }




    /**
     * Replaces any earlier callback, so only the last one registered receives selections.
     */
    fun setCallback(callback: OnAreaSelectListener) {
        mCallback = callback
    }
}
