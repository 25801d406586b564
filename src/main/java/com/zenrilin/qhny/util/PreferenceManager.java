/*
 * Keeps the app's settings and login state in one SharedPreferences file, and builds the request
 * URLs for the backend endpoints. A single instance is created by init(Context) and fetched with
 * getInstance(), which throws until init has run. The preferences object and its Editor live in
 * static fields, and the file name is picked from CMSApplication.platformTag when the instance is
 * built. Every setter and remover calls commit(), so the write is saved before the method returns.
 * initUserInfo parses the saved login JSON into static fields (user bean, mine list, video list,
 * unit id string) and regionId, which the getters and unit helpers read; most URL methods append a
 * fixed path to getServerAddress().
 */
package com.zenrilin.qhny.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.application.CMSApplication;
import com.zenrilin.qhny.bean.UserInfoBean;

public class PreferenceManager {
    /**
     * The one instance; it stays null until init runs, and getInstance checks it for that.
     */
    private static PreferenceManager mPreferenceManager;
    /**
     * Opened once in the constructor and shared by every getter, so reads see all values committed
     * through the editor below.
     */
    private static SharedPreferences mSharedPreferences;
    /**
     * One Editor is created in the constructor and reused by every write method; each of them ends
     * with commit(), which saves all edits pending on this editor at once.
     */
    private static SharedPreferences.Editor editor;
    /**
     * File name used when platformTag is anything other than 3, 4, 5 or 6; see getPreferenceName.
     */
    public static final String PREFERENCE_NAME = "AQJCData";
    private final String LOGIN_TAG = "login_tag";
    /** 是否是自动登录 */
    private final String AUTO_LOGIN_TAG = "auto_login_tag";
    /** 是否是安全三点一交底 */
    private final String SAFETY_BRIEFING_TAG = "safety_briefing_tag";
    /**
     * Stored as a plain string; getSafetyBriefingDateTag falls back to a fixed default string when
     * nothing is stored or the key was removed.
     */
    private final String SAFETY_BRIEFING_DATE_TAG = "safety_briefing_date_tag";
    /** 是否打开通知消息 */
    private final String NOTIFICATION_MESSAGE_TAG = "notification_message_tag";
    /** 本地保存的删选条件 */
    private final String LOCAL_SCREEN_CONDITION = "local_screen_condition";
    /** 本地已读的数据 */
    private final String LOCAL_READ_DATA = "local_read_data";
    /** 本地保存的用户信息 */
    private final String USER_INFORMATION = "user_information";

    /** 用户信息 */
    private static UserInfoBean userInfoBean;
    /** 煤矿信息列表 */
    private static JSONArray mineList;
    /** 所属区域ID */
    private int regionId;
    /** 视频下煤矿列表 */
    private static JSONArray videoList;
    /**
     * Copied from the "ManageUnitIdStr" key of the saved login JSON; null until initUserInfo finds
     * saved info, and removeUserInfo does not reset it.
     */
    private static String ManageUnitIdStr;

    /**
     * Key for a server address the user overrides; getServerAddress falls back to a per-platform
     * default only while this key is absent.
     */
    private final String SERVER_ADDRESS = "server_address";
    /**
     * Holds the JSON text of an array of account objects, kept by setUserList and deleteUser.
     */
    private final String LOCAL_USER_LIST = "local_user_list";
    /**
     * Key for an overriding video server address; the getter supplies a per-platform default when
     * it is absent.
     */
    private final String VIDEO_SERVER_ADDRESS = "video_server_address";
    private final String VIDEO_SERVER_ACCOUNT = "video_server_account";
    private final String VIDEO_SERVER_PASSWORD = "video_server_password";

    public static String BROADCAST_NOTIFICATION = "BroadCast_Notification";


    /**
     * Private, so only init builds it; platformTag must already be set, because the file name is
     * fixed here and later changes to the tag do not reopen another file.
     */
    private PreferenceManager(Context context) {
        mSharedPreferences = context.getSharedPreferences(getPreferenceName(), Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
    }

    /**
     * Synchronized so two threads cannot both build an instance; once it exists, later calls do
     * nothing, even with a different Context or platformTag.
     */
    public synchronized static void init(Context context) {
        if (mPreferenceManager == null) {
            mPreferenceManager = new PreferenceManager(context);
        }
    }

    /**
     * Maps platformTag to a file name: 3 or 4 gives "CMJTData", 5 or 6 gives "QTHData", any other
     * value gives PREFERENCE_NAME. For example, platformTag 4 opens "CMJTData" and platformTag 1
     * opens "AQJCData".
     */
    private String getPreferenceName() {
        String name;
        switch (CMSApplication.platformTag) {
            case 3:
            case 4:
                name = "CMJTData";
                break;
            case 5:
            case 6:
                name = "QTHData";
                break;
            default:
                name = PREFERENCE_NAME;
                break;
        }
        return name;
    }

    /**
     * Throws RuntimeException rather than returning null, so any caller that runs before init
     * fails at once.
     */
    public synchronized static PreferenceManager getInstance() {
        if (mPreferenceManager == null) {
            throw new RuntimeException("please init first!");
        }
        return mPreferenceManager;
    }

    public void setAutoLoginTag(boolean tag) {
        editor.putBoolean(AUTO_LOGIN_TAG, tag).commit();
    }

    /**
     * Returns false until setAutoLoginTag(true) has been committed, and false again after
     * removeAutoLoginTag.
     */
    public boolean getAutoLoginTag() {
        return mSharedPreferences.getBoolean(AUTO_LOGIN_TAG, false);
    }

    /**
     * Removing the key, rather than writing false, makes the getter fall back to its default.
     */
    public void removeAutoLoginTag() {
        editor.remove(AUTO_LOGIN_TAG);
        editor.commit();
    }

    public void setSafetyBriefingTag(boolean tag) {
        editor.putBoolean(SAFETY_BRIEFING_TAG, tag).commit();
    }

    /**
     * Defaults to false when the flag was never set or was removed.
     */
    public boolean getSafetyBriefingTag() {
        return mSharedPreferences.getBoolean(SAFETY_BRIEFING_TAG, false);
    }

    public void removeSafetyBriefingTag() {
        editor.remove(SAFETY_BRIEFING_TAG);
        editor.commit();
    }

    public void setSafetyBriefingDateTag(String date) {
        editor.putString(SAFETY_BRIEFING_DATE_TAG, date).commit();
    }

    public String getSafetyBriefingDateTag() {
        // Returns the stored string unchanged; no date parsing or checking happens here.
        return mSharedPreferences.getString(SAFETY_BRIEFING_DATE_TAG, "2019-04-22");
    }

    public void removeSafetyBriefingDateTag() {
        editor.remove(SAFETY_BRIEFING_DATE_TAG);
        editor.commit();
    }

    public void setNotificationTag(boolean tag) {
        editor.putBoolean(NOTIFICATION_MESSAGE_TAG, tag).commit();
    }

    /**
     * Defaults to true, so notifications count as on until setNotificationTag(false) is committed;
     * after removeNotificationTag the value is true again.
     */
    public boolean getNotificationTag() {
        return mSharedPreferences.getBoolean(NOTIFICATION_MESSAGE_TAG, true);
    }

    public void removeNotificationTag() {
        editor.remove(NOTIFICATION_MESSAGE_TAG);
        editor.commit();
    }

    public void setLoginTag(boolean tag) {
        editor.putBoolean(LOGIN_TAG, tag).commit();
    }

    /**
     * Reads only the stored flag; saveUserInfo sets it to true, and nothing in removeUserInfo
     * clears it.
     */
    public boolean getLoginTag() {
        return mSharedPreferences.getBoolean(LOGIN_TAG, false);
    }

    public void removeLoginTag() {
        editor.remove(LOGIN_TAG);
        editor.commit();
    }

    /**
     * Tests the in-memory user bean, not LOGIN_TAG, so after a process restart this is false until
     * initUserInfo has parsed the saved user info.
     */
    public boolean isLogin(){
        return userInfoBean != null;
    }

    /**
     * An empty or absent stored string gives a new empty array; otherwise the stored text is
     * parsed into a fresh array, and changes to that array are not saved unless passed back
     * through setUserList or deleteUser.
     */
    public JSONArray getUserList() {
        JSONArray userList = new JSONArray();
        String userStr = mSharedPreferences.getString(LOCAL_USER_LIST, "");
        if (!userStr.equals("")){
            userList = JSONArray.parseArray(userStr);
        }
        return userList;
    }

    /**
     * Appends the object only if no equal entry is present, comparing JSONObject key and value
     * contents; for example, with [{"a":1}] stored, adding {"a":1} leaves one entry and adding
     * {"a":2} makes two. The whole array is rewritten and committed on every call.
     */
    public void setUserList(JSONObject object) {
        JSONArray userList = new JSONArray();
        String userStr = mSharedPreferences.getString(LOCAL_USER_LIST, "");
        if (!userStr.equals("")){
            userList = JSONArray.parseArray(userStr);
            if (!userList.contains(object)) userList.add(object);
        }else{
            userList.add(object);
        }
        editor.putString(LOCAL_USER_LIST, userList.toJSONString()).commit();
    }

    /**
     * Parses the stored array, removes the first entry equal to the given object, and commits the
     * result; with nothing stored it writes "[]". The list is then read back and logged at error
     * level.
     */
    public void deleteUser(JSONObject object){
        JSONArray array = new JSONArray();
        String userStr = mSharedPreferences.getString(LOCAL_USER_LIST, "");
        if (!userStr.equals("")){
            array = JSONArray.parseArray(userStr);
            array.remove(object);
        }
        editor.putString(LOCAL_USER_LIST, array.toJSONString()).commit();
        Log.e("本地数据: ", this.getUserList().toJSONString());
    }

    /**
     * Removes the key, so getUserList then returns an empty array.
     */
    public void removeUserList(){
        editor.remove(LOCAL_USER_LIST);
        editor.commit();
    }

    /**
     * Order matters: the raw string is committed first, the login flag is set, and only then is it
     * parsed, so the static user fields reflect the new info as soon as this returns. A string
     * that fails to parse is still stored.
     */
    public void saveUserInfo(String info){
        editor.putString(USER_INFORMATION, info).commit();
        this.setLoginTag(true);
        initUserInfo();
    }

    /**
     * Expects a JSON object with a "User" object (converted to UserInfoBean), "regionId"
     * (getIntValue gives 0 when missing), "ManageUnitList", "VideoList" and "ManageUnitIdStr". An
     * empty stored string leaves every field as it was.
     */
    public void initUserInfo() {
        String userInfoStr = mSharedPreferences.getString(USER_INFORMATION, "");
        if (!userInfoStr.equals("")){
            JSONObject object = JSONObject.parseObject(userInfoStr);
            JSONObject object2 = object.getJSONObject("User");
            regionId = object.getIntValue("regionId");
            userInfoBean = JSONObject.toJavaObject(object2, UserInfoBean.class);
            mineList = object.getJSONArray("ManageUnitList");
            videoList = object.getJSONArray("VideoList");
            ManageUnitIdStr = object.getString("ManageUnitIdStr");
        }
    }

    /**
     * Writes an empty string instead of removing the key, and initUserInfo treats an empty string
     * as nothing saved. Only the user bean, mine list and video list are nulled; regionId,
     * ManageUnitIdStr and LOGIN_TAG keep their values.
     */
    public void removeUserInfo(){
        editor.putString(USER_INFORMATION, "").commit();
        userInfoBean = null;
        mineList = null;
        videoList = null;
    }

    /**
     * Null before initUserInfo has parsed saved info and after removeUserInfo.
     */
    public UserInfoBean getUserInfo(){
        return userInfoBean;
    }

    /**
     * Null in the same cases as the user bean; the unit helpers below read this list.
     */
    public JSONArray getMineList(){
        return mineList;
    }

    public String getManageUnitIdStr() {
        return ManageUnitIdStr;
    }

    public JSONArray getVideoList(){
        return videoList;
    }

    /**
     * The default depends on platformTag: 1, 2, 3, 5 and 6 each have their own address, and any
     * other tag, such as 4, gets "". A stored value always wins, including the "" that
     * deleteServerAddress writes, because the default is used only when the key is absent.
     */
    public String getServerAddress() {
        String address = "";
        if (CMSApplication.platformTag == 1) {
            address = "https://203.0.113.10:808";
        }else if ((CMSApplication.platformTag == 2)) {
            address = "http://203.0.113.20:8881";
        }else if (CMSApplication.platformTag == 3) {
            address = "http://platform.example:14581";
        }else if (CMSApplication.platformTag == 5) {
            address = "http://203.0.113.30:8001";
        }else if (CMSApplication.platformTag == 6) {
            address = "http://203.0.113.40:10988";
        }
        // With platformTag 4 and nothing stored this returns "", so login() would yield just
        // "/Appsupport/Login".
        return mSharedPreferences.getString(SERVER_ADDRESS, address);
    }

    public void setServerAddress(String address) {
        editor.putString(SERVER_ADDRESS, address).commit();
    }

    /**
     * Writes "" instead of removing the key, so getServerAddress returns "" afterwards, not the
     * per-platform default.
     */
    public void deleteServerAddress(){
        editor.putString(SERVER_ADDRESS, "").commit();
    }

    /**
     * Only platformTag 1 and 2 have a default; every other tag gets "" unless an address was
     * stored.
     */
    public String getVideoServerAddress() {
        String address = "";
        if (CMSApplication.platformTag == 1) {
            address = "https://203.0.113.10:1443";
        }else if (CMSApplication.platformTag == 2) {
            address = "https://203.0.113.50:443";
        }
        return mSharedPreferences.getString(VIDEO_SERVER_ADDRESS, address);
    }

    public void setVideoServerAddress(String address) {
        editor.putString(VIDEO_SERVER_ADDRESS, address).commit();
    }

    /**
     * The default account exists only for platformTag 1 or 2; other tags get "" unless one was
     * stored.
     */
    public String getVideoServerAccount() {
        String address = "";
        if (CMSApplication.platformTag == 1 || CMSApplication.platformTag == 2) {
            address = "admin";
        }
        return mSharedPreferences.getString(VIDEO_SERVER_ACCOUNT, address);
    }

    public void setVideoServerAccount(String account) {
        editor.putString(VIDEO_SERVER_ACCOUNT, account).commit();
    }

    /**
     * Per-platform defaults exist only for platformTag 1 and 2; a stored value overrides them.
     */
    public String getVideoServerPassword() {
        String address = "";
        if (CMSApplication.platformTag == 1) {
            address = "<VIDEO_SERVER_PASSWORD_1>";
        }else if (CMSApplication.platformTag == 2) {
            address = "<VIDEO_SERVER_PASSWORD_2>";
        }
        return mSharedPreferences.getString(VIDEO_SERVER_PASSWORD, address);
    }

    public void setVideoServerPassword(String address) {
        editor.putString(VIDEO_SERVER_PASSWORD, address).commit();
    }

    /**
     * Like the other URL builders, this reads the server address on every call, so a
     * setServerAddress change takes effect on the next call without restarting.
     */
    public String login() {
        return getServerAddress() + "/Appsupport/Login";
    }

    public String checkVersion() {
        return getServerAddress() + "/Appsupport/GetNewVersion";
    }

    public String changePassword(){
        return getServerAddress() + "/AppSupport/ChangePassword";
    }

    public String getMonitorData(){
        return getServerAddress() + "/QingHai/Synthesize/GetRealNum";
    }

    public String getLeaderData(){
        return getServerAddress() + "/StaffOrient/WellStaffDetailPro";
    }

    public String getLeaderData1(){
        return getServerAddress() + "/HomeData/GetYQSafeInfo";
    }

    public String getOverLoadData(){
        return getServerAddress() + "/StaffOrient/OrientAreaAbnormalRealRecordPro";
    }

    public String getCoordinateData(){
        return getServerAddress() + "/HomeData/GetSafeFixedData";
    }

    public String getAreaOverLoadData() {
        return getServerAddress() + "/HomeData/GetAreaOverrun";
    }

    public String getWarningMessage() {
        return getServerAddress() + "/AppSupport/GetWarnMessage";
    }

    public String getNetWorkMessage(){
        return getServerAddress() + "/Appsupport/GetStatisMessage";
    }

    public String getUnitCount(){
        return getServerAddress() + "/Appsupport/GetUnitCount";
    }

    public String getNoStandard(){
        return getServerAddress() + "/Appsupport/GetInspectData";
    }

    public String getUnderGroundData(){
        return getServerAddress() + "/Appsupport/GetUndergroundStaffStaList";
    }

    public String getAllDutyOfDayData() {
        return getServerAddress() + "/StaffOrient/MineCheckStaPro";
    }

    public String getSingleUnderGroundData(){
        return getServerAddress() + "/Appsupport/GetUndergroundStaffInfo";
    }

    /**
     * Builds the same path as getSingleUnderGroundData, getStaffDetail and getDownPerson; the four
     * methods differ only in name.
     */
    public String getTrialDetail() {
        return getServerAddress() + "/Appsupport/GetUndergroundStaffInfo";
    }

    public String getTrackDetail() {
        return getServerAddress() + "/Appsupport/GetUndergroundStaffTrack";
    }

    /**
     * Same path as getTrackDetail; any history-specific parameters must come from the caller.
     */
    public String getTrackHisDetail() {
        return getServerAddress() + "/Appsupport/GetUndergroundStaffTrack";
    }

    public String getStaffDetail() {
        return getServerAddress() + "/Appsupport/GetUndergroundStaffInfo";
    }

    public String getEmployeeData() {
        return getServerAddress() + "/Appsupport/GetStaffStaByUnit";
    }

    public String getEmployeeListData() {
        return getServerAddress() + "/Appsupport/GetStaffInfo";
    }

    public String getNetWorkData(){
        return getServerAddress() + "/Appsupport/GetUploadStaList";
    }

    public String getMineData(){
        return getServerAddress() + "/Appsupport/unitUploadSta";
    }

    public String getChartDetail() {
        return getServerAddress() + "/Appsupport/CallHistoryCurveLine";
    }

    /**
     * Same path as getChartDetail, while switch curves use the separate status path in
     * getSwitchChart.
     */
    public String getAnalogChart() {
        return getServerAddress() + "/Appsupport/CallHistoryCurveLine";
    }

    public String getSwitchChart() {
        return getServerAddress() + "/Appsupport/CallHistoryCurveStatus";
    }

    public String getDeviceInfo() {
        return getServerAddress() + "/Appsupport/OneDeviceInfoDetail";
    }

    public String getUpLoadDetail() {
        return getServerAddress() + "/Appsupport/OneUnitOneSystemUploadStatusRealList";
    }

    public String getDepartmentPerson(){
        return getServerAddress() + "/Appsupport/WellStaffByDepartment";
    }

    public String getPositionPerson(){
        return getServerAddress() + "/AppSupport/WellStaffByDuty";
    }

    public String getWorkPerson(){
        return getServerAddress() + "/Appsupport/UnitAreaStaffWorkfaceSta";
    }

    public String getDevicePerson(){
        return getServerAddress() + "/AppSupport/UnitAreaStaffDeviceSta";
    }

    public String getDownPerson() {
        return getServerAddress() + "/Appsupport/GetUndergroundStaffInfo";
    }

    public String getDownWellStaffDetail(){
        return getServerAddress() + "/Appsupport/OneStaffInfoDetail";
    }

    public String getRealData(){
        return getServerAddress() + "/Appsupport/RealDataSyntheticalAlarmCountStaByUnit";
    }

    public String getRealTimeData(){
        return getServerAddress() + "/Appsupport/unitRealtimeMonitor";
    }

    public String getFocusData(){
        return getServerAddress() + "/Appsupport/FocusRealTimeValueData";
    }

    public String getHiddenDangerData(){
        return this.getServerAddress() + "/Appsupport/GetHazardListInfo";
    }

    public String getHiddenDangerData2(){
        // Unlike getHiddenDangerData, this path sits outside the Appsupport prefix, so it depends
        // on the server address alone.
        return this.getServerAddress() + "/ChongQing/Hazard/HazardSeriousFindPro";
    }

    public String getDetailGeneralData(){
        return this.getServerAddress() + "/Appsupport/HazardGeneralInfo";
    }

    public String getDetailSeriousData(){
        return this.getServerAddress() + "/Appsupport/HazardSeriousInfo";
    }

    public String getRiskList(){
        return this.getServerAddress() + "/Appsupport/GetRiskPointListInfo";
    }

    public String getRiskList2(){
        return this.getServerAddress() + "/RiskPointInfo/GetRiskInfo";
    }

    public String getSafetyRiskList() {
        return getServerAddress() + "/QHNY/TwoSingleFourTable/GetSafetyRisk";
    }

    public String getDangerRiskList() {
        return getServerAddress() + "/QHNY/TwoSingleFourTable/GetSafetyHazard";
    }

    public String getPunishmentList() {
        return getServerAddress() + "/QHNY/TwoSingleFourTable/GetPunishment";
    }

    public String getReportList() {
        return getServerAddress() + "/QHNY/TwoSingleFourTable/GetNotification";
    }

    public String getTipList() {
        return getServerAddress() + "/QHNY/TwoSingleFourTable/GetTipOff";
    }

    public String getInterviewList() {
        return getServerAddress() + "/QHNY/TwoSingleFourTable/GetAdmonition";
    }

    public String getSummaryList() {
        return getServerAddress() + "/QHNY/TwoSingleFourTable/GetSummaryReport";
    }

    public String getRiskDetail() {
        return this.getServerAddress() + "/Appsupport/RiskPointInfo";
    }

    public String getDangerDealData(){
        return this.getServerAddress() + "/Appsupport/HazardProcessDetail";
    }

    public String getHistoryExceptionData(){
        return this.getServerAddress() + "/AppSupport/AlarmDetailFind";
    }

    public String getHistoryExceptionData2(){
        return this.getServerAddress() + "/GasSubsys/AlarmDetailFindData";
    }

    public String getTypeList(){
        return this.getServerAddress() + "/Appsupport/DeviceType";
    }

    public String getDeviceDefinitionData() {
        return this.getServerAddress() + "/Appsupport/DeviceInfo";
    }

    public String getEducationData() {
        return this.getServerAddress() + "/Appsupport/GetEducationTypeList";
    }

    public String getPositionData(){
        return this.getServerAddress() + "/Appsupport/GetUnitDutyName";
    }

    public String getPositionPlatData(){
        return this.getServerAddress() + "/Appsupport/GetUnitDutyNameFromPlat";
    }

    public String getUpLoadRecordData(){
        return this.getServerAddress() + "/Appsupport/SystemTransmitRecord";
    }

    public String getDownTimeData(){
        return this.getServerAddress() + "/Appsupport/WellStaffStopTimeLongChartData";
    }

    public String getDutyOfDayData() {
        return this.getServerAddress() + "/Appsupport/MineDayCheckSta";
    }

    public String getMineDetail(){
        return this.getServerAddress() + "/Appsupport/GetUnitPrimaryInfo";
    }

    public String getInspectData(){
        return this.getServerAddress() + "/Appsupport/GetUnitInfoRealInspect";
    }

    public String getHistoryInspectData() {
        return getServerAddress() + "/AppSupport/DoHisInspect";
    }

    public String getDeviceExceptionData() {
        return getServerAddress() + "/AppSupport/doelehisinspect";
    }

    public String getDutyDetail() {
        return this.getServerAddress() + "/Appsupport/MineCheckDetail";
    }

    public String getFaultStatisticData(){
        return this.getServerAddress() + "/Appsupport/MonitorStatusUnitSta";
    }

    public String getFaultDetailData(){
        return this.getServerAddress() + "/Appsupport/MonitorStatusUnitDetail";
    }

    public String getDepartmentData() {
        return this.getServerAddress() + "/Appsupport/GetUnitDepartName";
    }

    public String getStaffFromDepartment() {
        return this.getServerAddress() + "/Appsupport/ChooseStaffInfo";
    }

    public String getDepartmentPlatData() {
        return this.getServerAddress() + "/Appsupport/GetUnitDepartNameFromPlat";
    }

    public String getSearchConditionData(){
        return this.getServerAddress() + "/Appsupport/GethazardQureyData";
    }

    public String uploadException(){
        return this.getServerAddress() + "/Appsupport/AppExceptionLog";
    }

    public String getVideoParentList() {
        return this.getServerAddress() + "/AppSupport/VideoCount";
    }

    public String getVideoChildList() {
        return this.getServerAddress() + "/AppSupport/UnitVideoList";
    }

    /**
     * Returns 0 when no user is loaded, so callers need no null check on the user bean.
     */
    public int getTypeId(){
        return userInfoBean == null ? 0 : userInfoBean.getTypeId();
    }

    public int getRegionId() {
        return regionId;
    }

    /**
     * Returns the user's unit id only when the type id is 10 or 11; any other type, or no user at
     * all, gives 0. For example, type id 5 gives 0.
     */
    public int getUserUnitId(){
        if (getTypeId() == 10 || getTypeId() == 11) {
            return userInfoBean.getUnitId();
        }else{
            return 0;
        }
    }

    /**
     * Reads "Id" from the first mine entry, or "" when the list is empty; it expects initUserInfo
     * to have set mineList.
     */
    public String getSingleUnitId() {
        if (mineList.size() <= 0) return "";
        return mineList.getJSONObject(0).getString("Id");
    }

    /**
     * Same first-entry rule as getSingleUnitId, reading "Name" instead.
     */
    public String getSingleUnitName() {
        if (mineList.size() <= 0) return "";
        return mineList.getJSONObject(0).getString("Name");
    }

    /**
     * Scans every entry without stopping at a match, so the last entry whose "Id" equals unitId
     * wins; for example, entries (7, A) and (7, B) give "B". A null list or no match gives "".
     */
    public String getUnitName(String unitId) {
        if (mineList == null) return "";
        String unitName = "";
        for (int i = 0; i < mineList.size(); i++) {
            if (mineList.getJSONObject(i).getString("Id").equals(unitId)){
                unitName = mineList.getJSONObject(i).getString("Name");
            }
        }
        return unitName;
    }

    public void setLocalScreenCondition(String string) {
        editor.putString(LOCAL_SCREEN_CONDITION, string).commit();
    }

    /**
     * Returns the stored string as is, or "" when nothing is saved or it was removed.
     */
    public String getLocalScreenCondition() {
        return mSharedPreferences.getString(LOCAL_SCREEN_CONDITION, "");
    }

    public void removeLocalScreenCondition() {
        editor.remove(LOCAL_SCREEN_CONDITION);
        editor.commit();
    }

    public void setLocalReadData(String string) {
        editor.putString(LOCAL_READ_DATA, string).commit();
    }

    /**
     * Same "" fallback as the screen condition; the format is whatever the caller stored.
     */
    public String getLocalReadData() {
        return mSharedPreferences.getString(LOCAL_READ_DATA, "");
    }

    public void removeLocalReadData() {
        editor.remove(LOCAL_READ_DATA);
        editor.commit();
    }

    // 获取实时数据
    public String getPowerRealTimeData(){
        // Like the other URL builders here, this appends a fixed path to the current server
        // address.
        return this.getServerAddress() + "/AppSupport/GetPowerRealTimeData";
    }

    // 获取电站信息
    public String GetPowerStationInfo(){
        return this.getServerAddress() + "/AppSupport/GetPowerStationData";
    }

    // 获取电站开关信息
    public String GetPowerStationSwitchInfo(){
        return this.getServerAddress() + "/AppSupport/GetPowerStationSwitchData";
    }

    // 获取设备信息
    public String getDeviceRealData(){
        return this.getServerAddress() + "/AppSupport/GetDeviceRealTimeData";
    }

    // 获取设备编号、开关信息
    public String getDeviceInfoBindComBox(){
        return this.getServerAddress() + "/AppSupport/GetDeviceInfoBindCombobox";
    }

    // 获取设备参数绑定信息
    public String GetDeviceParameterInfo(){
        return this.getServerAddress() + "/AppSupport/GetDeviceParameterInfoBindCombobox";
    }

    // 获取设备异常统计
    public String getDeviceExceptionStatisticData(){
        return this.getServerAddress() + "/AppSupport/GetDeviceExceptionStatistic";
    }

    // 获取设备运行记录
    public String getDeviceRunRecordData(){
        return this.getServerAddress() + "/AppSupport/GetDeviceRunRecord";
    }

    // 获取设备异常详情
    public String getDeviceExceptionDetailData(){
        return this.getServerAddress() + "/AppSupport/GetDeviceExceptionDetail";
    }

    // 获取开关运行记录
    public String getSwitchRunRecordData(){
        return this.getServerAddress() + "/AppSupport/GetSwitchRunRecordData";
    }

    // 获取电站异常记录
    public String getPowerExceptionStatisticData(){
        // Returns a different path from getDeviceExceptionStatisticData, even though the two names
        // are close.
        return this.getServerAddress() + "/AppSupport/GetDeviceExceptionStatisticData";
    }

    public String getDeviceList() {
        // Ends with "unitId=", so the caller must append the unit id; appending "12" gives
        // "...EquipListphone?op=0&unitId=12".
        return this.getServerAddress() + "/ChongQing/PrimaryInfo/EquipListphone?op=0&unitId=";
    }

    public String getFireMonitor() {
        // Carries a fixed subSysId query parameter, so callers should add more parameters with
        // "&", not "?".
        return this.getServerAddress() + "/Common/RealTimeValue?subSysId=1034";
    }

    public String getStandardEvaluation() {
        return this.getServerAddress() + "/Mobile/GasDraingeEvalHomeIndex";
    }

    public String getDepartList() {
        return this.getServerAddress() + "/Orientation/StaffInfoPda/GetDepartList";
    }

    public String getStaffList() {
        return this.getServerAddress() + "/AppSupport/GetStaffListPM";
    }

    public String dangerAppoint() {
        return this.getServerAddress() + "/AppSupport/SaveAssignedInfo";
    }

    public String getDangerByStatus(){
        return this.getServerAddress() + "/AppSupport/GetHazardListByType";
    }

    public String reformFinishConfirm() {
        return this.getServerAddress() + "/AppSupport/SaveHazardReformInfo";
    }

    public String applyDelay() {
        return this.getServerAddress() + "/AppSupport/HazardApplyDelay";
    }

    public String reformConfirm() {
        return this.getServerAddress() + "/AppSupport/HazardConfirm";
    }

    public String applyReturn() {
        return this.getServerAddress() + "/AppSupport/HazardApplyReturn";
    }

    public String getMineList2() {
        return this.getServerAddress() + "/AppSupport/GetUnitListPM";
    }

    public String getStandardList() {
        return this.getServerAddress() + "/AppSupport/GetStandardList";
    }

    public String getStatusList() {
        return this.getServerAddress() + "/AppSupport/GetSearchParamsType";
    }

    public String getDangerData(){
        return this.getServerAddress() + "/AppSupport/SearchHazardRecord";
    }

    public String getDangerDetail() {
        return this.getServerAddress() + "/AppSupport/ViewHazardDetail";
    }

    public String getAddressList() {
        return this.getServerAddress() + "/AddressManager/AddressPda/GetAddressList";
    }

    public String getThreeViolation() {
        return this.getServerAddress() + "/AppSupport/SearchThreeVioRecord";
    }

    public String getThreeViolation2() {
        return this.getServerAddress() + "/ThreeViolation/ThreeViolationFindPro";
    }

    public String getThreeViolationDetail() {
        return this.getServerAddress() + "/AppSupport/ViewRecordDetail";
    }

    public String getAccidentList() {
        return this.getServerAddress() + "/Mobile/AccidentList";
    }

    public String getMajorProject() {
        return this.getServerAddress() + "/Mobile/EmphasisProjectList";
    }

    public String getMajorPlan() {
        return this.getServerAddress() + "/Mobile/EmphasisWorkList";
    }

    public String getCheckStandard(){
        return this.getServerAddress() + "/Mobile/DutyCheck_StandarTableList";
    }

    public String getDepartCheck(){
        return this.getServerAddress() + "/Mobile/DutyCheck_DepartMonResStat";
    }

    public String getRiskData() {
        return this.getServerAddress() + "/Mobile/RiskInfo_PM";
    }

    public String getRiskDistinguish() {
        return this.getServerAddress() + "/Mobile/RiskAssessment";
    }

    public String getRiskTrain() {
        return this.getServerAddress() + "/Mobile/RiskControlTrain";
    }

    public String getRiskPoint() {
        return this.getServerAddress() + "/Mobile/RiskInfo_PM";
    }

    public String getRiskStatistic() {
        return this.getServerAddress() + "/Mobile/RiskTypeChart";
    }

    public String getSafetyCulture() {
        return this.getServerAddress() + "/Mobile/SafeCulture";
    }

    public String getSafetyActivity() {
        return this.getServerAddress() + "/Mobile/SafeCulture_Activity";
    }

    public String getSafetyMaterial() {
        return this.getServerAddress() + "/Mobile/SafeCulture_MaterialList";
    }

    public String getCheckDetail() {
        return this.getServerAddress() + "/Mobile/QsResultList";
    }

    public String getCheckStandardDetail() {
        return this.getServerAddress() + "/Mobile/QsStandard";
    }

    public String getMiningWorkFace() {
        return this.getServerAddress() + "/Mobile/WorkingFaceCompreInfo";
    }

    public String getDingWorkFace() {
        return this.getServerAddress() + "/Mobile/DrivingFaceCompreInfo";
    }

    public String getProduceReport() {
        return this.getServerAddress() + "/Production/DailyReportPhone";
    }

    public String getNVRVideoPlay() {
        return this.getServerAddress() + "/HikVideo/DVRCameraPreviewPhone";
    }

    public String getDailyReport(){
        return this.getServerAddress() + "/Production/GetDailyReport";
    }

    public String getFootAgeIn(){
        return this.getServerAddress() + "/Production/GetFootageIn";
    }

    public String getSalesData(){
        return this.getServerAddress() + "/Production/GetSalesData";
    }

    public String getPellData(){
        return this.getServerAddress() + "/Production/GetPellData";
    }

    public String getCoalWashingData(){
        return this.getServerAddress() + "/Production/GetCoalPreparation";
    }

    public String getCoalStockData(){
        return this.getServerAddress() + "/Production/GetStocks";
    }

    public String getPellChartData(){
        return this.getServerAddress() + "/Production/GetMonthlyPell";
    }

    public String getAlarmTotalData() {
        return this.getServerAddress() + "/QingHai/SafeCooperate/StatusAreaSta";
    }

    public String getAlarmChartData() {
        return this.getServerAddress() + "/ChongQing/GasSubSys/ReportStaSyntheticalChart2";
    }

    public String getAlarmTypeChartData() {
        return getServerAddress() + "/ChongQing/GasSubSys/ReportStaSynthetical_GetPart1Data";
    }

    public String getDangerChangeChartData() {
        return getServerAddress() + "/Hazard/GetHazardTrendData";
    }

    public String getHiddenTypeChartData() {
        return getServerAddress() + "/QingHai/SafeCooperate/GetHazardSeriousNum";
    }

    public String getRiskTypeChartData() {
        return getServerAddress() + "/QingHai/SafeCooperate/GetRiskInfoNum";
    }

    public String getThreeChartData() {
        return getServerAddress() + "/QingHai/SafeCooperate/GetThreeViolationNum";
    }

    public String getMonthExceptionData() {
        // Same path as getHistoryExceptionData2.
        return getServerAddress() + "/GasSubsys/AlarmDetailFindData";
    }

    public String getBigPreAlarm() {
        // A fixed absolute URL that does not use getServerAddress, so setServerAddress and
        // platformTag have no effect on it.
        return "https://203.0.113.60:6003/ck/index.html#/";
    }

    public String getOneMapGIS(){
        // Also fixed and independent of the stored server address.
        return "http://10.10.87.4:9006/SupperGIS/GisHome/Index";
    }

    public String getSafetyGIS() {
        // The same page as getStaffGIS, differing only in the SysId query value; neither depends
        // on the stored server address.
        return "http://10.10.87.18:8080/mine/view/index.html?mineid=10001&url=http://10.10.87.4:9006/SupperGis&SysId=1001";
    }

    public String getStaffGIS() {
        return "http://10.10.87.18:8080/mine/view/index.html?mineid=10001&url=http://10.10.87.4:9006/SupperGis&SysId=1002";
    }
}
