/*
 * UserInfoBean holds one user account record as a plain data holder, with one private field per
 * property and a getter and setter for each. Nothing is checked or converted on the way in or out.
 * Unset int fields read as 0, the boolean as false, and unset strings and the list as null.
 * toString joins every field into one line.
 */
package com.zenrilin.qhny.bean;

import java.util.List;

public class UserInfoBean {
    /**
     * Its getter is named getIsSupperUser rather than the usual boolean isX form, so code that
     * looks up accessors by naming convention must use that name.
     */
    private boolean IsSupperUser;
    private int Id;
    private int UnitId;
    private String UnitName;
    private String LoginName;
    private String RealName;
    private String Password;
    private String MobilePhone;
    private String Email;
    private String LastLoginTime;
    private String LUTime;
    private String LastLoginIp;
    private int TotalLoginCount;
    private String Remarks;
    private int VisibleScopeCode;
    /**
     * Token is an int, not a string, so any token value that does not fit an int cannot be stored
     * here.
     */
    private int Token;
    private int LoginType;
    private int StaffID;
    private String StaffName;
    private String DepartFullName;
    /**
     * setDepartID stores the list it is given and getDepartID returns that same list, so a change
     * made through either reference shows up in the bean.
     */
    private List<Integer> DepartID;
    private String Md5Password;
    private String NFCID;
    private int TypeId;
    /**
     * IsNormal is a String, not a boolean, so callers compare its text rather than test a flag.
     */
    private String IsNormal;

    /**
     * Id reads as 0 until setId is called, so 0 cannot be told apart from "not set".
     */
    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getUnitId() {
        return UnitId;
    }

    public void setUnitId(int unitId) {
        UnitId = unitId;
    }

    public String getUnitName() {
        return UnitName;
    }

    public void setUnitName(String unitName) {
        UnitName = unitName;
    }

    public String getLoginName() {
        return LoginName;
    }

    public void setLoginName(String loginName) {
        LoginName = loginName;
    }

    public String getRealName() {
        return RealName;
    }

    public void setRealName(String realName) {
        RealName = realName;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getMobilePhone() {
        return MobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        MobilePhone = mobilePhone;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getLastLoginTime() {
        return LastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        LastLoginTime = lastLoginTime;
    }

    /**
     * The getter and setter keep the field name LUTime unchanged, unlike the other properties,
     * whose first letter is lowered in the parameter name.
     */
    public String getLUTime() {
        return LUTime;
    }

    public void setLUTime(String LUTime) {
        this.LUTime = LUTime;
    }

    public String getLastLoginIp() {
        return LastLoginIp;
    }

    public void setLastLoginIp(String lastLoginIp) {
        LastLoginIp = lastLoginIp;
    }

    public int getTotalLoginCount() {
        return TotalLoginCount;
    }

    public void setTotalLoginCount(int totalLoginCount) {
        TotalLoginCount = totalLoginCount;
    }

    public String getRemarks() {
        return Remarks;
    }

    public void setRemarks(String remarks) {
        Remarks = remarks;
    }

    public int getVisibleScopeCode() {
        return VisibleScopeCode;
    }

    public void setVisibleScopeCode(int visibleScopeCode) {
        VisibleScopeCode = visibleScopeCode;
    }

    public int getToken() {
        return Token;
    }

    public void setToken(int token) {
        Token = token;
    }

    public int getLoginType() {
        return LoginType;
    }

    public void setLoginType(int loginType) {
        LoginType = loginType;
    }

    public int getStaffID() {
        return StaffID;
    }

    public void setStaffID(int staffID) {
        StaffID = staffID;
    }

    public String getStaffName() {
        return StaffName;
    }

    public void setStaffName(String staffName) {
        StaffName = staffName;
    }

    public String getDepartFullName() {
        return DepartFullName;
    }

    public void setDepartFullName(String departFullName) {
        DepartFullName = departFullName;
    }

    public List<Integer> getDepartID() {
        return DepartID;
    }

    public void setDepartID(List<Integer> departID) {
        DepartID = departID;
    }

    public String getMd5Password() {
        return Md5Password;
    }

    public void setMd5Password(String md5Password) {
        Md5Password = md5Password;
    }

    public String getNFCID() {
        return NFCID;
    }

    public void setNFCID(String NFCID) {
        this.NFCID = NFCID;
    }

    public int getTypeId() {
        return TypeId;
    }

    public void setTypeId(int typeId) {
        TypeId = typeId;
    }

    /**
     * This returns the raw field, which is false until setIsSupperUser has been called.
     */
    public boolean getIsSupperUser() {
        return IsSupperUser;
    }

    public void setIsSupperUser(boolean isSupperUser) {
        IsSupperUser = isSupperUser;
    }

    public String getIsNormal() {
        return IsNormal;
    }

    public void setIsNormal(String isNormal) {
        IsNormal = isNormal;
    }

    /**
     * Fields are not printed in declaration order: IsNormal follows Token and is printed without
     * quotes, unlike the other string fields. Unset strings appear as null, and Password and
     * Md5Password are printed as stored.
     */
    @Override
    public String toString() {
        return "UserInfoBean{" +
                "IsSupperUser=" + IsSupperUser +
                ", Id=" + Id +
                ", UnitId=" + UnitId +
                ", UnitName='" + UnitName + '\'' +
                ", LoginName='" + LoginName + '\'' +
                ", RealName='" + RealName + '\'' +
                ", Password='" + Password + '\'' +
                ", MobilePhone='" + MobilePhone + '\'' +
                ", Email='" + Email + '\'' +
                ", LastLoginTime='" + LastLoginTime + '\'' +
                ", LUTime='" + LUTime + '\'' +
                ", LastLoginIp='" + LastLoginIp + '\'' +
                ", TotalLoginCount=" + TotalLoginCount +
                ", Remarks='" + Remarks + '\'' +
                ", VisibleScopeCode=" + VisibleScopeCode +
                ", Token=" + Token +
                ", IsNormal=" + IsNormal +
                ", LoginType=" + LoginType +
                ", StaffID=" + StaffID +
                ", StaffName='" + StaffName + '\'' +
                ", DepartFullName='" + DepartFullName + '\'' +
                ", DepartID=" + DepartID +
                ", Md5Password='" + Md5Password + '\'' +
                ", NFCID='" + NFCID + '\'' +
                ", TypeId=" + TypeId +
                '}';
    }
}
