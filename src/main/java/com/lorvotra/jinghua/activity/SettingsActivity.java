/*
 * Builds the settings screen: a fixed list of eight setting rows, a back button and a logout row
 * that shows only when the user is logged in. The adapter builds each row by matching its position
 * against the row-index fields, and the item-click listener checks the same fields, so the two
 * stay linked. Logout and cache clearing run on worker threads. Those threads report progress to
 * mHandler on the main thread, which drives one shared progress dialog. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, refreshes the update-available marker on
 * the version row.
 */
package com.lorvotra.jinghua.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorvotra.jinghua.AppException;
import com.lorvotra.jinghua.AppManager;
import com.lorvotra.jinghua.JinghuaApplication;
import com.lorvotra.jinghua.R;
import com.lorvotra.jinghua.https.AppHttpClient;
import com.lorvotra.jinghua.https.Json2Obj;
import com.lorvotra.jinghua.utils.BaiduMtj;
import com.lorvotra.jinghua.utils.BrightnessUtil;
import com.lorvotra.jinghua.utils.CacheArticleUtil;
import com.lorvotra.jinghua.utils.DevicesUtils;
import com.lorvotra.jinghua.utils.FilesUtil;
import com.lorvotra.jinghua.utils.Log;
import com.lorvotra.jinghua.utils.SharedPreferencesUtil;
import com.lorvotra.jinghua.utils.UmengAgent;
import com.lorvotra.jinghua.widget.CustomProgressDialog;
import com.lorvotra.jinghua.widget.CustomRadioButton;

import java.util.HashMap;

/**
 * 设置
 */
public class SettingsActivity extends Activity implements View.OnClickListener {
    private ListView mRightListView;
    private SettingsAdapter mAdapter;
    private JinghuaApplication app;
    private Context mContext;

    /**
     * Made visible in onCreate only when the app reports a logged-in user, and hidden again by the
     * HIDE_PROGRESS case once logout succeeds.
     */
    private LinearLayout logOut;
    private ImageView mback;


    /**
     * Row positions shared by SettingsAdapter.getView and the item-click listener; getCount
     * returns 8, so rows occupy positions 0 to 7 and changing one index means checking both
     * places.
     */
    private int mRightMenuMessage = 0; // 推送信息
    private int mRightMenuOffDowload = 1; // 离线下载
    private int mRightMenuNightMode = -1; // 夜间模式
    private int mRightMenudelOffDowload = 2; // 清除下载内容
    private int mRightMenuFont = 3; // 字体大小
    private int mRightMenuLight = 4; // 亮度
    private int mRightMenuUpdate = 5; // 版本更新
    private int mRightMenuAbout = 6; // 关于
    private int mRightMenuFeedback = 7; // 反馈

    // font的
    private String[] fontTypeList = new String[] { "小号字", "中号字", "大号字" };
    /**
     * Index into fontTypeList (0 small, 1 medium, 2 large), the same value that is stored under
     * JinghuaApplication.topicFontSize; written by the font dialog, the radio group in the font
     * row and every getView call for that row.
     */
    private int fontChkId = 1; // 保存选中的id


    /**
     * Shared by the logout and clear-cache flows; a new dialog is created by SHOW_PROGRESS or
     * DEL_SHOW_PROGRESS, and the delayed runnables set it back to null after dismissing it.
     */
    private CustomProgressDialog progressDialog;

    /**
     * Controls the new_flag marker on the version-update row; loaded from the
     * "new_component_cache" preference by the adapter constructor and again whenever the change
     * broadcast arrives.
     */
    private boolean cacheNewFlag;

    /**
     * Message codes sent to mHandler by the worker threads in logout and delCache, and by logout
     * itself before its thread starts.
     */
    private static final int SHOW_PROGRESS = 1;
    private static final int HIDE_PROGRESS = 2;
    private static final int TOAST_ERROR_MSG = 3;
    private static final int EXCEPTION = 5;
    private static final int DEL_SHOW_PROGRESS =6;
    private static final int DEL_CACHE_HIDE_PROGRESS = 7;

    private static final String TAG = "SettinsActivity";

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * it runs on that thread's looper and every dialog, adapter and view change below happens
     * there. It never touches views from the worker threads.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS:
                    // Sent by logout before the network thread starts, so the dialog exists before
                    // any result message that checks it arrives.
                    progressDialog =
                            new CustomProgressDialog(SettingsActivity.this,
                                    new String[] {
                                            "正在退出",
                                            "退出成功",
                                            "退出失败"});
                    progressDialog.show();
                    break;
                case HIDE_PROGRESS:
                    // The user status is cleared and the screen finished only while the dialog is
                    // still showing. The 1000 ms delay keeps the success state on screen before
                    // dismissing, then the activity returns RESULT_CANCELED to its caller and
                    // closes.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.setSuccessStatus();
                        app.updateUserStatus(null);
                        logOut.setVisibility(View.GONE);
                        postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                progressDialog = null;
                                SettingsActivity.this.setResult(RESULT_CANCELED);
                                SettingsActivity.this.finish();
                            }
                        }, 1000);
                    }
                    break;
                case TOAST_ERROR_MSG:
                    // A failed logout keeps the user logged in and the screen open; only the
                    // dialog switches to its failed state and is dismissed one second later.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.setFailedStatus();
                        postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }, 1000);
                    }
                    break;
                case EXCEPTION:
                    // msg.obj carries the AppException caught in logout, and the exception builds
                    // its own toast text. The dismissal is deferred by a second and rechecks the
                    // dialog, since it may already be gone by then.
                    AppException e = (AppException) msg.obj;
                    e.makeToast(mContext);
                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;

                            }
                        }
                    }, 1000);
                    break;
                case DEL_SHOW_PROGRESS:
                    // Two status texts only, because the clear-cache flow reports success but
                    // never failure.
                    progressDialog =
                            new CustomProgressDialog(SettingsActivity.this,
                                    new String[] {
                                            "正在清除",
                                            "清除成功"});
                    progressDialog.show();
                    break;
                case DEL_CACHE_HIDE_PROGRESS:
                    // Recomputes the cache size by measuring the article cache directory after
                    // cleaning, stores the formatted text in the application, and refreshes the
                    // list so the clear-cache row reads the new value through app.getCacheSize().
                    app.setCacheSize(FilesUtil.formetFileSize(
                            FilesUtil.getSize(CacheArticleUtil.getCacheDirectory())));
                    mAdapter.notifyDataSetChanged();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.setSuccessStatus();

                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }, 1000);
                    }
                    break;

             default:
                    break;
            }
        };
    };

    /**
     * 动态注册广播接收者
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Runs on the main thread. mAdapter is already set when the receiver is registered in
        // onCreate, so notifyDataSetChanged here cannot hit a null adapter.
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Only this action changes state. It rereads the flag, and the refresh makes getView
            // show or hide new_flag on the version row.
            if ("jinghua.action.NEW_COMPONENT_CHANGED".equals(action)) {
                cacheNewFlag = SharedPreferencesUtil
                        .getValue(SettingsActivity.this, "new_component_cache",
                                false);
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        AppManager.getAppManager().addActivity(this);

        mContext = this;
        app = (JinghuaApplication) getApplication();

        // Built before the list gets it and before the receiver is registered; its constructor
        // also loads the initial cacheNewFlag.
        mAdapter = new SettingsAdapter(this);

        logOut = (LinearLayout)this.findViewById(R.id.logout);
        if(app.isLogin())
            logOut.setVisibility(View.VISIBLE);
        else
            logOut.setVisibility(View.GONE);
        mRightListView = (ListView) findViewById(R.id.list);
        mback = (ImageView)this.findViewById(R.id.btn_back);

        mback.setOnClickListener(this);
        logOut.setOnClickListener(this);
        mRightListView.setAdapter(mAdapter);

        // setAlpha takes 0 to 255, so 100 gives the press selector about 39 percent opacity.
        Drawable drawable = this.getResources().getDrawable(R.drawable.left_right_item_bg);
        drawable.setAlpha(100);
        mRightListView.setSelector(drawable);

        // Rows with in-row controls (toggles, radio group, seek bar) are handled inside getView.
        // This listener handles taps on whole rows, comparing position against the same index
        // fields the adapter uses.
        mRightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                if (position == mRightMenuMessage) {
                } else if (position == mRightMenudelOffDowload) {
                    // Clearing the cache asks for confirmation first; the work starts only from
                    // that dialog's positive button.
                    showDialog(view);
                } else if (position == mRightMenuUpdate) {
                    UmengAgent.umengCheckUpdate(mContext);
                } else if(position == mRightMenuFont){

                    // 读取用户设置字体的大小设置，默认为大字体
                    fontChkId = SharedPreferencesUtil
                            .getValue(mContext,
                                    JinghuaApplication.topicFontSize,
                                    2);

                    // With nothing stored, fontChkId becomes 2, so the dialog opens with "大号字"
                    // preselected; after a stored 0 it opens on "小号字".
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);

                    builder.setTitle("调节字体");
                    // Choosing an option only updates fontChkId. Nothing is saved until OK is
                    // pressed, so Cancel leaves the stored size unchanged.
                    builder.setSingleChoiceItems(fontTypeList, fontChkId,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    fontChkId = which;

                                }

                            });
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Saves the chosen index, then refreshes the list so the font row's
                            // radio group, which reads the same key in getView, shows the new
                            // choice.
                            SharedPreferencesUtil
                                    .putValue(mContext,
                                            JinghuaApplication.topicFontSize,
                                            fontChkId);
                            mAdapter.notifyDataSetChanged();

                        }
                    });

                    builder.setNegativeButton("取消", null);

                    builder.show();

                }else if(position == mRightMenuAbout){
                    // The About and Feedback rows open separate activities and leave this screen
                    // on the back stack.
                    Intent intent = new Intent();
                    intent.setClass(mContext,About.class);
                    startActivity(intent);

                }else if(position == mRightMenuFeedback){
                    Intent intent = new Intent();
                    intent.setClass(mContext, FeedbackTabActivity.class);
                    startActivity(intent);
                }
            }
        });


        // 注册广播接受者的实例 - 动态注册
        IntentFilter filter = new IntentFilter();

        filter.addAction("jinghua.action.NEW_COMPONENT_CHANGED");
        filter.addAction("com.lorvotra.action.FAV_CACHE_SIZE_CHANGE");

        // Must be matched by the unregisterReceiver call in onDestroy, or the activity stays
        // referenced after it is destroyed.
        registerReceiver(mReceiver, filter);


    }

    /**
     * The view parameter is not read; the dialog is built from mContext.
     */
    private void showDialog(View view){
        new AlertDialog.Builder(mContext)
                .setTitle("提示")
                .setMessage("确定清除全部缓存?")
                .setPositiveButton("清除", new DialogInterface.OnClickListener() {
                    // delCache returns immediately because the cleaning runs on its own thread, so
                    // the dialog closes at once while progress is shown separately.
                    public void onClick(DialogInterface dialog, int id) {
                        delCache();
                        dialog.dismiss();

                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();

    }

    /**
     * Both messages go through the same handler from the same thread, so DEL_SHOW_PROGRESS is
     * always handled before DEL_CACHE_HIDE_PROGRESS and the dialog exists when success is shown.
     */
    private void delCache(){
        new Thread(){
            public void run() {
                mHandler.sendEmptyMessage(DEL_SHOW_PROGRESS);
                CacheArticleUtil.cleanArticleCache(mContext);
                mHandler.sendEmptyMessage(DEL_CACHE_HIDE_PROGRESS);
            }
        }.start();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View v) {
        // Clicks on the back button and the logout row reach here because onCreate registers the
        // activity as their listener.
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.logout:
                UmengAgent.onEvent(mContext, "logout");
                showLogoutDialog(v);
                break;
            default:
                break;
        }

    }

    /**
     * The confirmation text includes the current user name from the application; only the positive
     * button starts logout.
     */
    private void showLogoutDialog(View view) {
        new AlertDialog.Builder(mContext)
                .setTitle("提示")
                .setMessage("确定注销账号" + app.getUserName() + "?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        logout();
                        dialog.dismiss();

                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();

    }




    /**
     * Alternative confirmation dialog with a custom layout. setContentView is called on the window
     * after show(), because the dialog installs its own layout when first shown and would
     * otherwise replace it.
     */
    private void showLogoutAlert() {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();

        window.setContentView(R.layout.logout_exit_dialog);
        TextView message = (TextView) window.findViewById(R.id.message);
        message.setText("确定注销账号" + app.getUserName() + "?");
        Button ok = (Button) window.findViewById(R.id.btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before logout posts SHOW_PROGRESS, so the two dialogs do
                // not overlap.
                dlg.cancel();
                logout();
            }
        });
        Button cancel = (Button) window.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });

    }


    /**
     * SHOW_PROGRESS is posted from the calling thread before the request thread starts. The thread
     * then posts exactly one of HIDE_PROGRESS, TOAST_ERROR_MSG or EXCEPTION, which lets the
     * handler close the same dialog.
     */
    private void logout() {
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        new Thread() {
            public void run() {
                try {
                    HashMap<String, Object> params =
                            new HashMap<String, Object>();
                    // The request carries the session token and the platform name. The stored
                    // device id is added only when the preference holds a non-empty value, and
                    // that empty string is also the default when nothing is saved.
                    params.put("token", app.getToken());
                    params.put("platform", "android");
                    String did = SharedPreferencesUtil.getValue(mContext, "did", "");
                    if (!"".equals(did)) {
                        params.put("did", did);
                    }

                    String res = AppHttpClient.http_post("https://m.api.example/suishen/passport/logout", params);
                    // A null response and a non-zero error code are treated alike as failure; only
                    // an error code of 0 counts as success.
                    if(res!=null){
                        int code = Json2Obj.getErrCode(res);
                        if (code == 0) {
                            mHandler.sendEmptyMessage(HIDE_PROGRESS);
                        }else{
                            mHandler.sendEmptyMessage(TOAST_ERROR_MSG);
                        }
                    }else{
                        mHandler.sendEmptyMessage(TOAST_ERROR_MSG);
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = EXCEPTION;
                    msg.obj = e;
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each analytics call here is matched by its counterpart in onPause, both using TAG as the
        // page name.
        BaiduMtj.onResume(this);
        UmengAgent.onResume(this,TAG);

    }

    @Override
    protected void onPause() {
        super.onPause();
        BaiduMtj.onPause(this);
        UmengAgent.onPause(this,TAG);
    }

    /**
     * Inner class so getView can read the outer row-index fields, cacheNewFlag and fontChkId, and
     * call the activity's getResources().
     */
    public class SettingsAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        private JinghuaApplication app;
        private int currentSelected = 0;

        public int getCurrentSelected() {
            return currentSelected;
        }

        public void setCurrentSelected(int currentSelected) {
            this.currentSelected = currentSelected;
        }

        /**
         * The context must be an Activity, because of the cast used to reach the application; the
         * outer activity passes itself.
         */
        public SettingsAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            app = (JinghuaApplication) ((Activity)context).getApplication();
            cacheNewFlag = SharedPreferencesUtil.getValue(
                    SettingsActivity.this, "new_component_cache", false);
        }

        @Override
        public int getCount() {
            // Fixed row count, covering positions 0 to 7 of the index fields.
            return 8;
        }

        @Override
        public Object getItem(int position) {
            // Rows carry no data object; getView builds everything from the application state and
            // preferences.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            // Each call inflates a fresh row and picks its layout by position. A position matching
            // no index field would return null.
            View view = null;


            if (position == mRightMenuMessage) {
                view = inflater.inflate(R.layout.setting_list_toggle_item,
                        null, false);
                TextView tv1 =
                        (TextView) view.findViewById(R.id.text1);
                tv1.setText(getResources().getString(
                        R.string.right_msg));
                tv1.setTextColor(getResources().getColor(
                        R.color.black));
                ToggleButton toggle = (ToggleButton) view.findViewById(R.id.toggle);
                // The toggle is set before its listener is attached, so showing the current value
                // does not call app.setOpenNotice.
                toggle.setChecked(app.isOpenNotice());
                toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        app.setOpenNotice(isChecked);

                    }
                });
            } else if (position == mRightMenuOffDowload) {
                view = inflater.inflate(R.layout.setting_list_toggle_item,
                        null, false);
                TextView tv1 =
                        (TextView) view.findViewById(R.id.text1);
                tv1.setTextColor(getResources().getColor(
                        R.color.black));
                tv1.setText(getResources().getString(
                        R.string.right_off_download));
                ToggleButton toggle =
                        (ToggleButton) view.findViewById(R.id.toggle);
                toggle.setChecked(app.isOfflineDownload());
                // Offline download records an analytics event for each direction before storing
                // the new state in the application.
                toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            UmengAgent.onEvent(mContext,
                                    "offline_on");
                        } else {
                            UmengAgent.onEvent(mContext,
                                    "offline_off");
                        }
                        app.setOfflineDownload(isChecked);
                    }
                });
            } else if (position == mRightMenuNightMode) {
                view = inflater.inflate(R.layout.setting_list_toggle_item,
                        null, false);
                TextView tv1 =
                        (TextView) view.findViewById(R.id.text1);
                tv1.setText(getResources().getString(
                        R.string.right_night_mode));
                tv1.setTextColor(getResources().getColor(
                        R.color.black));
                ToggleButton toggle =
                        (ToggleButton) view.findViewById(R.id.toggle);
                toggle.setChecked(app.isNightMode());
                toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            Log.i("ccy", "night true");
                        } else {
                            Log.i("ccy", "night false");
                        }
                        app.setNightMode(isChecked);

                    }
                });
            } else if (position == mRightMenudelOffDowload) {
                // The cache size text comes from the application, which DEL_CACHE_HIDE_PROGRESS
                // updates after a clear, followed by a list refresh.
                view = inflater.inflate(R.layout.setting_list_item, null,
                        false);

                TextView tv1 =
                        (TextView) view.findViewById(R.id.text1);
                tv1.setText(getResources().getString(
                        R.string.right_del_off_download));
                tv1.setTextColor(getResources().getColor(
                        R.color.black));

                TextView tv2 =
                        (TextView) view.findViewById(R.id.text2);
                tv2.setTextColor(getResources().getColor(
                        R.color.black));
                tv2.setText(app.getCacheSize());
                tv2.setVisibility(View.VISIBLE);
            } else if(position == mRightMenuFont){
                view = inflater.inflate(R.layout.setting_list_radio_group_item, null,
                        false);
                TextView tv1 = (TextView)view.findViewById(R.id.text1);
                tv1.setText(getResources().getString(
                        R.string.right_font_size));
                tv1.setTextColor(getResources().getColor(
                        R.color.black));

                // 读取用户设置字体的大小设置，默认为大字体
                fontChkId = SharedPreferencesUtil
                        .getValue(mContext,
                                JinghuaApplication.topicFontSize,
                                2);

                // The stored index is mapped to one of the three radio buttons. A value outside 0
                // to 2 leaves all three unchecked.
                RadioGroup radioGroup = (RadioGroup)view.findViewById(R.id.rgFontSize);
                CustomRadioButton mCrbS = (CustomRadioButton) view.findViewById(R.id.rbFsS);
                CustomRadioButton mCrbM = (CustomRadioButton) view.findViewById(R.id.rbFsM);
                CustomRadioButton mCrbB = (CustomRadioButton) view.findViewById(R.id.rbFsB);


                if(fontChkId == 0){
                    mCrbS.setChecked(true);
                }else if(fontChkId ==1){
                    mCrbM.setChecked(true);
                }else if(fontChkId ==2){
                    mCrbB.setChecked(true);
                }


                // The listener is attached after the initial check, so restoring the saved choice
                // does not save it again.
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        // Maps radio ids back to the same 0, 1, 2 scale as fontTypeList. For
                        // example, tapping rbFsM stores 1, and the next getView checks mCrbM.
                        switch (checkedId) {
                            case R.id.rbFsS:

                                fontChkId = 0;
                                break;
                            case R.id.rbFsM:

                                fontChkId = 1;
                                break;
                            case R.id.rbFsB:

                                fontChkId = 2;
                                break;
                        }
                        SharedPreferencesUtil
                                .putValue(mContext,
                                        JinghuaApplication.topicFontSize,
                                        fontChkId);

                    }
                });


            }else if(position == mRightMenuLight){
                view = inflater.inflate(R.layout.setting_list_brightness_item,
                        null, false);
                TextView tv1 = (TextView)view.findViewById(R.id.text1);
                tv1.setText(getResources().getString(
                        R.string.right_light));
                tv1.setTextColor(getResources().getColor(
                        R.color.black));
                BrightnessUtil brightnessUtil = new BrightnessUtil(mContext);
                int oldBrightness = BrightnessUtil.getSysScreenBrightness();
                int oldBrightnessMode =   BrightnessUtil.getBrightnessMode();
                // A mode value of 1 triggers the switch described below, so seek-bar changes act
                // on fixed brightness levels.
                boolean bAutoBrightnessMode = 1 ==  oldBrightnessMode ? true : false;
                // 自动亮度模式下切换为手动模式
                if(bAutoBrightnessMode)
                    brightnessUtil.setBrightnessMode( 0 );


                SeekBar seekbar = (SeekBar)view.findViewById(R.id.seekbar);
                // 255 matches the 0 to 255 scale of Android's system screen brightness. It is set
                // before the progress, which the default maximum of 100 would clamp.
                seekbar.setMax(255);
                // A negative reading is raised to 0, for example -1 becomes 0. Higher values go
                // through unchanged into the 0 to 255 range set above.
                int progress = oldBrightness;
                if(progress<0)
                    progress = 0;
                seekbar.setProgress(progress);


                // The listener is attached after setProgress, so placing the bar at the current
                // brightness does not write that value back.
                seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // Each change is applied to both this activity's window and the system
                        // setting. For example, dragging to 200 sets both to 200 immediately,
                        // without waiting for the touch to end.
                        int brightness = progress;
                        BrightnessUtil.setActScreenBrightness(SettingsActivity.this, brightness);
                        BrightnessUtil.setSysScreenBrightness(brightness);

                    }
                });






            }else if (position == mRightMenuUpdate) {
                view =
                        inflater.inflate(R.layout.setting_list_item, null,
                                false);

                TextView tv1 =
                        (TextView) view.findViewById(R.id.text1);
                TextView tv2 =
                        (TextView) view
                                .findViewById(R.id.text2);


                tv1.setText(R.string.version_update);
                tv1.setTextColor(getResources().getColor(
                        R.color.black));
                tv2.setTextColor(getResources().getColor(
                        R.color.black));
                // The installed version name is shown with a "v" prefix.
                tv2.setText("v"
                        + DevicesUtils
                        .getVersionName(context));
                tv2.setVisibility(View.VISIBLE);
                View newFlag =
                        view.findViewById(R.id.new_flag);
                // cacheNewFlag is read from the outer activity, so a broadcast followed by
                // notifyDataSetChanged is enough to update this marker.
                if (cacheNewFlag) {
                    newFlag.setVisibility(View.VISIBLE);
                } else {
                    newFlag.setVisibility(View.GONE);
                }
            } else if (position == mRightMenuAbout) {
                // The About row shows only its title. Its tap is handled by the item-click
                // listener in onCreate.
                view =
                        inflater.inflate(R.layout.setting_list_item, null,
                                false);

                TextView tv1 =
                        (TextView) view.findViewById(R.id.text1);


                tv1.setText(R.string.about);
                tv1.setTextColor(getResources().getColor(
                        R.color.black));
            } else if (position == mRightMenuFeedback) {
                // The feedback row is plain text as well. Its tap opens FeedbackTabActivity from
                // onCreate's listener.
                view =
                        inflater.inflate(R.layout.setting_list_item, null,
                                false);

                TextView tv1 =
                        (TextView) view.findViewById(R.id.text1);


                tv1.setText(R.string.feedback_tile);
                tv1.setTextColor(getResources().getColor(
                        R.color.black));

            }
            // Returns the newly inflated row; convertView is never reused.
            return view;
        }
    }





}
