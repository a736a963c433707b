/*
 * User-info answer that Gson fills from the server's result object. BaseActivity.getInfo reads
 * type, times and the VIP group list from it. It stores the first group's groupType and the
 * top-level times in preferences.
 */
package com.elnorio.manhuaxiangji.entity.bean.user;

import com.elnorio.manhuaxiangji.entity.bean.BaseBean;

import java.util.List;

public class UserInfoBean extends BaseBean<UserInfoBean.ResultBean> {
    public static class ResultBean {
        private String mobile;
        private String nickname;
        private String headImg;
        private String type;
        private String vipExpireTime;
        private String applyCancelTime;
        /**
         * This top-level count is the one getInfo stores, not the per-group times.
         */
        private int times;
        private List<VipGroupInfo> vipGroupInfos;

        public String getMobile() { return mobile; }

        public String getNickname() { return nickname; }

        public String getHeadImg() { return headImg; }

        public String getType() { return type; }

        public String getVipExpireTime() { return vipExpireTime; }

        public String getApplyCancelTime() { return applyCancelTime; }

        public int getTimes() { return times; }

        public List<VipGroupInfo> getVipGroupInfos() { return vipGroupInfos; }
    }

    /**
     * One VIP group; getInfo looks only at the list's size and at the first entry's groupType.
     */
    public static class VipGroupInfo {
        private String groupType;
        private int times;
        private String expireTime;

        public String getGroupType() { return groupType; }

        public int getTimes() { return times; }

        public String getExpireTime() { return expireTime; }
    }
}
