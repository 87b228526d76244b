// Stand-in for the pxcore library's loan product bean (not served by any registry), filled by fastjson.
package com.pingxundata.pxcore.metadata.entity;

import java.math.BigDecimal;

public class Product {

    private Long id;
    private Long productId;
    private String name;
    private String img;
    private BigDecimal serviceRate;
    private BigDecimal startAmount;
    private BigDecimal endAmount;
    private Integer startPeriod;
    private Integer endPeriod;
    private String periodType;
    private String applyTime;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public Long getProductId() { return productId; }
    public void setProductId(Long productId) { this.productId = productId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getImg() { return img; }
    public void setImg(String img) { this.img = img; }
    public BigDecimal getServiceRate() { return serviceRate; }
    public void setServiceRate(BigDecimal serviceRate) { this.serviceRate = serviceRate; }
    public BigDecimal getStartAmount() { return startAmount; }
    public void setStartAmount(BigDecimal startAmount) { this.startAmount = startAmount; }
    public BigDecimal getEndAmount() { return endAmount; }
    public void setEndAmount(BigDecimal endAmount) { this.endAmount = endAmount; }
    public Integer getStartPeriod() { return startPeriod; }
    public void setStartPeriod(Integer startPeriod) { this.startPeriod = startPeriod; }
    public Integer getEndPeriod() { return endPeriod; }
    public void setEndPeriod(Integer endPeriod) { this.endPeriod = endPeriod; }
    public String getPeriodType() { return periodType; }
    public void setPeriodType(String periodType) { this.periodType = periodType; }
    public String getApplyTime() { return applyTime; }
    public void setApplyTime(String applyTime) { this.applyTime = applyTime; }
}
