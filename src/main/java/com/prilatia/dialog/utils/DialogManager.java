/*
 * Shows a promotional tip dialog, capped at three showings a day, depending on which packages are
 * installed, and re-shows it after the foreground activity changes. init registers lifecycle
 * callbacks that track the resumed activity. On each resume, checkResumeDialog looks at the static
 * dialogShow set of pending types. If the activity that held the dialog is gone, it calls
 * resumeDialog to rebuild the dialog in the new activity. showTipDialog needs checkTip to be
 * filled first, and a per-day counter kept through SPUtils limits how often it shows.
 */
package com.prilatia.dialog.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.prilatia.dialog.ParamRunnable;
import com.prilatia.dialog.bean.dialog.CommonDialog;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class DialogManager {
    private final String TAG="DialogManager:";
    /**
     * Double-checked locking; volatile keeps other threads from seeing a half-built instance.
     */
    static volatile DialogManager instance;
    /**
     * Static and shared by every caller; a type stays here from the moment it is shown until one
     * of its dialog buttons removes it.
     */
    static Set<DialogType> dialogShow=new HashSet<>();
    Application application;
    Activity currentActivity;
    ParamRunnable<Activity> paramRunnable;
    private DialogManager(){}
    /**
     * Despite the name, always returns the one shared instance.
     */
    public static DialogManager newInstance(){
        if (instance == null) {
            synchronized (DialogManager.class) {
                if (instance == null) {
                    instance = new DialogManager();
                }
            }
        }
        return instance;
    }

    public Set<DialogType> getDialogShow() {
        return dialogShow;
    }

    /**
     * Must run before resume tracking works; each call registers one more set of callbacks on the
     * application.
     */
    public void init(Activity activity) {
        Log.d(TAG, "init: "+activity);
        application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                Log.d(TAG, "onActivityCreated: "+activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.d(TAG, "onActivityStarted: "+activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.d(TAG, "onActivityResumed: "+activity);
                // Every resume records the new foreground activity, then tries to restore a
                // pending dialog into it.
                currentActivity=activity;
                checkResumeDialog();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.d(TAG, "onActivityPaused: "+activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.d(TAG, "onActivityStopped: "+activity);
                // Clears the reference only when the stopped activity is the tracked one, so an
                // older activity stopping after a newer one resumed does not erase the newer one.
                if (activity==currentActivity){
                    currentActivity=null;
                }

                // Passes the stopped activity to the stored callback when one has been assigned.
                if (paramRunnable!=null){
                    paramRunnable.run(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.d(TAG, "onActivityDestroyed: "+activity);

            }
        });
    }

    /**
     * Returns true only when the first package is absent and at least one later package is
     * installed. Example: [a, b, c] with a missing and c installed gives true; with a installed it
     * is false at once; a one-element list is always false.
     */
    public boolean isShowDialog(Context context,ArrayList<String> data){
        if(data.size()<=0){
            return false;
        }
        String pagA=data.get(0);
        Context con=context;
        // A null context falls back to the tracked activity, and the method returns false if there
        // is no live one.
        if(context==null){
            if (currentActivity==null||currentActivity.isDestroyed()){
                return false;
            }
            con=currentActivity;
        }
        boolean isAvailA= CheckUtils.checkPackage(con,pagA);
        if(isAvailA){
            return false;
        }

        if(data.size()<=1){
            return false;
        }
        boolean isAvilibleB=false;
        // Once a match is found, the short-circuiting || skips the remaining package scans.
        for(int i=1;i<data.size();i++){
            isAvilibleB=isAvilibleB|| CheckUtils.checkPackage(con,data.get(i));
        }
        return isAvilibleB;
    }

    /**
     * Holds the PopupTitle, PopupContent, Popupbutton and Downloadaddress fields read below; while
     * it is null the tip never shows.
     */
    public JSONObject checkTip;
    public void showTipDialog(Context context){
        Context con=context;
        if(context==null){
            con=currentActivity;
        }
        // The daily limit is checked first; once three showings are counted today, the method
        // stops here.
        if(!hasCount(con)){
            Log.d(TAG, "hasCount  onFailure: ");
            return;
        }
        if(checkTip==null){
            return;
        }
        String title=checkTip.getString("PopupTitle");
        String content=checkTip.getString("PopupContent");
        String button=checkTip.getString("Popupbutton");
        String url=checkTip.getString("Downloadaddress");
        // Copied into an effectively final local so the confirm lambda can use it.
        Context finalCon = con;
        CommonDialog commonDialog=new CommonDialog.Builder()
                .setIsCancel(false)
                .setContent(content)
                .setTitle(title)
                .setCancelButton("取消")
                .setIsAutoDismiss(true)
                .setConfirmContent(button)
                .setCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogShow.remove(DialogType.CHECKTIP);
                    }
                })
                .setConfirmClickListener(view -> {
                    dialogShow.remove(DialogType.CHECKTIP);
                    YinliuUtils.openUrl(finalCon,url);
                }).create(con);
        // Marked pending before showing, so a resume into another activity can rebuild it. The
        // dialog is not cancelable, so only a button click clears the mark.
        dialogShow.add(DialogType.CHECKTIP);
        commonDialog.show();
        // Counted on every showing, including re-shows triggered by checkResumeDialog.
        updateCount(con);
    }
    /**
     * Weak, so the manager never keeps a finished activity alive; it points at the activity the
     * pending dialog was last placed in.
     */
    WeakReference<Activity> containerActivity;

    public void checkResumeDialog() {
        if(dialogShow.isEmpty()){
            return;
        }
        // Returns while the container activity is still alive, because the dialog is still on it;
        // only a cleared, destroyed or finishing container lets a restore go ahead.
        if(!(containerActivity==null||containerActivity.get()==null||containerActivity.get().isDestroyed()||containerActivity.get().isFinishing())){
            return;
        }
        saveContainerActivity(currentActivity);
        // MODE1 takes priority over MODE2, and either one stops the rest of the set from being
        // resumed.
        if (dialogShow.contains(DialogType.MODE1)){
            resumeDialog(DialogType.MODE1);
            return;
        }else if (dialogShow.contains(DialogType.MODE2)){
            resumeDialog(DialogType.MODE2);
            return;
        }else {
            for (DialogType type : dialogShow) {
                Log.d(TAG, "checkResumeDialog: "+type);
                resumeDialog(type);
            }
        }

    }

    /**
     * Skips when there is no live foreground activity, leaving the type pending for the next
     * resume.
     */
    public void resumeDialog(DialogType dialogType){
        if (currentActivity==null||currentActivity.isFinishing()||currentActivity.isDestroyed()){
            Log.d(TAG, "resumeDialog: currentActivity,异常"+currentActivity);
            return;
        }
        // Only CHECKTIP has a case; other types pass through with no action.
        switch (dialogType){
            case CHECKTIP:
                showTipDialog(null);
                break;
        }
    }

    public void saveContainerActivity(Activity activity){
        containerActivity=new WeakReference<>(activity);
    }

    private String getToday() {
        // This string is the stored day key, so the count resets whenever the device's local date
        // changes.
        return new SimpleDateFormat("yyyy.MM.dd").format(new Date());
    }


    /**
     * The count is stored as "<day>&<count>". An empty, malformed or older-day value restarts at
     * <today>&1; otherwise the count goes up by one, so <today>&2 becomes <today>&3.
     */
    private void updateCount(Context context) {
        try {
            String str = SPUtils.getString(context, "conf", "key_check_dialog_count");
            String today = getToday();
            if (str.isEmpty()) {
                SPUtils.putString(context, "conf", "key_check_dialog_count", today + "&" + 1);
                return;
            }
            String[] split = str.split("&");
            if(split.length!=2){
                SPUtils.putString(context, "conf", "key_check_dialog_count", today + "&" + 1);
                return;
            }
            if (!TextUtils.equals(split[0], today)) {
                SPUtils.putString(context, "conf", "key_check_dialog_count", today + "&" + 1);
                return;
            }
            int cur = Integer.parseInt(split[1]);
            Log.d("======", "updateCount: cur="+cur);
            SPUtils.putString(context, "conf", "key_check_dialog_count", today + "&" + (cur + 1));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Allows showing when nothing valid is stored for today. With <today>&2 it allows, since 2 <
     * 3; with <today>&3 it refuses. An unparseable count refuses.
     */
    private boolean hasCount(Context context) {
        try {
            String str = SPUtils.getString(context, "conf", "key_check_dialog_count");
            if (str.isEmpty()) {
                return true;
            }
            String[] split = str.split("&");
            String today = getToday();
            if(split.length!=2){
                return true;
            }
            if (!TextUtils.equals(split[0], today)) {
                return true;
            }
            int cur = Integer.parseInt(split[1]);
            Log.d("====", "hasCount: cur="+cur);
            return cur<3;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
    }
}
