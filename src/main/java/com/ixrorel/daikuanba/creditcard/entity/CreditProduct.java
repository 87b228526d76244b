/*
 * Holds one credit card offer as a plain bean, with one getter and setter per field and no logic.
 */
package com.ixrorel.daikuanba.creditcard.entity;

/**
 * A credit card offer: the bank, its description, how many applied and the page to apply on.
 */
public class CreditProduct {
    private Long id;
    private String bankName;
    private String cardDesc;
    /**
     * clickNum is the count of applicants. As a boxed Integer it stays null when never set, so it
     * needs a null check before unboxing.
     */
    private Integer clickNum;
    private String img;
    private String recommendImg;
    /**
     * url is the page where the user applies for the card.
     */
    private String url;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardDesc() {
        return cardDesc;
    }

    public void setCardDesc(String cardDesc) {
        this.cardDesc = cardDesc;
    }

    public Integer getClickNum() {
        return clickNum;
    }

    public void setClickNum(Integer clickNum) {
        this.clickNum = clickNum;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getRecommendImg() {
        return recommendImg;
    }

    public void setRecommendImg(String recommendImg) {
        this.recommendImg = recommendImg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
