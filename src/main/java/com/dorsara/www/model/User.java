/*
 * Holds one account's data as plain string fields with getters and setters, and implements
 * Serializable so instances can be written out as Java objects. Every flag is a string code, and
 * the public constants give the values the flag fields are meant to hold, so comparisons must use
 * equals rather than ==. The full constructor fills the core and admin contact fields. toString
 * prints every field for debugging.
 */
package com.dorsara.www.model;

import java.io.Serializable;

/**用户实体类
 */
public class User implements Serializable {

    /**
     * Keep this fixed: changing it makes instances serialized under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The "yes" code is "1" for this pair, ISMAIN and ISHSHJ, but the "no" code differs per pair
     * ("-1", "0" and "2"), so each flag must be checked against its own constant.
     */
    public final static String ISHSHJMEMBER = "1";//是合四季会员
    public final static String NOHSHJMEMBER = "-1";//不是合四季会员

    public final static String ISMAIN = "1";//是主帐号
    public final static String NOTMAIN = "0";//不是主账号

    public final static String ISHSHJ = "1";
    public final static String NOHSHJ = "2";

    /**
     * Expected values of fukuanxingshi; the field holds them as strings, not numbers.
     */
    public final static String FKXS_XKHH = "1";//先款后货
    public final static String FKXS_XHHK = "2";//先货后款

    private String uid;//用户id
    private String userName;//用户名
    private String trueName;//真实名称
    private String mid;//mid
    private String comName;//公司名称
    private String userLevel;//标签

    public String getFukuanxingshi() {
        return fukuanxingshi;
    }

    public void setFukuanxingshi(String fukuanxingshi) {
        this.fukuanxingshi = fukuanxingshi;
    }

    /**
     * Declared after its accessors; Java field order has no effect on behaviour.
     */
    private String fukuanxingshi;//1:先款后货，2：先货后款
    private String mobileNumber;//电话号码
    private String expireDate;//过期时间
    private String adminPhone;//联系电话
    private String adminMobile;// 手机
    private String adminName;
    private String isMain;//是否是主账号
    private String isHshj;//是否是合四季主页
    private String isHshjMember;//是否是合四季主页用户
    /**
     * Capitalised unlike the other fields, which is why its setter assigns it without this.
     */
    private String HshjMid;

    /**
     * Parameters run adminName, adminPhone, adminMobile, which is not the field order, so
     * positional callers must follow this list. fukuanxingshi, isHshj, isHshjMember and HshjMid
     * are not parameters and stay null until their setters run.
     */
    public User(String uid, String userName, String trueName, String mid, String comName, String userLevel
            , String mobileNumber, String expireDate, String adminName, String adminPhone, String adminMobile, String isMain) {
        super();
        this.uid = uid;
        this.userName = userName;
        this.trueName = trueName;
        this.mid = mid;
        this.comName = comName;
        this.userLevel = userLevel;
        this.mobileNumber = mobileNumber;
        this.expireDate = expireDate;
        this.isMain = isMain;
        setAdminName(adminName);
        setAdminMobile(adminMobile);
        setAdminPhone(adminPhone);
    }

    /**
     * Every field starts null here; callers fill only what they need through the setters.
     */
    public User() {
        super();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getComName() {
        return comName;
    }

    public void setComName(String comName) {
        this.comName = comName;
    }

    public String getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getAdminPhone() {
        return adminPhone;
    }

    public void setAdminPhone(String adminPhone) {
        this.adminPhone = adminPhone;
    }

    public String getAdminMobile() {
        return adminMobile;
    }

    public void setAdminMobile(String adminMobile) {
        this.adminMobile = adminMobile;
    }

    public String getAdminName() {
        return adminName;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public String getIsMain() {
        return isMain;
    }

    public void setIsMain(String isMain) {
        this.isMain = isMain;
    }

    public String getIsHshj() {
        return isHshj;
    }

    public void setIsHshj(String isHshj) {
        this.isHshj = isHshj;
    }

    public String getIsHshjMember() {
        return isHshjMember;
    }

    public void setIsHshjMember(String isHshjMember) {
        this.isHshjMember = isHshjMember;
    }

    public String getHshjMid() {
        return HshjMid;
    }

    public void setHshjMid(String hshjMid) {
        // The parameter differs from the field only in case, so the bare name refers to the field.
        HshjMid = hshjMid;
    }

    @Override
    public String toString() {
        // Null fields print as the text null, and the fukuanxingshi value appears under the label
        // fukuxingshi.
        return "User [uid=" + uid + ", userName=" + userName + ", trueName=" + trueName + ", mid=" + mid + ", comName="
                + comName + ", userLevel=" + userLevel + ", mobileNumber=" + mobileNumber + ", expireDate=" + expireDate
                + ", adminName=" + adminName + ", adminPhone=" + adminPhone + ", adminMobile=" + adminMobile
                + ", isMain=" + isMain + ", isHshj=" + isHshj + ", fukuxingshi=" + fukuanxingshi + ","
                + " isHshjMember=" + isHshjMember + ", HshjMid=" + HshjMid +"]";
    }

}
