/*
 * Shows the signed-in operator's profile page. Name, id, phone, first service store and app
 * version come from UserInfosPref, and rows open history, today's lists, personal information,
 * password change, the QR code, an update check and logout. The head portrait is first drawn from
 * the URL saved in preferences, then refreshed by a profile request whose reply arrives in
 * handlerMessage, which saves the new URL and reloads the image through the shared
 * headImageListener. CropHelper handles picking a new portrait and receives every
 * onActivityResult. For mobiles in a fixed list a server-switch row appears, and returning from it
 * restarts the app at LoginActivity.
 */
package com.calvedor.sender.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvedor.sender.Const;
import com.calvedor.sender.R;
import com.calvedor.sender.activity.HistoryActivity;
import com.calvedor.sender.activity.LoginActivity;
import com.calvedor.sender.activity.ModifyPassword;
import com.calvedor.sender.activity.MyQRCode;
import com.calvedor.sender.activity.PersonalInformation;
import com.calvedor.sender.activity.ServerSwitchActivity;
import com.calvedor.sender.activity.TodayFetchedActivity;
import com.calvedor.sender.activity.TodaySentActivity;
import com.calvedor.sender.dialog.LogoutConfirmDialog;
import com.calvedor.sender.helper.ApkUpdateHelper;
import com.calvedor.sender.helper.VersionUtil;
import com.calvedor.sender.model.UpdateUser;
import com.calvedor.sender.model.User;
import com.calvedor.sender.net.MyVolley;
import com.calvedor.sender.resp.UpdateUserResp;
import com.calvedor.sender.sharef.UserInfosPref;
import com.calvedor.sender.util.JsonParser;
import com.calvedor.sender.view.CropImage.CropHelper;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class MeFragment extends BaseFragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    String phoneNumber;
    String name;
    LogoutConfirmDialog dialog;
    Button btnLogout, btnRight, btnLeft;
    TextView myName, myUserID, myPhone, myStoreAddr, versionNum;
    String userID;
    String serviceStore;
    LinearLayout personalInformation, takenListToday, sentListToday,
            historyList, layoutUpdate, serverSwitch, layoutMore,
            layoutModifyHead, layoutModifyPassword;
    UserInfosPref userInfos;
    ApkUpdateHelper updateHelper;
    String version = "";
    String storeAddr;
    TextView textTitle, serverUrlText;
    ImageView headPortrait, imgBack;
    /**
     * Request code passed to ServerSwitchActivity and matched in onActivityResult; in the shown
     * code it is only used for the server switch, not for the portrait.
     */
    public static final int HEAD_FROM_SERVERSWITCH = 2105;
    public static final int HEAD_FROM_ALBUM = 2106;
    public static final int HEAD_FROM_CAMERA = 2107;
    /**
     * Created in onCreate with this fragment and headImageListener, so a portrait it produces is
     * drawn by the same listener as the profile image.
     */
    CropHelper cropHelper;
    /**
     * Shared by CropHelper, the cached-URL load in updateHeadPortrait and the profile reply in
     * handlerMessage; only completion does anything, and start, failure and cancellation are
     * ignored.
     */
    private ImageLoadingListener headImageListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            // A load can finish before onCreateView has found the ImageView, or with no bitmap, so
            // both are checked before drawing.
            if (loadedImage != null && headPortrait != null) {
                headPortrait.setImageBitmap(loadedImage);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    /**
     * 获取实例
     *
     * @param param1
     * @param param2
     * @return 实例
     */
    public static MeFragment newInstance(String param1, String param2) {
        MeFragment fragment = new MeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 重写
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Configures the process-wide ImageLoader singleton: lower thread priority, one cached
        // size per URI in memory, MD5 file names on disk with at most 50 files, and LIFO order so
        // the newest request is served first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getActivity())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).enableLogging()
                .discCacheFileCount(50).build();
        // Runs on every onCreate, so each new instance of this fragment re-initialises the shared
        // ImageLoader with this configuration.
        ImageLoader.getInstance().init(config);
        cropHelper = new CropHelper(this,headImageListener);
    }

    @Override
    protected void handlerMessage(Message msg) {
        // MSG_PROFILE_SUCC is the success code given to the profile MyVolley in updateHeadPortrait.
        // Its failure code, MSG_PROFILE_FAIL, falls to default and is ignored.
        switch (msg.what) {
            case Const.Message.MSG_PROFILE_SUCC:
                // Only arg1 0 is acted on; any other arg1 value with the success code leaves the
                // portrait unchanged.
                if (msg.arg1 == 0) {

                    // Concatenating with "" turns the reply object into a string before parsing,
                    // even if it is not already one.
                    UpdateUserResp respSucc = JsonParser.jsonToObject("" + msg.obj,
                            UpdateUserResp.class);
                    UpdateUser updateUser = respSucc.getData();
                    // A reply without data or without a portrait URL changes nothing, so the image
                    // loaded from the cached URL stays on screen.
                    if (updateUser != null && updateUser.headPortraitUrl != null) {
                        UserInfosPref userInfos = UserInfosPref
                                .getInstance(getActivity());
                        if (userInfos != null
                                && userInfos.getUser() != null) {
                            User user = userInfos.getUser();
                            user.setHeadImgUrl(updateUser.headPortraitUrl);
                            // The new URL is saved before loading, so the next updateHeadPortrait
                            // draws it straight from preferences.
                            userInfos.saveUser(user);
                        }
                        ImageLoader imageLoader = ImageLoader.getInstance();
                        // Requests a 160 by 160 target size; the bitmap reaches headPortrait
                        // through onLoadingComplete.
                        imageLoader.loadImage(updateUser.headPortraitUrl,
                                new ImageSize(160, 160), headImageListener);
                    }

                }
                break;

            default:
                break;
        }
    }

    /**
     * 初始化
     */
    @Override
    protected void initFragmentDatas() {
        // Assumes a stored user with a detail object; a missing user or detail throws here, unlike
        // initDeveloper, which checks for both.
        userInfos = UserInfosPref.getInstance(getActivity());
        name = userInfos.getUser().getDetail().getOperName();
        userID = userInfos.getUser().getDetail().getId();
        phoneNumber = userInfos.getUser().getDetail().getOperMobile();
        // A null or empty store list gives an empty address and the "none" string as store name.
        if (userInfos.getUser().getDetail().getStores() == null
                || userInfos.getUser().getDetail().getStores().size() == 0) {
            storeAddr = "";
            serviceStore = getString(R.string.temp_no);

        } else {
            // Only the first store is used; with stores [A, B], A's address and name are kept.
            storeAddr = userInfos.getUser().getDetail().getStores().get(0)
                    .getAddress();
            serviceStore = userInfos.getUser().getDetail().getStores().get(0)
                    .getStoreName();
        }

        // initMyViews copies these fields into the TextViews, so they must already be set when the
        // view is first built.
        version = VersionUtil.getAppVersionName(getActivity());
    }

    /**
     * 重写
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates and binds only when no view exists yet; a later call reuses the view built
        // earlier.
        if (getView() == null) {
            setView(inflater
                    .inflate(R.layout.fragment_mine, container, false));
            initMyViews(view);
        }
        // Runs on every onCreateView call, so the developer row and the portrait are refreshed
        // each time the view is returned. initDeveloper also assigns userInfos before
        // updateHeadPortrait reads it.
        initDeveloper();
        updateHeadPortrait();
        return view;

    }

    /**
     * 初始化视图控件值
     *
     * @param view
     */
    private void initMyViews(View view) {
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        btnLeft = (Button) view.findViewById(R.id.btn_left);
        btnRight = (Button) view.findViewById(R.id.btn_right);
        textTitle = (TextView) view.findViewById(R.id.tv_title);

        // Sets up the shared title bar: back and left controls hidden, the right button shown as
        // the QR-code entry.
        imgBack.setVisibility(View.GONE);
        btnLeft.setVisibility(View.GONE);
        btnRight.setVisibility(View.VISIBLE);

        // Width and height both use qrcode_width, giving a square button.
        btnRight.setWidth(getResources().getDimensionPixelSize(R.dimen.qrcode_width));
        btnRight.setHeight(getResources().getDimensionPixelSize(R.dimen.qrcode_width));
        btnRight.setBackgroundResource(R.mipmap.tab_qrcode);
        btnRight.setOnClickListener(this);
        textTitle.setText(R.string.mine);

        headPortrait = (ImageView) view.findViewById(R.id.img_head_portrait);
        layoutModifyHead = (LinearLayout) view.findViewById(R.id.ll_modify_head_portrait);

        myUserID = (TextView) view.findViewById(R.id.tv_mine_id);
        myName = (TextView) view.findViewById(R.id.tv_mine_name);
        myPhone = (TextView) view.findViewById(R.id.tv_mine_phone_number);
        myStoreAddr = (TextView) view
                .findViewById(R.id.tv_mine_service_store_addr);
        versionNum = (TextView) view.findViewById(R.id.tv_version_number);
        serverSwitch = (LinearLayout) view.findViewById(R.id.ll_server_switch);
        serverUrlText = (TextView) view.findViewById(R.id.tv_serverurl);

        // The store row shows serviceStore, the store name or the "none" string, not storeAddr.
        myName.setText(name);
        myUserID.setText(userID);
        myPhone.setText(phoneNumber);
        myStoreAddr.setText(serviceStore);
        versionNum.setText(version);

        btnLogout = (Button) view.findViewById(R.id.btn_mine_logout);

        personalInformation = (LinearLayout) view
                .findViewById(R.id.layout_personal_information);
        takenListToday = (LinearLayout) view
                .findViewById(R.id.layout_today_taken_list);
        sentListToday = (LinearLayout) view
                .findViewById(R.id.layout_today_sent_list);
        historyList = (LinearLayout) view.findViewById(R.id.layout_history_list);
        layoutUpdate = (LinearLayout) view.findViewById(R.id.layout_version_info);
        layoutModifyPassword = (LinearLayout) view.findViewById(R.id.ll_password_modify);

        btnLogout.setOnClickListener(this);
        personalInformation.setOnClickListener(this);
        takenListToday.setOnClickListener(this);
        sentListToday.setOnClickListener(this);
        historyList.setOnClickListener(this);
        layoutUpdate.setOnClickListener(this);
        headPortrait.setOnClickListener(this);
        layoutModifyHead.setOnClickListener(this);
        layoutModifyPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields bound in initMyViews.
        if (v == btnLogout) {
            // A new dialog is built on every tap.
            dialog = new LogoutConfirmDialog(getActivity()).builder();
            dialog.show();
        } else if (v == btnRight) {
            Intent intent = new Intent(getActivity(), MyQRCode.class);
            startActivity(intent);
        } else if (v == personalInformation) {
            Intent intent = new Intent(getActivity(), PersonalInformation.class);
            startActivity(intent);
        } else if (v == takenListToday) {
            Intent intent = new Intent(getActivity(),
                    TodayFetchedActivity.class);
            startActivity(intent);
        } else if (v == sentListToday) {
            Intent intent = new Intent(getActivity(), TodaySentActivity.class);
            startActivity(intent);
        } else if (v == historyList) {
            Intent intent = new Intent(getActivity(), HistoryActivity.class);
            startActivity(intent);
        } else if (v == layoutUpdate) {
            // A new helper is created for each tap and replaces the previous one in updateHelper.
            updateHelper = new ApkUpdateHelper(getActivity());
            updateHelper.check(true);
        }else if(v==headPortrait){
            // The portrait and its row both open the same chooser.
            cropHelper.showChooseDialog();
        }else if(v==layoutModifyHead){
            cropHelper.showChooseDialog();
        } else if (v == layoutModifyPassword){
            Intent intent = new Intent(getActivity(), ModifyPassword.class);
            startActivity(intent);
        }
    }

    public void onButtonPressed(Uri uri) {

    }

    /**
     * 重写Fragment的onAttach()方法
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * 重写Fragment的onDetach()方法
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * 内测人员显示和隐藏环境和版本
     */
    private void initDeveloper() {
        userInfos = UserInfosPref.getInstance(getActivity());
        // Returns before touching anything if initMyViews has not found the row and its text yet.
        if (serverSwitch == null || serverUrlText == null) {
            return;
        }
        // Hidden first so the row stays hidden when the user, detail or mobile check below fails.
        serverSwitch.setVisibility(View.GONE);
        if (userInfos == null || userInfos.getUser() == null
                || userInfos.getUser().getDetail() == null)
            return;

        // The operator's mobile is checked with String.contains against one comma-joined string of
        // allowed numbers.
        String mobile = userInfos.getUser().getDetail().getOperMobile();
        String phones = "13800000001,13800000002,13800000003,13800000004,13800000005,"
                + "13800000006,13800000007,13800000008,13800000009,13800000010,13800000002,"
                + "13800000011,13800000012";
        if (phones.contains(mobile)) {
            serverSwitch.setVisibility(View.VISIBLE);
            // Shows the current server address in the row.
            serverUrlText.setText(Const.Request.SERVER);
            serverSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ServerSwitchActivity.class);
                    // The result comes back to onActivityResult with HEAD_FROM_SERVERSWITCH.
                    startActivityForResult(intent, HEAD_FROM_SERVERSWITCH);
                }
            });
        }

    }

    /**
     * 重写onActivityResult
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any return from ServerSwitchActivity leads to the restart
        // below.
        if (requestCode == HEAD_FROM_SERVERSWITCH) {
            if (userInfos == null ||  userInfos.getUser() == null
                    || userInfos.getUser().getDetail() == null)
                return;

            userInfos.getUser().getDetail().getOperMobile();
            initDeveloper();

            // The application context is taken before the activity is finished, so it can still
            // start LoginActivity afterwards.
            Context context = getActivity().getApplicationContext();
            getActivity().finish();
            Intent intent = new Intent(context, LoginActivity.class);
            // Required when starting an activity from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        // Every request code is passed on to CropHelper, including the server-switch one after the
        // restart has begun.
        cropHelper.onActivityResult(requestCode, resultCode, data);

    }

    /*
    update head portrait
     */
    private void updateHeadPortrait() {
        // Draws the cached URL at once so a portrait shows before the network reply arrives.
        if (userInfos.getUser() != null
                && userInfos.getUser().getHeadImgUrl() != null) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.loadImage(userInfos.getUser().getHeadImgUrl(),
                    headImageListener);
        }
        // Without an access token no profile request is sent.
        if (userInfos.getUser() != null
                && userInfos.getUser().getAccessToken() != null) {

            // The success and failure codes given here are the ones handlerMessage switches on.
            MyVolley headPortraitVolley = new MyVolley(getActivity(),
                    Const.Message.MSG_PROFILE_SUCC, Const.Message.MSG_PROFILE_FAIL);
            UserInfosPref userInfos = UserInfosPref.getInstance(getActivity());
            String accessToken = userInfos.getUser().getAccessToken();

            // The reply is posted to this fragment's handler and handled in handlerMessage.
            headPortraitVolley.requestGet(Const.Request.profile, getHandler(), accessToken);
        }
    }
}
