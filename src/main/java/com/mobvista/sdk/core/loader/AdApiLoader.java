/*
 * Builds a GET request that carries device, app and scenario details as one Base64, URL-encoded
 * JSON query value, then turns the Base64 JSON reply into an AdEntity with its campaigns. The base
 * class calls onPrepareURL inside its worker, reads the body and passes it to onParseResponse,
 * which checks a "status" header before decoding. On a successful reply, parseResp replaces the
 * stored ad and campaigns for the reply's scenario and adds frequency rows for its campaigns.
 * mApiStatus and mApiMessage, set while parsing, decide which listener callback the base class
 * fires afterwards.
 */
package com.mobvista.sdk.core.loader;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.mobvista.sdk.core.Const;
import com.mobvista.sdk.core.SDKControl;
import com.mobvista.sdk.core.data.db.AdDao;
import com.mobvista.sdk.core.data.db.CampaignDao;
import com.mobvista.sdk.core.data.db.FrequenceDao;
import com.mobvista.sdk.core.entity.AdEntity;
import com.mobvista.sdk.core.entity.CampaignEntity;
import com.mobvista.sdk.core.entity.FrequenceEntity;
import com.mobvista.sdk.framework.data.http.AbsHttpLoader;
import com.mobvista.sdk.framework.debug.agent.Agent;
import com.mobvista.sdk.framework.debug.log.Logger;
import com.mobvista.sdk.framework.utils.DeviceUtil;
import com.mobvista.sdk.framework.utils.MD5Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Setters must be called before the request starts, because getReqParam and the timer hooks read
 * these fields only when the worker runs.
 */
public class AdApiLoader extends AbsHttpLoader<AdEntity> {
    private static final String TAG = "Ad.FullscreenLoader.AdRequestLoader";

    private String mAppId;
    private String mAppKey;
    private String mScenario;
    /**
     * Sent as "ot" in the request; stays portrait unless the four-argument constructor or
     * setOrientation changes it.
     */
    private int mOrientation = AdEntity.ORIENTATION_PORTRAIT;
    private String mAdType;
    private String mExtraData;

    /**
     * Leaves scenario, ad type and extra data null; JSONObject.put with a null value drops the
     * key, so "snr", "at" and "ext" are absent from the request until set.
     */
    public AdApiLoader(String appId, String appkey) {
        mAppId = appId;
        mAppKey = appkey;
    }

    public AdApiLoader(String appId, String appkey, String scenario, int orientation) {
        mAppId = appId;
        mAppKey = appkey;
        mScenario = scenario;
        mOrientation = orientation;
    }

    public void setScenario(String scenario) {
        this.mScenario = scenario;
    }

    public void setOrientation(int orientation) {
        this.mOrientation = orientation;
    }

    public void setAdType(String adType) {
        this.mAdType = adType;
    }

    public void setExtraData(String extraData) {
        this.mExtraData = extraData;
    }

    @Override
    protected int onPrepareType() {
        return GET;
    }

    @Override
    protected String onPrepareURL() {
        String host = "http://ads.adserver.example/request?p=";
        return host + getReqParam();
    }

    @Override
    protected Map<String, String> onPrepareHeaders() {
        // No extra headers; the base class skips header setup when this is null.
        return null;
    }

    @Override
    protected byte[] onPrepareContent() {
        // No body; the base class only asks for content on POST, and this loader uses GET.
        return null;
    }

    @Override
    protected boolean onParseStatusCode(int code) {
        // Accepting no extra codes means the base class treats only HTTP 200 as success.
        return false;
    }

    @Override
    protected void onPreExecute() {
        // Starts a timer named after the scenario; the base class calls onPostExecute once the
        // status code is accepted, so the measured span ends before the body is read.
        Agent.onTimerEventStart("AD", "Request_" + mScenario + "_AD_duration", mScenario);

    }

    @Override
    protected void onPostExecute() {
        Agent.onTimerEventEnd("AD", "Request_" + mScenario + "_AD_duration", mScenario);
    }

    @Override
    protected void onFinallyExecute() {

    }

    @Override
    protected AdEntity onParseResponse(Map<String, List<String>> headers, byte[] data) throws IOException {
        AdEntity ad = null;
        // Reset first so a failed earlier run does not leak into this one; if no "status" header
        // is present the response counts as successful.
        mApiStatus = API_STATUS_SUCCESS;

        // Header names are matched case-insensitively; the null key that HttpURLConnection uses
        // for the status line fails equalsIgnoreCase and is skipped.
        for (String key : headers.keySet()) {
            if (!"status".equalsIgnoreCase(key)) {
                continue;
            }
            List<String> list = headers.get(key);
            if (list == null || list.size() <= 0) {
                continue;
            }
            // Only the first value is used; a non-numeric value throws NumberFormatException,
            // which the base class reports as a connection error.
            mApiStatus = Integer.parseInt(list.get(0));
            break;
        }

        if (mApiStatus == API_STATUS_SUCCESS) {
            String respStr = new String(data);
            // An empty body yields a null ad while mApiStatus stays 1, so the base class reports a
            // finish with a null result.
            if (TextUtils.isEmpty(respStr)) {
                ad = null;
            } else {
                // The body is Base64 text wrapping the JSON reply; both String conversions use the
                // platform default charset.
                byte[] jsonBt = Base64.decode(respStr, Base64.DEFAULT);
                String jsonStr = new String(jsonBt);

                ad = parseResp(jsonStr);
            }
        } else {
            mApiMessage = "server return fail!";
        }


        return ad;
    }

    /**
     * The ad starts with id 1 and loading status; the id is replaced by the database id once the
     * row is stored.
     */
    private AdEntity parseResp(String jsonStr) {
        AdEntity ad = new AdEntity();
        ad.setId(1);
        ad.setStatus(AdEntity.STATUS_LOADING);
        ad.setTimestamp(System.currentTimeMillis());
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            mApiStatus = jsonObj.optInt("status");
            mApiMessage = jsonObj.optString("msg");
            // A non-success status in the JSON returns the bare ad without touching the database;
            // the base class then reports an API error with this status and "msg".
            if (mApiStatus != API_STATUS_SUCCESS) {
                return ad;
            }

            List<CampaignEntity> campList = new ArrayList<>();
            List<FrequenceEntity> freqList = new ArrayList<>();
            JSONObject dataObj = jsonObj.optJSONObject("data");
            // getString and getInt throw JSONException when a key is missing; the catch below then
            // returns the partly filled ad with no database writes while mApiStatus is still 1.
            String scenario = dataObj.getString("scenario");
            ad.setScenario(scenario);
            ad.setType(dataObj.getString("adType"));
            ad.setImpressionURL(dataObj.getString("onlyImpressionUrl"));
            ad.setOrientation(dataObj.getInt("orientation"));
            ad.setHtmlURL(dataObj.optString("htmlUrl"));
            JSONArray rowJsonArray = dataObj.optJSONArray("rows");
            for (int i = 0; i < rowJsonArray.length(); i++) {
                // A stop request while rows are parsed returns null before anything is written;
                // the base class then sends a cancel.
                if (isStop()) {
                    return null;
                }
                JSONObject rowObj = (JSONObject) rowJsonArray.get(i);

                CampaignEntity camp = new CampaignEntity();
                camp.setId(rowObj.optLong("campaignId"));
                camp.setIsImpression(false);
                camp.setImpressionURL(rowObj.optString("impressionUrl"));
                camp.setClickUrl(rowObj.optString("clickUrl"));
                camp.setNoticeUrl(rowObj.optString("noticeUrl"));
                camp.setPackageName(rowObj.optString("packageName"));
                camp.setIconUrl(rowObj.optString("iconUrl"));
                camp.setAppName(rowObj.optString("appName"));
                camp.setAppDesc(rowObj.optString("appDesc"));
                camp.setAppScore(rowObj.optDouble("appScore"));
                camp.setImageUrl(rowObj.optString("imageUrl"));
                camp.setImageSize(rowObj.optString("imageSize"));
                camp.setJson(rowObj.toString());

                campList.add(camp);

                // Each campaign gets a frequency entry for this scenario with zero click and
                // impression counts; missing "fca" or "fcb" read as 0.
                FrequenceEntity freq = new FrequenceEntity();
                freq.setCampaignID(camp.getId());
                freq.setScenario(scenario);
                freq.setClickCount(0);
                freq.setImpressionCount(0);
                freq.setFca(rowObj.optInt("fca"));
                freq.setFcb(rowObj.optInt("fcb"));
                freq.setTimestamp(System.currentTimeMillis());
                freqList.add(freq);
            }
            ad.setCampaignList(campList);
            // Last stop check; past this point the database writes run to the end.
            if (isStop()) {
                return null;
            }
            //先删除该场景下的// 再保存ad
            AdDao adDao = SDKControl.getInstance().getHelper().getAdDao();
            adDao.deleteAll(ad.getScenario());
            adDao.insert(ad);
            // The ad is read back to learn its stored id, since campaigns must carry it as their
            // ad id before they are inserted.
            AdEntity adInDB = adDao.queryFirst(ad.getScenario());
            if (adInDB == null) {
                Logger.e(TAG, "get AdEntity is fail from database after save!");
                // This exception is not a JSONException, so it escapes parseResp and the base
                // class reports it as a connection error.
                throw new IllegalArgumentException("get AdEntity fail after save!");
            }
            ad.setId(adInDB.getId());
            for (CampaignEntity campaign : campList) {
                campaign.setAdID(adInDB.getId());
            }
            //再保存ad关联的campaign
            CampaignDao campDao = SDKControl.getInstance().getHelper().getCampaignDao();
            // Clears campaigns already stored under the new ad id before inserting the parsed
            // list.
            campDao.deleteAll(ad.getId());
            campDao.insert(campList);
            //保存分频数据
            FrequenceDao freqDao = SDKControl.getInstance().getHelper().getFrequenceDao();
            freqDao.insertIfNotExists(freqList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ad;
    }

    /**
     * Returns the request payload ready for the URL, or null if building the JSON or URL encoding
     * throws.
     */
    private String getReqParam() {
        JSONObject json = new JSONObject();
        try {
            Context context = SDKControl.getInstance().getContext();
            // The first ten digits of the millisecond clock give whole seconds, e.g. 1234567890123
            // becomes "1234567890".
            String ts = ("" + System.currentTimeMillis()).substring(0, 10);
            json.put("pf", "android");
            json.put("ov", Build.VERSION.RELEASE);
            json.put("sv", Const.SDK_VERSION_NAME);
            json.put("pn", DeviceUtil.getPackageName(context));
            json.put("vn", DeviceUtil.getVersionName(context));
            json.put("vc", DeviceUtil.getVersionCode(context));
            json.put("im", DeviceUtil.getIMEI(context));
            json.put("mac", DeviceUtil.getMacAddress(context));
            json.put("did", DeviceUtil.getAndroidID(context));
            json.put("dm", DeviceUtil.getPhoneModel());
            json.put("ss", DeviceUtil.getDisplayW(context) + "x" + DeviceUtil.getDisplayH(context));
            json.put("ot", mOrientation);
            json.put("mnc", DeviceUtil.getMNC(context));
            json.put("mcc", DeviceUtil.getMCC(context));
            json.put("nt", DeviceUtil.getNetType(context));
            json.put("l", DeviceUtil.getLanguage(context));
            json.put("cc", DeviceUtil.getCountry(context));
            json.put("ua", DeviceUtil.getDefaultUserAgent());
            json.put("gpv", DeviceUtil.getGooglePlayVersion(context));
            json.put("gpsv", DeviceUtil.getGooglePlayServiceVersion(context));
            json.put("adid", DeviceUtil.getGoogleAdvertisingID(context));
            json.put("t", ts);
            // The app id sent here is SDKControl.APP_ID; mAppId is used only inside the signature.
            json.put("aid", SDKControl.APP_ID);
            json.put("snr", mScenario);
            json.put("at", mAdType);
            json.put("ext", mExtraData);
            FrequenceDao dao = SDKControl.getInstance().getHelper().getFrequenceDao();
            // Campaign ids for this scenario that the DAO reports as not yet shown are sent under
            // "ei" as a JSON array string, and only when at least one exists.
            long[] campaignIds = dao.getNotImpressionCampaignIds(mScenario);
            if (campaignIds != null) {
                JSONArray arr = new JSONArray();
                for (long id : campaignIds) {
                    arr.put(id);
                }
                if (arr.length() > 0) {
                    json.put("ei", arr.toString());
                }
            }
            // The signature is the lowercase MD5 of appId, appKey, scenario and ts concatenated,
            // using the same ts sent as "t".
            String sign = MD5Util.getLowerMd5(mAppId + mAppKey + mScenario + ts);
            json.put("sn", sign);
            // Base64.DEFAULT wraps lines and ends with a newline; URL encoding turns those breaks
            // and any '+', '/' or '=' into percent escapes.
            byte[] encode = Base64.encode(json.toString().getBytes(), Base64.DEFAULT);
            String base64Str = new String(encode);
            return URLEncoder.encode(base64Str, "utf-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

}
