/*
 * Runs the library's network calls, each on a new background thread, and reports results through
 * listener interfaces that are called on that worker thread, so callers must move any UI work
 * themselves. getDomain asks a fixed server for the dialog domain and user tag and caches them in
 * AppCache, and retryGetDomain repeats that against the cached domain. postStats reports an event
 * type using tags read from an asset file. getCheckInfo and getCheckShowInfo fetch a list of
 * package names and a single content object. Every failure is caught inside the thread.
 */
package com.prilatia.dialog.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.prilatia.dialog.cache.AppCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Request {
    static {
        SerializeConfig globalInstance = SerializeConfig.globalInstance;
    }

    /**
     * Completion signal for the domain lookups, called on the worker thread.
     */
    public interface RequestDomainResultListener {
        void onSuccess();
        void onFailure();
    }
    /**
     * Receives the name field of every array element, in order.
     */
    public interface RequestCheckInfoListener{
        void onSuccess(ArrayList<String> data);
        void onFailure();
    }

    public interface RequestCheckShowListener {
        void onSuccess(JSONObject data);
        void onFailure();
    }

    /**
     * Fire-and-forget: there is no listener, and every error is only printed.
     */
    public static void postStats(Context context, int type) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String assetJsonStr = FileUtils.readAssetsTxt(context, "bqb_config.cfg");
                    JSONObject assetJson = JSON.parseObject(assetJsonStr);
                    Map<String, String> params = new HashMap<>();
                    String userAppTag ;
                    String globalAppTag ;
                    // When the asset does not parse to an object, empty tags are sent instead of
                    // failing.
                    if (assetJson != null) {
                        userAppTag = assetJson.getString("userAppTag");
                        globalAppTag = assetJson.getString("globalAppTag");
                    }else {
                        userAppTag = "";
                        globalAppTag = "";
                    }
                    params.put("globalAppTag", globalAppTag);
                    params.put("userAppTag", userAppTag);
                    params.put("type", String.valueOf(type));
                    String result = HttpUtils.submitPostData(ServerUtils.getServerUrl(context) + "software/stats/updateStats", params, "UTF-8");
                    JSONObject resultJson = JSON.parseObject(result);
                    int re = resultJson.getIntValue("result");
                    // Result 1 does nothing, result 161 ends the whole process, and any other code
                    // throws, which the catch below only prints.
                    if (re == 1) {
                    } else if (re == 161) {
                        System.exit(0);
                    } else {
                        throw new RuntimeException("failed to get dialog config");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    public static void getDomain(Context context, RequestDomainResultListener listener) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Map<String, String> params = new HashMap<>();
                    // Uses the fixed raw URL because no domain may be cached yet; retryGetDomain
                    // uses the cached one instead.
                    String result = HttpUtils.submitPostData(ServerUtils.getRawServerUrl() + "dialogConfig/domain", params, "UTF-8");
                    LogUtil.d("getDomain result:" + result);
                    JSONObject resultJson = JSON.parseObject(result);
                    int re = resultJson.getIntValue("result");
                    if (re == 1) {
                        JSONObject data = resultJson.getJSONObject("data");
                        String value = data.getString("domain");
                        // The data.domain field is itself a JSON string, so it is parsed a second
                        // time to read domain and userTag.
                        JSONObject jsonObject = JSON.parseObject(value);
                        String domain = jsonObject.getString("domain");
                        String defaultUserTag = jsonObject.getString("userTag");
                        AppCache.setDialogDomain(context, domain);
                        AppCache.setUserTag(context, defaultUserTag);
                        listener.onSuccess();
                    } else {
                        // Any result other than 1, and any exception, stores a fixed fallback
                        // domain before onFailure, so later getServerUrl calls point at that host.
                        AppCache.setDialogDomain(context, "dialog-host.example");
                        listener.onFailure();
                    }
                } catch (Exception e) {
                    LogUtil.d("getDomain faile:" + e.getMessage());
                    e.printStackTrace();
                    AppCache.setDialogDomain(context, "dialog-host.example");
                    listener.onFailure();
                }
            }
        }.start();
    }

    public static void getCheckInfo(Context context, RequestCheckInfoListener listener) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Map<String, String> params = new HashMap<>();
                    String result = HttpUtils.doGet("https://check-api.example", params);
                    LogUtil.d("getDomain result:" + result);
                    // Expects a top-level JSON array of objects; a null or non-array body throws
                    // and ends in onFailure. An empty array succeeds with an empty list, which
                    // isShowDialog treats as false.
                    JSONArray resultJson = JSON.parseArray(result);
                    int size = resultJson.size();
                    ArrayList<String> data=new ArrayList<>();
                    for (int i=0;i<size;i++){
                        JSONObject jsonObject = resultJson.getJSONObject(i);
                        String name = jsonObject.getString("name");
                        data.add(name);
                    }
                    listener.onSuccess(data);
                } catch (Exception e) {
                    LogUtil.d("getDomain faile:" + e.getMessage());
                    e.printStackTrace();
                    listener.onFailure();
                }
            }
        }.start();
    }
    public static void getCheckShowInfo(RequestCheckShowListener listener) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Map<String, String> params = new HashMap<>();
                    String result = HttpUtils.doGet("https://check-api.example/news.php", params);
                    LogUtil.d("getDomain result:" + result);
                    JSONArray resultJson = JSON.parseArray(result);
                    // Only the first array element is passed on; an empty array goes to onFailure.
                    if(resultJson.size()>0){
                        JSONObject jsonObject = resultJson.getJSONObject(0);
                        listener.onSuccess(jsonObject);
                    } else {
                        listener.onFailure();
                    }
                } catch (Exception e) {
                    LogUtil.d("getDomain faile:" + e.getMessage());
                    e.printStackTrace();
                    listener.onFailure();
                }
            }
        }.start();
    }
    /**
     * Same parsing and fallback as getDomain, but it posts to the domain already cached in
     * AppCache, so it relies on an earlier lookup having stored one.
     */
    public static void retryGetDomain(Context context, RequestDomainResultListener listener) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Map<String, String> params = new HashMap<>();
                    String result = HttpUtils.submitPostData(ServerUtils.getServerUrl(context) + "dialogConfig/domain", params, "UTF-8");
                    JSONObject resultJson = JSON.parseObject(result);
                    int re = resultJson.getIntValue("result");
                    if (re == 1) {
                        JSONObject data = resultJson.getJSONObject("data");
                        String value = data.getString("domain");
                        JSONObject jsonObject = JSON.parseObject(value);
                        String domain = jsonObject.getString("domain");
                        String defaultUserTag = jsonObject.getString("userTag");
                        AppCache.setDialogDomain(context, domain);
                        AppCache.setUserTag(context, defaultUserTag);
                        listener.onSuccess();
                    } else {
                        AppCache.setDialogDomain(context, "dialog-host.example");
                        listener.onFailure();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppCache.setDialogDomain(context, "dialog-host.example");
                    listener.onFailure();
                }
            }
        }.start();
    }
}
