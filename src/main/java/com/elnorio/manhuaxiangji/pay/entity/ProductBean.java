/*
 * Product-list answer; each entry has an id, a name, a price and a discount price, all kept as the
 * strings sent, so any arithmetic needs parsing first.
 */
package com.elnorio.manhuaxiangji.pay.entity;

import com.elnorio.manhuaxiangji.entity.bean.BaseBean;

import java.util.List;

public class ProductBean extends BaseBean<List<ProductBean.ResultBean>> {
    public static class ResultBean {
        private String productId;
        private String productName;
        private String price;
        private String discountPrice;

        public String getProductId() { return productId; }

        public String getProductName() { return productName; }

        public String getPrice() { return price; }

        public String getDiscountPrice() { return discountPrice; }
    }
}
