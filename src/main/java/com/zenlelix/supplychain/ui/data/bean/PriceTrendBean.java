package com.zenlelix.supplychain.ui.data.bean;

import java.util.List;

/**
 * Response of {@code dataTradeTrend}: one price entry per day in result.price, oldest first.
 */
public class PriceTrendBean {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {

        private List<PriceBean> price;

        public List<PriceBean> getPrice() {
            return price;
        }
    }

    /**
     * One day. The prices are kept as text as the server sends them; stock is the quantity in tons.
     */
    public static class PriceBean {

        private String date;
        private double stock;
        private String ave_price;
        private String max_price;
        private String min_price;

        public String getDate() {
            return date;
        }

        public double getStock() {
            return stock;
        }

        public String getAve_price() {
            return ave_price;
        }

        public String getMax_price() {
            return max_price;
        }

        public String getMin_price() {
            return min_price;
        }
    }
}
