/*
 * Shows the signed-in user's nickname and server avatar, and lets the user replace the avatar from
 * the camera or the gallery. A tap on the avatar opens PictureSelectorDialog, whose camera and
 * album rows report back to the same click listener, and each row starts an activity for result.
 * onActivityResult turns the returned image into a Bitmap, and uploadImage posts it as Base64
 * text. The new avatar appears only when the server answers with code 0. The other rows open the
 * password and contact screens.
 */
package com.tellenia.androidapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tellenia.androidapp.R;
import com.tellenia.androidapp.dialog.PictureSelectorDialog;
import com.tellenia.androidapp.network.Content;
import com.tellenia.androidapp.network.OkHttpClientManager;
import com.tellenia.androidapp.utils.ProgressDialogUtils;
import com.tellenia.androidapp.utils.SharePreUtil;
import com.squareup.okhttp.Request;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心: nickname, avatar, and the entries that change password and contact details.
 */
public class PersonalActivity extends BaseActivity {
    /**
     * Request codes for startActivityForResult; onActivityResult handles REQUEST_CAMERA on its own
     * and treats any other code as a gallery pick.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;
    private ImageView mHeadIv;
    /**
     * Set on each avatar tap and dismissed by the camera and album branches, so those branches
     * rely on the avatar having been tapped first.
     */
    private PictureSelectorDialog pictureSelectorDialog;

    public static void launch(Activity context) {
        Intent intent = new Intent(context, PersonalActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        initBaseActivity(this, this, false);
        initTitle(getString(R.string.personal_center));
        mHeadIv = (ImageView) findViewById(R.id.head_iv);
        ((TextView) findViewById(R.id.nickname_tv)).setText(SharePreUtil.getNickname());
        mHeadIv.setOnClickListener(onClickListener);
        findViewById(R.id.modify_password_tv).setOnClickListener(onClickListener);
        findViewById(R.id.modify_contacts_tv).setOnClickListener(onClickListener);
        // The avatar is fetched by the stored username, sent as the idCard query parameter, which
        // is the same key uploadImage posts; the default drawable covers both loading and failure.
        Glide.with(this).load(Content.HEAD_IMAGE_URL + "?idCard=" + SharePreUtil.getUsername())
                .diskCacheStrategy(DiskCacheStrategy.NONE) // one address for every upload: read it anew
                .skipMemoryCache(true)
                .placeholder(R.drawable.ic_default)
                .error(R.drawable.ic_default)
                .into(mHeadIv);
    }

    /**
     * Handles this layout's views and also the dialog's rows, because the same listener is passed
     * to showPictureSelectorDialog.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.head_iv:
                    pictureSelectorDialog = new PictureSelectorDialog(PersonalActivity.this);
                    pictureSelectorDialog.showPictureSelectorDialog(onClickListener);
                    break;
                case R.id.camera_tv:
                    pictureSelectorDialog.dismiss();
                    // With no output location given, the camera app returns a small thumbnail
                    // Bitmap in the "data" extra, which is what onActivityResult reads.
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                    break;
                case R.id.album_tv:
                    pictureSelectorDialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, REQUEST_ALBUM);
                    break;
                case R.id.modify_password_tv:
                    ModifyPasswordActivity.launch(PersonalActivity.this);
                    break;
                case R.id.modify_contacts_tv:
                    ModifyContactsInfoActivity.launch(PersonalActivity.this);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result leaves the avatar unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        try {
            // For the camera the Bitmap comes from the extras; otherwise the picked content Uri is
            // opened and decoded, and a Uri that can't be opened ends in the toast below.
            Bitmap bitmap = requestCode == REQUEST_CAMERA ? (Bitmap) data.getExtras().get("data")
                    : BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
            uploadImage(bitmap);
        } catch (FileNotFoundException e) {
            showToast("图片读取失败");
        }
    }

    private void uploadImage(final Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored and the full image is sent.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        Map<String, String> map = new HashMap<>();
        map.put("idCard", SharePreUtil.getUsername());
        // NO_WRAP keeps the Base64 text on a single line inside the form field.
        map.put("icon", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        ProgressDialogUtils.showProgressDialog(this);
        OkHttpClientManager.postAsyn(Content.UPLOAD_IMAGE, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ProgressDialogUtils.dismissProgressDialog();
                showToast("头像上传失败");
            }

            @Override
            public void onResponse(String response) {
                ProgressDialogUtils.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The callbacks run on the main thread, so the ImageView can be set here; a
                    // non-zero code shows the server's message, and a body that is not JSON is
                    // only logged.
                    if (jsonObject.getInt("code") == 0) {
                        mHeadIv.setImageBitmap(bitmap);
                    } else {
                        showToast(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, map);
    }
}
