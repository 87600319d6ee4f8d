/*
 * Bottom popup that offers delete or cancel for one accompaniment. The constructor inflates its
 * layout, makes it full width and focusable, and wires both buttons to onClick. Like
 * AccoSearchCell, onClick routes through RoomVisitorAspect with a closure whose run() calls
 * handleClick. Delete removes the item from AccoDownloadManager, sends an uncollect request, calls
 * the listener with the model and dismisses; cancel calls the one-argument callback and dismisses.
 * The context must be an Activity because the constructor casts it.
 */
package com.quavatro.cyvozo.business.room.acco.ui.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.acco.model.manager.AccoDownloadManager;
import com.quavatro.cyvozo.business.room.acco.model.manager.AccoService;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.entity.acco.AccoModel;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@SuppressLint("InflateParams")
public class AccoDeletePopup extends PopupWindow
        implements View.OnClickListener {

    /**
     * The two-argument callback follows a delete; the one-argument callback follows a cancel.
     */
    public interface DeleteListener {
        public void onDelete(AccoDeletePopup popup, AccoModel acco);

        public void onDelete(AccoDeletePopup popup);
    }

    private static JoinPoint.StaticPart clickStaticPart;

    private View contentView;
    private TextView deleteText;
    private TextView cancelText;

    /**
     * Optional. When it is null, buttons still dismiss, and delete still removes and uncollects
     * the item.
     */
    private DeleteListener listener;
    private AccoModel acco;
    private Activity activity;

    static {
        initStaticParts();
    }

    // join point description for the click advice
    private static void initStaticParts() {
        Factory factory = new Factory("DownloadedAccompanyDeletePopup.java", AccoDeletePopup.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                "com.quavatro.cyvozo.business.room.acco.ui.popup.DownloadedAccompanyDeletePopup", "android.view.View",
                "v", "", "void"), 83);
    }

    public AccoDeletePopup(Context context, AccoModel acco) {
        super(context);

        this.acco = acco;
        // Throws ClassCastException if the context is not an Activity.
        activity = (Activity) context;
        // Inflated with no parent because a popup has no parent view; this is why the class
        // suppresses the InflateParams lint.
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_downloaded_accompany_delete, null);
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        this.setBackgroundDrawable(activity.getResources().getDrawable(R.color.inke_color_29));

        deleteText = (TextView) findView(R.id.txt_delete);
        deleteText.setOnClickListener(this);
        cancelText = (TextView) findView(R.id.txt_cancel);
        cancelText.setOnClickListener(this);
    }

    public void setOnButtonClickListener(DeleteListener listener) {
        this.listener = listener;
    }

    /**
     * contentView is assigned in the constructor before both lookups that use this.
     */
    private View findView(int id) {
        return (contentView == null) ? null : contentView.findViewById(id);
    }

    static final void handleClick(AccoDeletePopup popup, View v, JoinPoint point) {
        // Any other id only dismisses the popup.
        switch (v.getId()) {
            case R.id.txt_cancel: {
                if (null != popup.listener) {
                    popup.listener.onDelete(popup);
                }
                popup.dismiss();
            }
            break;

            case R.id.txt_delete: {
                // The local removal comes before the server call and the listener, so the listener
                // runs after the manager has dropped the item. The uncollect result goes to a
                // DefaultSubscriber tagged with this label.
                AccoDownloadManager.getInstance().removeAcco(popup.acco);
                AccoService.getInstance().uncollectTrack(popup.acco.track.id)
                        .subscribe(new DefaultSubscriber("DownloadedAccompanyDeletePopup deleteAcco()"));

                if (null != popup.listener) {
                    // AccoDownloadedCell uses this to remove its row when the track ids match.
                    popup.listener.onDelete(popup, popup.acco);
                }

                popup.dismiss();
            }
            break;

            default: {
                popup.dismiss();
            }
            break;
        }

    }

    // the click is handled through the visitor aspect
    @Override
    public void onClick(View v) {
        JoinPoint point = Factory.makeJP(clickStaticPart, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        Object[] state = {this, v, point};
        // The state order {popup, view, point} must match the indices that AccoDeleteClosure.run
        // reads.
        aspect.aroundOnClick(new AccoDeleteClosure(state).linkClosureAndJoinPoint(69648));
    }

}
