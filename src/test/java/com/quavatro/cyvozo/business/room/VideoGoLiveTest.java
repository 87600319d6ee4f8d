package com.quavatro.cyvozo.business.room;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.quavatro.cyvozo.InKeApplication;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.main.MainFrames;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.room.ui.activity.CreateRoomActivity;
import com.quavatro.cyvozo.business.shortvideo.manager.RecordResourceManager;
import com.quavatro.cyvozo.business.user.FromStart;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginTypeModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Map;

import backend.Backend;
import backend.Rooms;
import backend.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Going live with video as a user does it: the home title's room button creates the live that the
 * back end gives him, a video live, and he gets the create-room screen, whose start button puts
 * him, live, in the host's room; ending it there, the end screen's back-to-home takes him back to
 * the main screen. His room is drawn as a phone draws it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InKeApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoGoLiveTest {
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.startAll(0).install();
        // the media SDK's device table, which the main screen asks: this phone takes beauty settings
        backend.route("GET_SDK_INFO", "/api/sdk/info", call -> {
            Map<String, Object> answer = Backend.ok();
            answer.put("info", Collections.singletonMap("beauty", 1));
            return answer;
        });
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void theRoomButtonPutsAVideoHostInHisRoom() throws Exception {
        Users users = backend.part(Users.class);
        Users.Account me = users.addUser("8613800020601", "host of faces");
        backend.part(Rooms.class).allowVideoLive(me.id);
        MainLooperAwait.fetchServiceInfo("GET_SDK_INFO");
        MainActivity main = FromStart.main(users, me);
        // as the phone login that gave him the session sets it, and keeps him
        UserManager.getInstance().setLoginType(new LoginTypeModel("login_type_phone"));
        UserManager.getInstance().updateUser(new UserModel(me.id, me.nick, me.portrait));
        MainFrames.next();
        // the main screen asked the device table on its resume; its answer offers the beauty setting
        assertTrue(MainFrames.until(() -> RecordResourceManager.getInstance().selectedIndex == 1));

        main.findViewById(R.id.iv_room).performClick();
        CreateRoomActivity host = FromStart.opened(CreateRoomActivity.class);
        assertNotNull("no create-room screen opened", host);
        TextureView texture = host.textureView;
        assertTrue(MainFrames.until(() -> texture.getSurfaceTextureListener() != null));
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        assertTrue(MainFrames.until(() -> host.createRoomDialog != null && host.createRoomDialog.isShowing()));
        // his beauty setting: with beauty off, the white slider moves without harm
        host.createRoomDialog.findViewById(R.id.text_beauty).performClick();
        View beauty = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        beauty.findViewById(R.id.rb_beauty_0).performClick();
        ((SeekBar) beauty.findViewById(R.id.seekbar_white_beauty)).setProgress(30);
        host.createRoomDialog.findViewById(R.id.btn_start_live).performClick();

        assertTrue(MainFrames.until(() -> host.getCurrentFragment() != null && host.getCurrentFragment().getView() != null));
        String liveId = host.getLiveModel().id;
        assertEquals(me.id, backend.part(Rooms.class).live(liveId).hostId);
        assertEquals("normal_live", host.getLiveModel().live_type);
        assertTrue(MainFrames.until(() -> backend.conn().members(liveId).contains(me.id)));
        View decor = host.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        View root = host.getCurrentFragment().getView();
        // his bar's Chat opens the chat input; his line shows in his room's chat list
        root.findViewById(R.id.img_chat).performClick();
        assertTrue(root.findViewById(R.id.edittext_chat).isShown());
        ((EditText) root.findViewById(R.id.edittext_chat)).setText("welcome, all");
        root.findViewById(R.id.btn_send).performClick();
        View chatList = root.findViewById(R.id.room_chatter_view);
        assertTrue(MainFrames.until(() -> FromStart.findText(chatList, "host of faces：welcome, all") != null));

        // he ends it: the end screen's back-to-home closes the room page, and the main screen shows
        root.findViewById(R.id.img_shutdown).performClick();
        assertTrue(MainFrames.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        ViewGroup end = (ViewGroup) root.findViewById(R.id.live_finish_container);
        assertTrue(MainFrames.until(() -> end.getVisibility() == View.VISIBLE && end.getChildCount() == 1));
        end.findViewById(R.id.btn_goto_home).performClick();
        assertTrue(MainFrames.until(host::isFinishing));
        assertFalse(main.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
