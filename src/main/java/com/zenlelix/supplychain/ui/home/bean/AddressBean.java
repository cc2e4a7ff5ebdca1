package com.zenlelix.supplychain.ui.home.bean;

import java.util.List;

/**
 * Response of {@code region}: the direct children of one region in msg; an empty list marks a leaf.
 */
public class AddressBean {

    private List<MsgBean> msg;

    public List<MsgBean> getMsg() {
        return msg;
    }

    public static class MsgBean {

        private String region_id;
        private String region_name;
        private boolean isSelect;

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }

        public String getRegion_id() {
            return region_id;
        }

        public String getRegion_name() {
            return region_name;
        }
    }
}
