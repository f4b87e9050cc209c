/*
 * Sets up the application, but only in the main process: a crash handler, an init task chain, the
 * dialog style, activity tracking and third-party SDKs. Lifecycle callbacks keep currentActivity
 * and activityCount up to date. When activityCount goes from 0 to 1, foregroundRunnable is
 * scheduled for 200 ms later to post CurrentIsForeGround(true); when it drops back to 0,
 * notifyBackground cancels that runnable and posts false only if true was posted. On first launch,
 * initThirdPartySdks waits for an InitMyApplication event on EventBus; on later launches it runs
 * at once.
 */
package com.cylario.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.cylario.android.R;
import com.cylario.android.bean.CurrentIsForeGround;
import com.cylario.android.bean.InitMyApplication;
import com.kongzue.dialogx.DialogX;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.kongzue.dialogx.interfaces.ProgressViewInterface;
import com.kongzue.dialogx.style.KongzueStyle;
import com.kongzue.dialogx.util.views.NoArticulatedProgressView;
import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import app.constant.AppConstants;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import startup.InitManager;
import task.InitTask;
import app.util.CrashHandler;
import app.util.SpUtil;

public class MyApplication extends Application {

    /**
     * Set on create and resume for activities that pass shouldTrackActivity, and cleared only when
     * MainActivity is destroyed; each tracked activity must be an AppCompatActivity, since the
     * callbacks cast it.
     */
    @SuppressLint("StaticFieldLeak")
    public static Activity currentActivity;

    /**
     * Assigned before the process check in onCreate, so it is set in secondary processes too.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;

    /**
     * Overwritten in onCreate from SpUtil under "launchFirst", which defaults to true when nothing
     * is stored.
     */
    public Boolean isLaunchFirst = false;

    static {

        // The creator runs each time a SmartRefreshLayout needs a default header, so the light-mode
        // flag is read at that moment and not once when the class loads.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, refreshLayout) -> {
            ClassicsHeader classicsHeader = new ClassicsHeader(context);
            if (!AppConstants.INSTANCE.isLightMode()){
                classicsHeader.setAccentColor(-1);
            }
            return classicsHeader;
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, refreshLayout) -> {
            return new BallPulseFooter(context);
        });
    }

    /**
     * Counts started activities minus stopped ones; 0 means none is visible.
     */
    public int activityCount = 0;

    /**
     * Runs through foregroundRunnable 200 ms after the count leaves 0, unless notifyBackground
     * removes it first.
     */
    private void notifyForeground() {
        isForeground = true;
        Log.e("123123123s","+++++++++++++++++++");
        EventBus.getDefault().post(new CurrentIsForeGround(true));
    }

    /**
     * Receives events only after onCreate has registered this object, which happens on the
     * first-launch path only; each InitMyApplication posted runs the full SDK setup.
     */
    @Subscribe
    public void initLaterWhenNotAgreeSecurity(InitMyApplication initMyApplication){
        initThirdPartySdks();
    }

    // Reads the current process name from /proc
    public final String getProcessName(Context cxt) {
        try {
            // cmdline holds the process name ended by NUL bytes; trim removes them because it
            // strips every char up to U+0020. An empty file makes readLine return null, and the
            // resulting exception falls into the catch, which reports the package name, so a
            // failed read counts as the main process.
            File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            BufferedReader mBufferedReader = new BufferedReader(new FileReader(file));
            String processName = mBufferedReader.readLine().trim();
            mBufferedReader.close();
            return processName;
        }catch (Exception e) {
            e.printStackTrace();
            Log.e("hxkcjnskldmvxc","fail +" +  e);
            return "com.cylario.android";
        }
    }


    /**
     * Set only by notifyForeground and cleared only by notifyBackground, so a false event is
     * posted only after a true one.
     */
    public Boolean isForeground = false;

    /**
     * Created while the Application object is built on the main thread, so its callbacks run on
     * the main looper.
     */
    public Handler handler = new Handler();
    public Runnable foregroundRunnable = this::notifyForeground;

    public final void notifyBackground() {
        // If the last activity stops within 200 ms of the first start, the pending runnable is
        // removed, isForeground is still false, and neither event is posted.
        handler.removeCallbacks(foregroundRunnable);
        if (isForeground) {
            isForeground = false;
            Log.e("123123123s","--------------------");
            EventBus.getDefault().post(new CurrentIsForeGround(false));
        }
    }

    public static AppCompatActivity getCurrentActivity() {
        return (AppCompatActivity) currentActivity;
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        String processName = getProcessName(this);
        appContext = this;
        // Other processes of the app stop here, with only appContext set.
        if (!getPackageName().equals(processName)) {
            return;
        }

        // Stays on until MainActivity is destroyed, which turns it off in onActivityDestroyed.
        AppConstants.INSTANCE.setDebugMode(true);

        CrashHandler.Companion.getInstance().init();
        InitManager.getInstance().start(new InitTask());

        DialogX.init(this);
        DialogX.onlyOnePopTip = true;
        WaitDialog.overrideExitDuration = 0;

        // The wait-tip style gives white text on a dark theme and black text otherwise, uses
        // NoArticulatedProgressView as the progress view, and turns off background blur.
        DialogX.globalStyle = new KongzueStyle() {
            @Override
            public WaitTipRes overrideWaitTipRes() {
                return new WaitTipRes() {

                    @Override
                    public int overrideBackgroundColorRes(boolean onDark) {
                        return 0;
                    }

                    @Override
                    public boolean blurBackground() {
                        return false;
                    }

                    @Override
                    public int overrideTextColorRes(boolean onDark) {
                        return onDark ? R.color.white : R.color.black;
                    }

                    @Override
                    public ProgressViewInterface overrideWaitView(Context context, boolean onDark) {
                        return new NoArticulatedProgressView(context);
                    }

                    @Override
                    public int overrideWaitLayout(boolean onDark) {
                        return 0;
                    }

                    @Override
                    public int overrideRadiusPx() {
                        return -1;
                    }
                };
            }
        };


            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // The filter keeps the listed SDK and helper activities from replacing
                // currentActivity.
                if (shouldTrackActivity(activity.getClass().toString())) {
                    currentActivity = (AppCompatActivity) activity;
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Only the 0 to 1 change schedules the foreground notice; later starts just raise
                // the count.
                if (activityCount == 0) {
                    Log.e("123123123s","isForeground = true");
                    handler.postDelayed(foregroundRunnable, 200);
                }
                activityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (shouldTrackActivity(activity.getClass().toString())) {
                    currentActivity = (AppCompatActivity) activity;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The count drops before the check, so the stop of the last visible activity is
                // what brings it to 0 and sends the background notice.
                activityCount--;
                if (activityCount == 0) {
                    Log.e("123123123s","isForeground = false");
                    notifyBackground();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activityCount == 0) notifyBackground();
                // Only the destruction of MainActivity clears currentActivity and turns debug mode
                // off. A destroyed activity calls notifyBackground only when none is started.
                if (activity.getClass() == MainActivity.class){
                    currentActivity = null;
                    AppConstants.INSTANCE.setDebugMode(false);
                }
            }
        });

        // The stored value comes back as an Object and is cast to Boolean; a stored non-Boolean
        // would throw ClassCastException here.
        isLaunchFirst = (Boolean) SpUtil.Companion.initAndGet(this).get("launchFirst", true);
        if (!isLaunchFirst) {
            Log.e("123123123", "pre init now false");
            // preInit runs on both paths; only the full init waits for the event on first launch.
            UMConfigure.preInit(this, null, null);
            initThirdPartySdks();
        } else {
            // Registration comes first so the InitMyApplication event, posted later, reaches
            // initLaterWhenNotAgreeSecurity.
            EventBus.getDefault().register(this);

            Log.e("123123123", "pre init now");

            UMConfigure.preInit(this, null, null);

        }


    }




    public final void initThirdPartySdks() {

        Log.e("sjlkdjflskdjfl", "initLaterWhenNotAgreeSecurity");
//正式初始化 友盟sdk
        UMConfigure.init(this, 1, null);
        //选择页面统计采集模式
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        // The Tencent permission flag is set only here, so on first launch it stays unset until
        // the InitMyApplication event arrives.
        Tencent.setIsPermissionGranted(true);

        //qq分享
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setQQFileProvider("com.cylario.android" + ".fileprovider");
        //微信平台appId appKey

        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        PlatformConfig.setWXFileProvider("com.cylario.android" + ".fileprovider");
    }

    /**
     * Class.toString gives "class " plus the fully qualified name, so each literal carries that
     * prefix; returns false for a listed activity and true for any other, and logs every name it
     * checks.
     */
    public final boolean shouldTrackActivity(String activityName) {
        Log.e("class name is:", activityName);
        return !"class com.cylario.android.wxapi.WXEntryActivity".equals(activityName) &&
                !"class com.tencent.connect.common.AssistActivity".equals(activityName) &&
                !"class com.tencent.tauth.AuthActivity".equals(activityName) &&
                !"class com.cylario.android.wxapi.WXPayEntryActivity".equals(activityName) &&
                !"class com.umeng.socialize.media.WBShareCallBackActivity".equals(activityName) &&
                !"class com.bytedance.sdk.openadsdk.activity.TTLandingPageActivity".equals(activityName) &&
                !"class com.alipay.sdk.app.H5PayActivity".equals(activityName) &&
                !"class com.vivo.unionsdk.ui.UnionActivity".equals(activityName) &&
                !"class com.huawei.hms.activity.BridgeActivity".equals(activityName) &&
                !"class com.cylario.android.push.OpenClickActivity".equals(activityName) &&
                !"class cn.jpush.android.service.JNotifyActivity".equals(activityName) &&
                !"class com.sina.weibo.sdk.web.WeiboSdkWebActivity".equals(activityName) &&
                !"class com.sina.weibo.sdk.share.WbShareResultActivity".equals(activityName) &&
                !"class com.sina.weibo.sdk.share.ShareResultActivity".equals(activityName) &&
                !"class com.sina.weibo.sdk.share.ShareTransActivity".equals(activityName) &&
                !"class cn.jiguang.verifysdk.CtLoginActivity".equals(activityName) &&
                !"class com.yalantis.ucrop.UCropActivity".equals(activityName) &&
                !"class com.xiaomi.mipush.sdk.NotificationClickedActivity".equals(activityName) &&
                !"class com.cylario.android.widget.WidgetConfigureActivity".equals(activityName) &&
                !"class com.cmic.gen.sdk.view.GenLoginAuthActivity".equals(activityName) &&
                !"class com.huawei.updatesdk.service.otaupdate.AppUpdateActivity".equals(activityName) &&
                !"class com.sina.weibo.sdk.share.WbShareTransActivity".equals(activityName);// 过滤掉 WXEntryActivity
    }


}
