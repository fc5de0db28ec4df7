/*
 * Runs the head-portrait change as a chain of asynchronous steps, each started by a message on the
 * main-thread handler. onActivityResult turns the picked picture into a SIZE square held in head
 * and asks for an upload token. The token reply starts upload on a worker thread; the stored key
 * it returns starts the operatoresSave request, and the save reply updates the stored User and
 * reports completion. head, uploadToken and headUrl carry state between these steps and are reset
 * on each new pick. A failure message at any step ends the chain through fail, which closes the
 * loading dialog and tells the listener.
 */
package com.calvedor.sender.view.CropImage;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.calvedor.sender.Const;
import com.calvedor.sender.R;
import com.calvedor.sender.dialog.LoadingDialog;
import com.calvedor.sender.fragment.MeFragment;
import com.calvedor.sender.model.UploadToken;
import com.calvedor.sender.model.User;
import com.calvedor.sender.net.MyVolley;
import com.calvedor.sender.resp.UpdateUserResp;
import com.calvedor.sender.sharef.UserInfosPref;
import com.calvedor.sender.util.JsonParser;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Changes the head portrait for a fragment: the user picks a picture from the album or takes one
 * with the camera (request codes MeFragment.HEAD_FROM_ALBUM / HEAD_FROM_CAMERA, started from the
 * fragment so the result comes back through its onActivityResult), the centre square is cut out
 * and scaled, then uploaded to the picture store with the token from pic/upload_info and saved
 * as headPortraitUrl through operators/save. The listener hears the start, the failure or the
 * completion with the new picture.
 */
public class CropHelper {
    /** Side in pixels of the saved head portrait. */
    static final int SIZE = 320;

    private final Fragment fragment;
    private final ImageLoadingListener listener;
    private Dialog chooseDialog;
    private LoadingDialog loadingDialog;
    /**
     * Kept from the pick to the end of the chain, so upload can compress it and the listener
     * receives it on completion.
     */
    private Bitmap head;
    /**
     * Filled from the token reply; upload reads its userOid and uploadToken, and the upload reply
     * reads its picUrlPrefix.
     */
    private UploadToken uploadToken;
    /**
     * Built as picUrlPrefix plus the returned key, then replaced by the save reply's
     * headPortraitUrl when that is present; it stays null until upload succeeds, so fail may
     * report null.
     */
    private String headUrl;

    /**
     * Bound to the main looper, so the message posted from upload's worker thread is handled on
     * the UI thread, where dialogs, toasts and the listener can be used.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handlerMessage(msg);
        }
    };

    public CropHelper(Fragment fragment, ImageLoadingListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    public void showChooseDialog() {
        Context context = fragment.getActivity();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_head, null);
        chooseDialog = new Dialog(context, R.style.CustomDialog);
        chooseDialog.setContentView(view);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes on every button; the cancel button does nothing more.
                chooseDialog.cancel();
                if (v.getId() == R.id.btn_album) {
                    Intent album = new Intent(Intent.ACTION_PICK);
                    album.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    start(album, MeFragment.HEAD_FROM_ALBUM);
                } else if (v.getId() == R.id.btn_camera) {
                    start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), MeFragment.HEAD_FROM_CAMERA);
                }
            }
        };
        view.findViewById(R.id.btn_album).setOnClickListener(click);
        view.findViewById(R.id.btn_camera).setOnClickListener(click);
        view.findViewById(R.id.btn_cancel).setOnClickListener(click);
        chooseDialog.show();
    }

    private void start(Intent intent, int requestCode) {
        try {
            // Started from the fragment so the result reaches the fragment's onActivityResult,
            // which must pass it on to this helper's onActivityResult.
            fragment.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // When no app handles the intent, only a toast is shown and the listener hears
            // nothing.
            Toast.makeText(fragment.getActivity(), "没有可用的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes every result of the fragment and acts only on a picked picture (album: its uri;
     * camera: the picture in the "data" extra).
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or empty results are dropped without telling the listener.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Bitmap picked = null;
        if (requestCode == MeFragment.HEAD_FROM_ALBUM && data.getData() != null) {
            picked = decode(data.getData());
        } else if (requestCode == MeFragment.HEAD_FROM_CAMERA && data.getExtras() != null
                && data.getExtras().get("data") instanceof Bitmap) {
            // Without an output uri the camera app returns a small picture in the "data" extra,
            // and that picture is used as it is.
            picked = (Bitmap) data.getExtras().get("data");
        } else {
            // Results with other request codes return untouched, so the fragment may pass every
            // result here.
            return;
        }
        if (picked == null) {
            Toast.makeText(fragment.getActivity(), "读取图片失败", Toast.LENGTH_SHORT).show();
            return;
        }
        head = centreCrop(picked);
        // Clearing the previous run's token and url keeps a new pick from reusing them.
        uploadToken = null;
        headUrl = null;
        listener.onLoadingStarted(null, null);
        loadingDialog = new LoadingDialog(fragment.getActivity(), "头像上传中");
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        MyVolley tokenVolley = new MyVolley(fragment.getActivity(), Const.Message.MSG_UPLOADTOKEN_SUCC,
                Const.Message.MSG_UPLOADTOKEN_FAIL);
        // The token request carries the stored access token; handlerMessage continues on
        // MSG_UPLOADTOKEN_SUCC or MSG_UPLOADTOKEN_FAIL.
        tokenVolley.requestGet(Const.Request.uploadPic, handler, accessToken());
    }

    /** Decodes a picked picture, sampled down so its shorter side stays at least SIZE. */
    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the picture's size, without allocating pixels.
            options.inJustDecodeBounds = true;
            InputStream in = fragment.getActivity().getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int shorter = Math.min(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Doubling stops before the shorter side would fall below SIZE: for 3000x4000 the
            // shorter side 3000 gives 1500, 750, 375 for sample sizes 2, 4, 8, and 187 for 16, so
            // inSampleSize is 8 and the picture decodes at 375x500.
            while (shorter / (options.inSampleSize * 2) >= SIZE) {
                options.inSampleSize *= 2;
            }
            in = fragment.getActivity().getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            // Any failure, including a stream that cannot be opened, gives null, which
            // onActivityResult reports as a read failure.
            return null;
        }
    }

    /** The centre square of the picture, scaled to SIZE x SIZE. */
    static Bitmap centreCrop(Bitmap source) {
        // For 640x480 the side is 480, the square starts at x 80 and y 0, and it is then scaled to
        // 320x320.
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                (source.getHeight() - side) / 2, side, side);
        return Bitmap.createScaledBitmap(square, SIZE, SIZE, true);
    }

    private void handlerMessage(Message msg) {
        switch (msg.what) {
            case Const.Message.MSG_UPLOADTOKEN_SUCC:
                // Only a reply with arg1 0 is parsed; otherwise uploadToken stays null from the
                // reset in onActivityResult and the chain ends in fail.
                if (msg.arg1 == 0) {
                    try {
                        uploadToken = JsonParser.jsonToObject(
                                new JSONObject("" + msg.obj).getJSONObject("data").toString(), UploadToken.class);
                    } catch (Exception e) {
                        uploadToken = null;
                    }
                }
                if (uploadToken == null) {
                    fail();
                } else {
                    upload();
                }
                break;
            case Const.Message.MSG_UPLOADHEAD_SUCC:
                // msg.obj is the key from the upload reply, appended to the token's url prefix.
                headUrl = uploadToken.picUrlPrefix + msg.obj;
                MyVolley saveVolley = new MyVolley(fragment.getActivity(), Const.Message.MSG_PROFILE_SUCC,
                        Const.Message.MSG_PROFILE_FAIL);
                saveVolley.addParams("headPortraitUrl", headUrl);
                // The new url is saved to the profile with the access token; handlerMessage
                // continues on MSG_PROFILE_SUCC or MSG_PROFILE_FAIL.
                saveVolley.requestPost(Const.Request.operatoresSave, handler, accessToken());
                break;
            case Const.Message.MSG_PROFILE_SUCC:
                // A non-zero arg1 on the save reply counts as a failed upload.
                if (msg.arg1 != 0) {
                    fail();
                    break;
                }
                UpdateUserResp resp = JsonParser.jsonToObject("" + msg.obj, UpdateUserResp.class);
                // The url returned by the server wins; without one, the url built from the key is
                // kept.
                if (resp != null && resp.getData() != null && resp.getData().headPortraitUrl != null) {
                    headUrl = resp.getData().headPortraitUrl;
                }
                UserInfosPref userInfos = UserInfosPref.getInstance(fragment.getActivity());
                User user = userInfos.getUser();
                // With no stored user the local copy is skipped, but completion is still reported.
                if (user != null) {
                    user.setHeadImgUrl(headUrl);
                    userInfos.saveUser(user);
                }
                loadingDialog.dismiss();
                Toast.makeText(fragment.getActivity(), "头像修改成功", Toast.LENGTH_SHORT).show();
                listener.onLoadingComplete(headUrl, null, head);
                break;
            case Const.Message.MSG_UPLOADTOKEN_FAIL:
            case Const.Message.MSG_UPLOADHEAD_FAIL:
            case Const.Message.MSG_PROFILE_FAIL:
                fail();
                break;
        }
    }

    private void fail() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        Toast.makeText(fragment.getActivity(), "头像上传失败", Toast.LENGTH_SHORT).show();
        // Every failure is reported with the IO_ERROR type, whatever the step that failed.
        listener.onLoadingFailed(headUrl, null, new FailReason(FailReason.FailType.IO_ERROR, null));
    }

    /**
     * The picture store's upload route lives on the server's host:
     * POST /upload?token=..&key=.. with the JPEG as the body; the reply's data.key names it.
     */
    private void upload() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The cropped square is sent as JPEG at quality 90.
        head.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        final byte[] body = jpeg.toByteArray();
        // The key combines the user's userOid and the current time in milliseconds, so each upload
        // gets a new name of the form head_userOid_time.jpg.
        String key = "head_" + uploadToken.userOid + "_" + System.currentTimeMillis() + ".jpg";
        // The base is everything in SERVER before its last '/', to which the upload path and query
        // are added.
        final String url = Const.Request.SERVER.substring(0, Const.Request.SERVER.lastIndexOf('/'))
                + "/upload?token=" + uploadToken.uploadToken + "&key=" + key;
        // The network call runs on its own thread; its outcome returns to the main thread only
        // through handler messages.
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "image/jpeg");
                    OutputStream out = conn.getOutputStream();
                    out.write(body);
                    out.close();
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream reply = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    // The loop collects the whole reply body, stopping once read returns -1.
                    for (int n; (n = in.read(buf)) > 0; ) {
                        reply.write(buf, 0, n);
                    }
                    in.close();
                    JSONObject json = new JSONObject(reply.toString("UTF-8"));
                    // A reply without responseCode reads as -1 and so counts as a failure.
                    if (json.optInt("responseCode", -1) == 0) {
                        handler.obtainMessage(Const.Message.MSG_UPLOADHEAD_SUCC,
                                json.getJSONObject("data").getString("key")).sendToTarget();
                        return;
                    }
                } catch (Exception e) {
                    // reported below
                }
                // Reached on a non-zero response code or on any exception, such as a 15-second
                // connect or read timeout, an error status thrown from getInputStream, or a reply
                // that is not JSON.
                handler.obtainMessage(Const.Message.MSG_UPLOADHEAD_FAIL).sendToTarget();
            }
        }.start();
    }

    private String accessToken() {
        User user = UserInfosPref.getInstance(fragment.getActivity()).getUser();
        // When no user is stored the token is null and the request is sent with it as it is.
        return user == null ? null : user.getAccessToken();
    }
}
