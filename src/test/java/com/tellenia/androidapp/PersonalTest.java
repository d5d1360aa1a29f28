/*
 * Exercises the signed-in personal centre: its name and avatar display, avatar replacement from
 * the camera or the album, and the password and contact forms. Forms are filled through submit,
 * which resets toasts beforehand so each check sees only that submission's answer; local
 * validation answers at once, while other answers are awaited. Changes are then confirmed against
 * the server, either by signing in again or by what reopened screens load.
 */
package com.tellenia.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.tellenia.androidapp.activities.MainActivity;
import com.tellenia.androidapp.activities.ModifyContactsInfoActivity;
import com.tellenia.androidapp.activities.ModifyPasswordActivity;
import com.tellenia.androidapp.activities.PersonalActivity;
import com.tellenia.androidapp.network.Content;
import com.tellenia.androidapp.utils.SharePreUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalTest extends Host {

    /**
     * Signs in and stores the nickname before building the screen, then waits for its avatar load.
     */
    static PersonalActivity personal() throws Exception {
        signIn("440106198503151233", "123456");
        SharePreUtil.putNickname("张三");
        return loaded(Robolectric.buildActivity(PersonalActivity.class).setup().get());
    }

    /** Waits until the avatar's load from the server has ended. */
    static PersonalActivity loaded(PersonalActivity personal) {
        // The avatar view's tag is taken to hold Glide's request for the load started during
        // setup.
        Request load = (Request) personal.findViewById(R.id.head_iv).getTag();
        // A failed load also counts as done, since the account may have no avatar yet.
        waitFor(() -> load.isComplete() || load.isFailed());
        return personal;
    }

    /**
     * Builds the screen, types values[i] into inputs[i] and clicks the button; values needs at
     * least as many entries as inputs.
     */
    static <T extends Activity> T submit(Class<T> screen, int button, int[] inputs, String... values) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        for (int i = 0; i < inputs.length; i++) {
            ((EditText) activity.findViewById(inputs[i])).setText(values[i]);
        }
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        return activity;
    }

    /**
     * Field order matches the order of the values the tests pass to submit.
     */
    static final int[] PASSWORDS = {R.id.old_password_input, R.id.new_password_input1, R.id.new_password_input2};
    static final int[] CONTACTS = {R.id.mobilePhone_input, R.id.email_input, R.id.zipCode_input, R.id.phone_input, R.id.address_input};

    @Test
    public void personalCentreShowsTheNameAndAvatarAndOpensItsEntries() throws Exception {
        PersonalActivity personal = personal();
        assertEquals("个人中心", ((TextView) personal.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("张三", ((TextView) personal.findViewById(R.id.nickname_tv)).getText().toString());
        ImageView head = (ImageView) personal.findViewById(R.id.head_iv);
        // The default picture is expected to remain after the load ends.
        assertEquals(R.drawable.ic_default, shadowOf(head.getDrawable()).getCreatedFromResId());
        personal.findViewById(R.id.modify_password_tv).performClick();
        assertEquals(ModifyPasswordActivity.class.getName(), shadowOf(personal).getNextStartedActivity().getComponent().getClassName());
        personal.findViewById(R.id.modify_contacts_tv).performClick();
        assertEquals(ModifyContactsInfoActivity.class.getName(), shadowOf(personal).getNextStartedActivity().getComponent().getClassName());
        personal.findViewById(R.id.back_img).performClick();
        // Back is expected to start the main screen rather than only finish this one.
        assertEquals(MainActivity.class.getName(), shadowOf(personal).getNextStartedActivity().getComponent().getClassName());
    }

    /** The centre colour of the picture that an ImageView shows, after any cross-fade. */
    static int shownColour(ImageView view) {
        Drawable shown = view.getDrawable();
        // A cross-fade holds the old and the new picture; layer 1 is the new one.
        if (shown instanceof TransitionDrawable) {
            shown = ((TransitionDrawable) shown).getDrawable(1);
        }
        // Drawing into an 8 by 8 bitmap and reading pixel (4, 4) samples the centre.
        Bitmap canvas = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shown.setBounds(0, 0, 8, 8);
        shown.draw(new Canvas(canvas));
        return canvas.getPixel(4, 4);
    }

    /**
     * Native graphics mode makes bitmaps hold real pixels, which the colour checks need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarFromCameraOrAlbumIsUploadedAndShown() throws Exception {
        PersonalActivity personal = personal();
        // camera counts down from 1 to 0: the first pass takes a red photo from the camera, the
        // second a blue picture from the album.
        for (int camera = 1; camera >= 0; camera--) {
            ImageView head = (ImageView) personal.findViewById(R.id.head_iv);
            Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            int colour = camera == 1 ? Color.RED : Color.BLUE;
            photo.eraseColor(colour);
            head.performClick();
            ShadowDialog.getLatestDialog().findViewById(camera == 1 ? R.id.camera_tv : R.id.album_tv).performClick();
            Intent request = shadowOf(personal).getNextStartedActivity();
            assertEquals(camera == 1 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, request.getAction());
            Intent result = new Intent();
            // The camera hands back the bitmap in the data extra; the album hands back a content
            // URI whose PNG bytes are served by the shadow content resolver.
            if (camera == 1) {
                result.putExtra("data", photo);
            } else {
                Uri picture = Uri.parse("content://media/external/images/1");
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.PNG, 100, png);
                shadowOf(personal.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
                result.setData(picture);
            }
            // Cleared so the wait below passes only once the new picture is set.
            head.setImageDrawable(null);
            shadowOf(personal).receiveResult(request, Activity.RESULT_OK, result);
            waitFor(() -> head.getDrawable() instanceof BitmapDrawable);
            assertEquals(colour, shownColour(head));
            // Leaving and reopening the centre reloads the avatar from the server, so a matching
            // colour shows that the upload stored it.
            personal.findViewById(R.id.back_img).performClick();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(personal).getNextStartedActivity()).setup().get();
            main.findViewById(R.id.personal_layout).performClick();
            personal = loaded(Robolectric.buildActivity(PersonalActivity.class, shadowOf(main).getNextStartedActivity()).setup().get());
            assertEquals(colour, shownColour((ImageView) personal.findViewById(R.id.head_iv)));
        }
    }

    @Test
    public void passwordChangeChecksLocallyThenChangesItOnTheServer() throws Exception {
        signIn("320102199001014564", "111111");
        // Each row holds the old, new and confirm passwords, then the toast expected without any
        // server call; 5 characters falls below the 6 to 16 length rule.
        String[][] local = {
                {"", "abcdef", "abcdef", "旧密码不能为空"},
                {"111111", "", "abcdef", "新密码不能为空"},
                {"111111", "abcdef", "", "确认密码不能为空"},
                {"111111", "abcdef", "abcdeg", "确认密码必须和新密码一样"},
                {"111111", "abcde", "abcde", "新密码长度6-16位"},
        };
        for (String[] c : local) {
            submit(ModifyPasswordActivity.class, R.id.tv_reset_password, PASSWORDS, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // A wrong old password is refused and the screen stays open.
        ModifyPasswordActivity wrong = submit(ModifyPasswordActivity.class, R.id.tv_reset_password, PASSWORDS, "222222", "abcdef", "abcdef");
        waitFor(() -> "密码修改失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wrong.isFinishing());
        ModifyPasswordActivity right = submit(ModifyPasswordActivity.class, R.id.tv_reset_password, PASSWORDS, "111111", "abcdef", "abcdef");
        waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(right.isFinishing());
        // Signing in afterwards proves the change: the new password succeeds and the old one no
        // longer does.
        String form = "uuid=u&idCard=320102199001014564&password=";
        assertTrue(postForm(Content.GET_redirect_uri_URL, form + "abcdef").contains("登录成功"));
        assertFalse(postForm(Content.GET_redirect_uri_URL, form + "111111").contains("登录成功"));
    }

    @Test
    public void contactChangeSendsTheFilledFieldsAndShowsTheServersAnswer() throws Exception {
        signIn("320102199001014564", "111111");
        // A field holding only a space is still expected to count as empty.
        submit(ModifyContactsInfoActivity.class, R.id.tv_modify, CONTACTS, " ", "", "", "", "");
        assertEquals("必须拥有一个修改信息", ShadowToast.getTextOfLatestToast());
        // This toast is awaited, unlike the local one above.
        ModifyContactsInfoActivity bad = submit(ModifyContactsInfoActivity.class, R.id.tv_modify, CONTACTS, "", "wangwu", "", "", "");
        waitFor(() -> "邮箱格式错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bad.isFinishing());
        ModifyContactsInfoActivity good = submit(ModifyContactsInfoActivity.class, R.id.tv_modify, CONTACTS,
                "13600136000", "", "510000", "", "广州");
        waitFor(() -> "更改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(good.isFinishing());
        // A forgotten-password request by the new phone number answers code 0, showing that the
        // server stored it.
        assertEquals("{\"code\":0}", postForm(Content.FORGET_PASSWORD, "idCard=320102199001014564&flag=0&communication=13600136000"));
    }
}
