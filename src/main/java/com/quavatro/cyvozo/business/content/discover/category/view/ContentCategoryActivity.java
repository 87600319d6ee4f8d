/*
 * Hosts the category list screen. It creates or reuses the list fragment, wires it to a new
 * presenter and model, and forwards resume, pause and destroy to the presenter. This way the
 * refresh timers run only between onResume and onPause.
 */
package com.quavatro.cyvozo.business.content.discover.category.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.content.discover.category.ContentCategoryPresenter;
import com.quavatro.cyvozo.business.content.discover.category.model.ContentCategoryModelImpl;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

public class ContentCategoryActivity extends OnePageSwipebackActivity {

    private ContentCategoryPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_activity_common);
        initContent();
    }

    private void initContent() {
        ContentCategoryFragment mFragment = (ContentCategoryFragment) getSupportFragmentManager().findFragmentById
                (R.id.content_category_list_container);
        // After recreation the existing fragment is reused, but it still gets a new presenter and
        // model.
        if (mFragment == null) {
            mFragment = ContentCategoryFragment.newInstance();
            addFragment(getSupportFragmentManager(), mFragment, R.id.content_category_list_container);
            // The fragment reads keyword, category_key and title_name from these extras in
            // onViewCreated. This works because the committed transaction runs later, not during
            // add.
            mFragment.setArguments(this.getIntent().getExtras());
        }
        ContentCategoryModelImpl mModel = new ContentCategoryModelImpl();
        presenter = new ContentCategoryPresenter(mFragment, mModel);
        // Must run before the fragment's view is created, since onViewCreated calls
        // presenter.setKeyword and loadItems.
        mFragment.setPresenter(presenter);
        presenter.onCreate();
    }

    public void addFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment, int frameId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frameId, fragment);
        transaction.commitAllowingStateLoss();
    }


    @Override
    protected void initPage() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts both the full reload timer and the visible-range timer.
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

}
