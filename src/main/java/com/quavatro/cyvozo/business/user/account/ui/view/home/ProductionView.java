/*
 * Shows a horizontal list of movie entries that stays hidden until it is given some. setMovie
 * makes the view visible and binds a fresh adapter to the list. While the view is attached, a
 * dispatcher message of type 1002 clears the adapter's data and hides the view again. Tapping an
 * item opens that movie's url, titled with its title, in the in-app web activity.
 */
package com.quavatro.cyvozo.business.user.account.ui.view.home;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.account.model.VerifyInfo;
import com.quavatro.cyvozo.business.user.account.ui.adapter.GalleryProductionAdapter;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;

import java.util.ArrayList;
import java.util.List;

public class ProductionView extends CustomBaseViewLinear implements GalleryProductionAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    private GalleryProductionAdapter adapter;

    public ProductionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.homepage_productions;
    }

    @Override
    protected void initViews() {
        // Only the layout manager is set here; the list gets no adapter until setMovie receives a
        // non-empty list.
        this.recyclerView = (RecyclerView) this.findViewById(R.id.h_recyclerview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(mLayoutManager);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with the unregister in onDetachedFromWindow, so the listener only
        // reacts to type 1002 while the view is in a window.
        MessageDispatcher.getInstance().register(1002, messageListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MessageDispatcher.getInstance().unregister(1002, messageListener);
    }

    private MessageListener messageListener = new MessageListener() {
        @Override
        public void handleMessage(int type, int i1, int i2, Object object) {
            hideWhenEmpty();
        }
    };

    /**
     * The adapter is emptied rather than dropped, so clicks that arrive after hiding fail the size
     * check in onItemClick instead of opening a stale entry.
     */
    private void hideWhenEmpty() {
        if (adapter != null) {
            adapter.setMovies(new ArrayList<VerifyInfo.MovieInfo>());
        }
        setVisibility(GONE);
    }

    public void setMovie(ArrayList<VerifyInfo.MovieInfo> movies) {
        // Null or empty input is ignored outright: visibility and any adapter from an earlier call
        // stay as they were.
        if (null == movies || movies.size() == 0) {
            return;
        }
        setVisibility(VISIBLE);
        // Each call builds a new adapter and click listener rather than updating the old one.
        adapter = new GalleryProductionAdapter(getContext(), movies);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(int position) {
        List<VerifyInfo.MovieInfo> list = adapter.getMovies();
        // Guards stale positions; with 3 movies, position 3 fails 3 > 3 and nothing opens.
        if (list != null && list.size() > position) {
            VerifyInfo.MovieInfo movie = list.get(position);
            if (movie != null) {
                WebKitParam webKitParamVerify = new WebKitParam(movie.title, movie.url);
                InKeWebActivity.openLink(getContext(), webKitParamVerify);
            }

        }
    }
}
