/*
 * Holds one response envelope, a status string, a message, an int code and a list of article
 * records, with plain get/set pairs that neither check nor convert anything. ResultBean is the
 * record type in that list. All of its fields are Strings, so ids, times, states and sort values
 * come out exactly as stored and must be parsed by whoever reads them. A field or record that was
 * never set reads null, and code reads 0. Renaming a field or accessor changes the property name
 * that any name-based mapper filling this bean would look for.
 */
package com.zenlelix.supplychain.ui.data.bean;

import java.util.List;

public class TopMessageBean {

    private String status;
    private String msg;
    /**
     * A primitive int, so a bean whose code was never set reads 0, the same as an explicit 0.
     */
    private int code;
    /**
     * Stays null until setResult is called. getResult returns this same list object, so a caller
     * that changes it changes the bean's list.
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
     * One article record. Every value is a raw String with no format or range enforced.
     */
    public static class ResultBean {

        private String article_id;
        private String article_class_id;
        private String article_image;
        private String article_writer;
        private String article_url;
        /**
         * Kept as text, so any date handling is left to the reader of the bean.
         */
        private String article_add_time;
        private String article_state;
        /**
         * Held as a String, so ordering by it compares text: "10" sorts before "9".
         */
        private String article_sort;
        private String article_title;
        private String article_body;
        private String article_title_extend;
        private String article_keywords;
        private String article_description;
        private String article_feedback_state;

        public String getArticle_id() {
            return article_id;
        }

        public void setArticle_id(String article_id) {
            this.article_id = article_id;
        }

        public String getArticle_class_id() {
            return article_class_id;
        }

        public void setArticle_class_id(String article_class_id) {
            this.article_class_id = article_class_id;
        }

        public String getArticle_image() {
            return article_image;
        }

        public void setArticle_image(String article_image) {
            this.article_image = article_image;
        }

        public String getArticle_writer() {
            return article_writer;
        }

        public void setArticle_writer(String article_writer) {
            this.article_writer = article_writer;
        }

        public String getArticle_url() {
            return article_url;
        }

        public void setArticle_url(String article_url) {
            this.article_url = article_url;
        }

        public String getArticle_add_time() {
            return article_add_time;
        }

        public void setArticle_add_time(String article_add_time) {
            this.article_add_time = article_add_time;
        }

        public String getArticle_state() {
            return article_state;
        }

        public void setArticle_state(String article_state) {
            this.article_state = article_state;
        }

        public String getArticle_sort() {
            return article_sort;
        }

        public void setArticle_sort(String article_sort) {
            this.article_sort = article_sort;
        }

        public String getArticle_title() {
            return article_title;
        }

        public void setArticle_title(String article_title) {
            this.article_title = article_title;
        }

        public String getArticle_body() {
            return article_body;
        }

        public void setArticle_body(String article_body) {
            this.article_body = article_body;
        }

        public String getArticle_title_extend() {
            return article_title_extend;
        }

        public void setArticle_title_extend(String article_title_extend) {
            this.article_title_extend = article_title_extend;
        }

        public String getArticle_keywords() {
            return article_keywords;
        }

        public void setArticle_keywords(String article_keywords) {
            this.article_keywords = article_keywords;
        }

        public String getArticle_description() {
            return article_description;
        }

        public void setArticle_description(String article_description) {
            this.article_description = article_description;
        }

        public String getArticle_feedback_state() {
            return article_feedback_state;
        }

        public void setArticle_feedback_state(String article_feedback_state) {
            this.article_feedback_state = article_feedback_state;
        }
    }
}
