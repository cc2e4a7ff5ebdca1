/*
 * A plain data holder for a category-list response, with no logic beyond storing and returning
 * values. The outer object holds a status string, a message, a numeric code and a list of nested
 * ResultBean entries. Each entry describes one category through text fields such as its id, top
 * id, name, path, state, sort value, keywords, description and icon. It also holds an untyped
 * image value, two int fields and a boolean selection flag. Nothing is validated or converted, so
 * every field keeps whatever the caller or parser assigned.
 */
package com.zenlelix.supplychain.ui.home.bean;

import java.util.List;

public class CategoryBean {

    private String status;
    private String msg;
    private int code;
    /**
     * The setter stores the list reference it receives and the getter returns that same reference,
     * so changes made through either one are shared. The field stays null until setResult is
     * called.
     */
    private List<ResultBean> result;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    /**
     * Static nested class, so an entry can be created without an enclosing CategoryBean; each
     * instance holds one element of the result list.
     */
    public static class ResultBean {

        private String class_id;
        private String class_top_id;
        private String class_name;
        private String class_path;
        private String class_state;
        private String class_info;
        private String class_sort;
        private String class_title_extend;
        private String class_keywords;
        private String class_description;
        private String class_icon;
        /**
         * Typed as Object rather than String, so any assigned value is kept as is and callers must
         * check its type before using it.
         */
        private Object class_image;
        /**
         * Kept as text like most fields here, so any yes/no or count meaning has to be parsed by
         * the reader.
         */
        private String has_children;
        private String post_num;
        /**
         * class_level and class_leaf are the only int fields in an entry and default to 0 when
         * never set.
         */
        private int class_level;
        private int class_leaf;
        /**
         * Selection flag whose accessors are isSelect and setSelect instead of the get/set names
         * the other fields use; it defaults to false.
         */
        private boolean isSelect;

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }

        public String getClass_id() {
            return class_id;
        }

        public void setClass_id(String class_id) {
            this.class_id = class_id;
        }

        public String getClass_top_id() {
            return class_top_id;
        }

        public void setClass_top_id(String class_top_id) {
            this.class_top_id = class_top_id;
        }

        public String getClass_name() {
            return class_name;
        }

        public void setClass_name(String class_name) {
            this.class_name = class_name;
        }

        public String getClass_path() {
            return class_path;
        }

        public void setClass_path(String class_path) {
            this.class_path = class_path;
        }

        public String getClass_state() {
            return class_state;
        }

        public void setClass_state(String class_state) {
            this.class_state = class_state;
        }

        public String getClass_info() {
            return class_info;
        }

        public void setClass_info(String class_info) {
            this.class_info = class_info;
        }

        public String getClass_sort() {
            return class_sort;
        }

        public void setClass_sort(String class_sort) {
            this.class_sort = class_sort;
        }

        public String getClass_title_extend() {
            return class_title_extend;
        }

        public void setClass_title_extend(String class_title_extend) {
            this.class_title_extend = class_title_extend;
        }

        public String getClass_keywords() {
            return class_keywords;
        }

        public void setClass_keywords(String class_keywords) {
            this.class_keywords = class_keywords;
        }

        public String getClass_description() {
            return class_description;
        }

        public void setClass_description(String class_description) {
            this.class_description = class_description;
        }

        public String getClass_icon() {
            return class_icon;
        }

        public void setClass_icon(String class_icon) {
            this.class_icon = class_icon;
        }

        public Object getClass_image() {
            return class_image;
        }

        public void setClass_image(Object class_image) {
            this.class_image = class_image;
        }

        public String getHas_children() {
            return has_children;
        }

        public void setHas_children(String has_children) {
            this.has_children = has_children;
        }

        public String getPost_num() {
            return post_num;
        }

        public void setPost_num(String post_num) {
            this.post_num = post_num;
        }

        public int getClass_level() {
            return class_level;
        }

        public void setClass_level(int class_level) {
            this.class_level = class_level;
        }

        public int getClass_leaf() {
            return class_leaf;
        }

        public void setClass_leaf(int class_leaf) {
            this.class_leaf = class_leaf;
        }
    }
}
