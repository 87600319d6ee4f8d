/*
 * Binds one topic to a list row that shows its name, a subtitle and up to three feed thumbnails,
 * and handles taps on the row and on each thumbnail. setTopicEntity sets how many thumbnails are
 * visible, rebuilds feedUsers from the first three feeds, chooses the subtitle and loads each
 * thumbnail from the gif_url inside its feed's content. onClick reads the same topic and feedUsers
 * to open the topic detail screen for a row tap, or the feed player at index 0, 1 or 2 for a
 * thumbnail tap. enterSource and playLogFrom come from the constructor and are passed on to those
 * screens.
 */
package com.quavatro.cyvozo.business.shortvideo.topic.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.shortvideo.ShortVideoLauncher;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.entity.topic.TopicEntity;
import com.quavatro.cyvozo.business.shortvideo.manager.ShortVideoNavigator;
import com.quavatro.cyvozo.business.shortvideo.player.util.ShortVideoFeedUtils;
import com.quavatro.cyvozo.business.shortvideo.ui.feed.CountFormatter;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.tabsdk.BaseTabView;

import java.util.ArrayList;
import java.util.List;

public class TopicGatherItemView extends BaseTabView implements View.OnClickListener {
    private RelativeLayout rootLayout;
    private TextView topicNameView;
    private TextView topicInfoView;

    private SimpleDraweeView imageView1;
    private SimpleDraweeView imageView2;
    private SimpleDraweeView imageView3;


    private int position;
    /**
     * Passed unchanged to the feed player on each thumbnail tap.
     */
    private int playLogFrom;
    private TopicEntity topic;
    /**
     * Stays empty until the constructor stores the caller's source, which is then sent with each
     * topic detail launch.
     */
    private String enterSource = "";
    private RelativeLayout rootView;

    /**
     * The list given to the feed player. Each time a topic with feeds is bound it is rebuilt: it
     * holds the first three feeds when there are at least three, and is empty otherwise.
     */
    private List<FeedUserInfoModel> feedUsers = new ArrayList<FeedUserInfoModel>();
    
    public TopicGatherItemView(Context context, String source, int playLogFrom) {
        super(context);
        // init runs before source and playLogFrom are stored, so during init both still hold their
        // defaults.
        init();
        this.enterSource = source;
        this.playLogFrom = playLogFrom;
    }

    @Override
    public void init() {
        super.init();

        this.setContentView(R.layout.home_short_video_topic_community_item);
        rootView = (RelativeLayout) findViewById(R.id.root_view);
        rootView.setOnClickListener(this);

        this.topicNameView = (TextView) findViewById(R.id.topic_name_txt);
        this.topicInfoView = (TextView) findViewById(R.id.topic_info_txt);
        // This looks up the same id as rootView, so it is the same view, and its click listener is
        // set a second time.
        rootLayout = (RelativeLayout) findViewById(R.id.root_view);
        rootLayout.setOnClickListener(this);

        imageView1 = (SimpleDraweeView) findViewById(R.id.topic_image_1);
        imageView2 = (SimpleDraweeView) findViewById(R.id.topic_image_2);
        imageView3 = (SimpleDraweeView) findViewById(R.id.topic_image_3);
        imageView1.setOnClickListener(this);
        imageView2.setOnClickListener(this);
        imageView3.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        if (topic != null) {
            // A row tap opens topic detail only for a topic whose isValid() holds; a tap matches
            // at most one of the views checked here.
            if (v == rootView && topic.isValid()) {
                ShortVideoLauncher.openTopicDetail(getContext(), topic.getTopicId(),topic.getTopicName(),enterSource,topic.isTopic());
            }
            if (!CollectionUtils.isEmpty(topic.getFeeds())) {
                // Each thumbnail checks the feed count and for a null entry at its index before
                // opening, so a tap on a slot with no feed does nothing; for example, with two
                // feeds a tap on imageView3 fails size >= 3.
                if (v == imageView1 && topic.getFeeds().size() >= 1 && topic.getFeeds().get(0) != null) {
                    ShortVideoNavigator.openFeedPlayer(getContext(), topic.getFeeds().get(0), feedUsers, 0, playLogFrom);
                }
                if (v == imageView2 && topic.getFeeds().size() >= 2 && topic.getFeeds().get(1) != null) {
                    ShortVideoNavigator.openFeedPlayer(getContext(), topic.getFeeds().get(1), feedUsers, 1, playLogFrom);
                }
                if (v == imageView3 && topic.getFeeds().size() >= 3 && topic.getFeeds().get(2) != null) {
                    ShortVideoNavigator.openFeedPlayer(getContext(), topic.getFeeds().get(2), feedUsers, 2, playLogFrom);
                }
            }
        }
    }

    /**
     * Call after init, because this method writes into the views that init finds; position is only
     * stored for a topic that has feeds.
     */
    public void setTopicEntity(TopicEntity topicEntity, int position) {
        this.topic = topicEntity;
        if (topic == null) {
            resetText();
            showImages(0);
        } else {
            // A topic with no feeds hides the images and clears the name and subtitle text.
            if (CollectionUtils.isEmpty(topic.getFeeds())) {
                resetText();
                showImages(0);
            } else {
                // Example: five feeds show all three images and put feeds 0 to 2 into feedUsers,
                // while two feeds show two images and leave feedUsers empty.
                int size = topic.getFeeds().size();
                showImages(size);
                if (!CollectionUtils.isEmpty(feedUsers)) {
                    feedUsers.clear();
                }
                if (topic.getFeeds().size() >= 3) {
                    feedUsers.add(topic.getFeeds().get(0));
                    feedUsers.add(topic.getFeeds().get(1));
                    feedUsers.add(topic.getFeeds().get(2));
                }
                this.position = position;
                topicNameView.setText(topic.getTopicName());
                // A non-empty subhead takes priority; otherwise the join-count string is filled
                // with the topic's uv formatted by CountFormatter.formatWanCount.
                if (!StringUtils.isEmpty(topic.getSubhead())) {
                    topicInfoView.setText(topic.getSubhead());
                }else {
                    topicInfoView.setText(String.format(ResourceUtils.getString(R.string.shortvideo_topic_join_count), CountFormatter.formatWanCount(topic.getUv())));
                }


                if (!CollectionUtils.isEmpty(topic.getFeeds())) {
                    if (topic.getFeeds().size() >= 1 && topic.getFeeds().get(0) != null) {
                        // Only a feed whose content has a non-empty gif_url loads an image.
                        // Otherwise the view is cleared.
                        String gifUrl = ShortVideoFeedUtils.parseJsonField(topic.getFeeds().get(0).content, "gif_url");
                        if (!TextUtils.isEmpty(gifUrl)) {
                            // The feed's color and the default background drawable are passed to
                            // the loader along with the URL.
                            ImageLoader.loadImage(imageView1, gifUrl,  ImageRequest.CacheChoice.DEFAULT, true, topic.getFeeds().get(0).color,R.drawable.short_video_default_bg);
                        } else {
                            imageView1.setImageURI((Uri) null);
                        }
                    }

                    // The second and third slots follow the same rule as the first, each guarded
                    // by the feed count and a null check.
                    if (topic.getFeeds().size() >= 2 && topic.getFeeds().get(1) != null) {
                        String gifUrl = ShortVideoFeedUtils.parseJsonField(topic.getFeeds().get(1).content, "gif_url");
                        if (!TextUtils.isEmpty(gifUrl)) {
                            ImageLoader.loadImage(imageView2, gifUrl,  ImageRequest.CacheChoice.DEFAULT, true, topic.getFeeds().get(1).color,R.drawable.short_video_default_bg);

                        } else {
                            imageView2.setImageURI((Uri) null);
                        }
                    }

                    if (topic.getFeeds().size() >= 3 && topic.getFeeds().get(2) != null) {
                        String gifUrl = ShortVideoFeedUtils.parseJsonField(topic.getFeeds().get(2).content, "gif_url");
                        if (!TextUtils.isEmpty(gifUrl)) {
                            ImageLoader.loadImage(imageView3, gifUrl,  ImageRequest.CacheChoice.DEFAULT, true, topic.getFeeds().get(2).color,R.drawable.short_video_default_bg);

                        } else {
                            imageView3.setImageURI((Uri) null);
                        }
                    }
                }
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the space of each hidden slot in the layout; for example,
     * size 2 shows the first two images, and any size of 3 or more shows all three.
     */
    private void showImages(int size) {
        if (size == 0) {
            imageView1.setVisibility(View.INVISIBLE);
            imageView2.setVisibility(View.INVISIBLE);
            imageView3.setVisibility(View.INVISIBLE);
        } else if (size == 1) {
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.INVISIBLE);
            imageView3.setVisibility(View.INVISIBLE);
        } else if (size == 2) {
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView3.setVisibility(View.INVISIBLE);
        } else if (size >=3) {
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            imageView3.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Clears only the text; the thumbnails are handled by showImages.
     */
    private void resetText(){
        topicNameView.setText("");
        topicInfoView.setText("");
    }
}
