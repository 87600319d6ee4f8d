package com.quavatro.cyvozo.business.commercial.giftrecord.base

import android.os.Bundle
import android.view.View
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment

abstract class LazyLoadFragment : CyvoZoBaseFragment() {

  private var visibleToUser = false
  private var viewReady = false
  private var dataLoaded = false

  /**
   * Visibility can arrive before or after the view exists; both paths call lazyLoad, so whichever
   * comes last triggers loading.
   */
  override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    super.setUserVisibleHint(isVisibleToUser)
    visibleToUser = isVisibleToUser
    lazyLoad(false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    initView(view)
    // Set only after initView, so loadData never runs before the views are bound.
    viewReady = true
    lazyLoad(false)
  }

  abstract fun initView(view: View)

  protected abstract fun loadData()

  /**
   * Loads data once the view exists and the fragment is visible;
   * later calls load again only when [forceLoad] is set.
   */
  fun lazyLoad(forceLoad: Boolean) {
    if (viewReady && visibleToUser) {
      if (!dataLoaded || forceLoad) {
        loadData()
        // Set after loadData returns; if loadData throws, the next call retries.
        dataLoaded = true
      }
    }
  }
}
