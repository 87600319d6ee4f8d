/*
 * One square grid cell in the cast picture picker, showing a photo thumbnail and a check icon. The
 * adapter creates it, initViews2 sizes it from the static dimensions the picker sets, and bind
 * loads the photo and draws the check from the item's isSelected flag. A tap on the check area
 * passes through RoomVisitorAspect's around advice into handleClick. handleClick posts a
 * CastPicSelectEvent and marks the cell checked, and the picker later calls resetCheck on this
 * cell when another one is chosen.
 */
package com.quavatro.cyvozo.business.audio.castpic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.cell.BindableCell;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.common.widget.dialog.pickimage.model.PhotoItem;
import com.quavatro.cyvozo.mechanism.localimage.ImageLoader;

import de.greenrobot.event.EventBus;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class CastPicThumbnailCell extends CustomBaseViewRelative implements View.OnClickListener, BindableCell {
    /**
     * Shared by all cells and set by the picker before the adapter is created; they are read only
     * in initViews2 and bind, so a cell built earlier keeps its old container size.
     */
    public static int thumbnailWidth;
    public static int thumbnailHeight;
    private static JoinPoint.StaticPart clickStaticPart;

    private RelativeLayout container;
    private ImageView thumbnailView;

    private ImageView checkView;
    private RelativeLayout checkContainer;
    /**
     * Null until bind runs; handleClick posts whatever this holds.
     */
    private PhotoItem photoInfo;
    private Context context;

    static {
        initStaticParts();
    }

    // AspectJ join point description of onClick
    private static void initStaticParts() {
        Factory factory = new Factory("CastPicThumbnailCell.java", CastPicThumbnailCell.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.audio.castpic.CastPicThumbnailCell",
                "android.view.View", "v", "", "void"), 74);
    }

    public CastPicThumbnailCell(Context context) {
        super(context);
        this.context = context;

    }

    @Override
    protected int getLayoutId() {
        return R.layout.cast_pic_thumbnail_cell;
    }

    @Override
    protected void initViews2() {
        this.container = (RelativeLayout) this.findViewById(R.id.cell_container);
        this.thumbnailView = (ImageView) this.findViewById(R.id.img_photo_thumbnail);

        this.checkContainer = (RelativeLayout) this.findViewById(R.id.check_container);
        // Both the check container and the icon inside it take clicks, so a tap on either selects
        // the photo.
        this.checkContainer.setOnClickListener(this);
        this.checkView = (ImageView) this.findViewById(R.id.thumbnail_check);
        this.checkView.setOnClickListener(this);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        // The square size is written into the container's existing layout params.
        params.width = thumbnailWidth;
        params.height = thumbnailHeight;
    }

    @Override
    public void bind(Object data, int position) {
        photoInfo = (PhotoItem) data;
        // The placeholder goes in first so a reused cell doesn't show its previous photo while
        // this one loads.
        thumbnailView.setImageResource(R.drawable.default_pic_s);
        ImageLoader.getInstance().displayImage(photoInfo.path, thumbnailWidth, thumbnailHeight, thumbnailView);
        // The icon follows the item's isSelected flag, which the picker keeps in sync, so the
        // check survives scrolling and reuse.
        if (photoInfo.isSelected)
            checkView.setImageResource(R.drawable.cast_pic_thumbnail_checked);
        else
            checkView.setImageResource(R.drawable.cast_pic_thumbnail_unchecked);
    }

    // Click body, run through the visitor aspect's around advice
    static final void handleClick(CastPicThumbnailCell cell, View v, JoinPoint point) {
        switch (v.getId()) {
            case R.id.check_container:
            case R.id.thumbnail_check:
                // Posts before setting its own checked icon, because the picker handles the event
                // at once on the main thread and resets the previous cell; re-tapping the same
                // cell still ends up checked.
                EventBus.getDefault().post(new CastPicSelectEvent(cell.photoInfo, cell));
                cell.checkView.setImageResource(R.drawable.cast_pic_thumbnail_checked);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // handleClick runs only if RoomVisitorAspect's around advice proceeds with this closure.
        JoinPoint point = Factory.makeJP(clickStaticPart, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.aspectOf();
        Object[] os = {this, v, point};
        aspect.aroundClick(new CastPicThumbnailClickClosure(os).linkClosureAndJoinPoint(69648));
    }

    /**
     * Called by the picker on the previously selected cell; it changes only the icon, not the
     * item's flag.
     */
    public void resetCheck() {
        checkView.setImageResource(R.drawable.cast_pic_thumbnail_unchecked);
    }
}
