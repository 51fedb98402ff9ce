/*
 * Holds the record of one trip as plain mutable state: a no-argument constructor plus setters fill
 * it field by field, or a ten-argument constructor sets the core route and fare strings at once,
 * and getters read the values back. Nothing is computed or checked here; each setter stores its
 * argument as given and each getter returns the stored value. The class implements Serializable,
 * so a whole instance, including its nested package data, can be written and read with Java object
 * serialization.
 */
package com.taldatec.wasalni_driver.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class structure;
 * adding, removing or retyping a field changes it, and bytes written with the earlier structure
 * then fail to deserialize.
 */
public class Trip implements Serializable {

    /**
     * The fare, distance and time figures here are strings rather than numbers, so any arithmetic
     * on them needs parsing by the caller, and a value that is not numeric text is stored as is.
     */
    private String date, fee, basefare, time, distance, estimatedPayout, from, to, driver, rider;

    private String endLocation;

    /**
     * A primitive long, so a trip whose timestamp is never set reads back as 0 rather than null.
     */
    private long timestamp;
    /**
     * The money and measure fields from here on use boxed Float and Long, so an unset value reads
     * back as null; unboxing one into a float or long, for example in arithmetic, throws
     * NullPointerException.
     */
    private Float totalPaymentValue;

    private String otherRiderPhone;

    private Float newCost;
    private Float walletPaymentValue;
    private Float cashPaymentValue;
    private Float netPaymentValue;

    private Long waitTime;
    private Float waitTimeCost;
    private Long traveledDistance;
    private Float traveledDistanceCost;

    private Float commission;
    private Float netIncome;

    /**
     * Wallet balances are kept as before/after pairs, this pair and a second pair for the driver
     * below; nothing in the class checks that the pairs agree with the payment fields.
     */
    private Float walletBalanceBefore;
    private Float walletBalanceAfter;

    private Float walletBalanceDriverBefore;
    private Float walletBalanceDriverAfter;

    private String riderInputAddress;
    private String startLocation;

    private String riderInputDestinationAddress;



    /**
     * Boxed Long, so null means no request id has been set, which stays distinct from an id of 0.
     */
    private Long requestId;


    /**
     * A primitive boolean that is false until setRiderLess is called.
     */
    private boolean riderLess;

    /**
     * Serialized together with the trip; if SendPackageData does not implement Serializable,
     * writing a Trip whose sendPackageData is non-null throws NotSerializableException, while a
     * null value serializes without error.
     */
    private SendPackageData sendPackageData;

    /**
     * Leaves every field at its default: object fields null, timestamp 0 and riderLess false,
     * ready to be filled through the setters.
     */
    public Trip() {
    }

    /**
     * Sets only the ten listed strings, in parameter order from date through rider; every other
     * field keeps its default, for example totalPaymentValue stays null and timestamp stays 0.
     */
    public Trip(String date, String fee, String basefare, String time, String distance, String estimatedPayout, String from, String to, String driver, String rider) {
        this.date = date;
        this.fee = fee;
        this.basefare = basefare;
        this.time = time;
        this.distance = distance;
        this.estimatedPayout = estimatedPayout;
        this.from = from;
        this.to = to;
        this.driver = driver;
        this.rider = rider;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }


    public String getBasefare() {
        return basefare;
    }

    public void setBasefare(String basefare) {
        this.basefare = basefare;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getEstimatedPayout() {
        return estimatedPayout;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getRider() {
        return rider;
    }

    public void setRider(String rider) {
        this.rider = rider;
    }

    public void setEstimatedPayout(String estimatedPayout) {
        this.estimatedPayout = estimatedPayout;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getEndLocation() {
        return endLocation;
    }

    public void setEndLocation(String endLocation) {
        this.endLocation = endLocation;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Float getTotalPaymentValue() {
        return totalPaymentValue;
    }

    public void setTotalPaymentValue(Float totalPaymentValue) {
        this.totalPaymentValue = totalPaymentValue;
    }

    public String getOtherRiderPhone() {
        return otherRiderPhone;
    }

    public void setOtherRiderPhone(String otherRiderPhone) {
        this.otherRiderPhone = otherRiderPhone;
    }

    public Float getNewCost() {
        return newCost;
    }

    public void setNewCost(Float newCost) {
        this.newCost = newCost;
    }

    public Float getWalletPaymentValue() {
        return walletPaymentValue;
    }

    public void setWalletPaymentValue(Float walletPaymentValue) {
        this.walletPaymentValue = walletPaymentValue;
    }

    public Float getCashPaymentValue() {
        return cashPaymentValue;
    }

    public void setCashPaymentValue(Float cashPaymentValue) {
        this.cashPaymentValue = cashPaymentValue;
    }

    public Float getNetPaymentValue() {
        return netPaymentValue;
    }

    public void setNetPaymentValue(Float netPaymentValue) {
        this.netPaymentValue = netPaymentValue;
    }

    public Long getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(Long waitTime) {
        this.waitTime = waitTime;
    }

    public Float getWaitTimeCost() {
        return waitTimeCost;
    }

    public void setWaitTimeCost(Float waitTimeCost) {
        this.waitTimeCost = waitTimeCost;
    }

    public Long getTraveledDistance() {
        return traveledDistance;
    }

    public void setTraveledDistance(Long traveledDistance) {
        this.traveledDistance = traveledDistance;
    }

    public Float getCommission() {
        return commission;
    }

    public void setCommission(Float commission) {
        this.commission = commission;
    }

    public Float getNetIncome() {
        return netIncome;
    }

    public void setNetIncome(Float netIncome) {
        this.netIncome = netIncome;
    }

    public Float getWalletBalanceBefore() {
        return walletBalanceBefore;
    }

    public void setWalletBalanceBefore(Float walletBalanceBefore) {
        this.walletBalanceBefore = walletBalanceBefore;
    }

    public Float getWalletBalanceAfter() {
        return walletBalanceAfter;
    }

    public void setWalletBalanceAfter(Float walletBalanceAfter) {
        this.walletBalanceAfter = walletBalanceAfter;
    }

    public String getRiderInputAddress() {
        return riderInputAddress;
    }

    public void setRiderInputAddress(String riderInputAddress) {
        this.riderInputAddress = riderInputAddress;
    }

    public String getRiderInputDestinationAddress() {
        return riderInputDestinationAddress;
    }

    public void setRiderInputDestinationAddress(String riderInputDestinationAddress) {
        this.riderInputDestinationAddress = riderInputDestinationAddress;
    }

    public Float getTraveledDistanceCost() {
        return traveledDistanceCost;
    }

    public void setTraveledDistanceCost(Float traveledDistanceCost) {
        this.traveledDistanceCost = traveledDistanceCost;
    }

    public Float getWalletBalanceDriverBefore() {
        return walletBalanceDriverBefore;
    }

    public void setWalletBalanceDriverBefore(Float walletBalanceDriverBefore) {
        this.walletBalanceDriverBefore = walletBalanceDriverBefore;
    }

    public Float getWalletBalanceDriverAfter() {
        return walletBalanceDriverAfter;
    }

    public void setWalletBalanceDriverAfter(Float walletBalanceDriverAfter) {
        this.walletBalanceDriverAfter = walletBalanceDriverAfter;
    }

    public String getStartLocation() {
        return startLocation;
    }

    public void setStartLocation(String startLocation) {
        this.startLocation = startLocation;
    }

    public Long getRequestId() {
        return requestId;
    }

    public void setRequestId(Long requestId) {
        this.requestId = requestId;
    }

    public SendPackageData getSendPackageData() {
        return sendPackageData;
    }

    public void setSendPackageData(SendPackageData sendPackageData) {
        this.sendPackageData = sendPackageData;
    }

    /**
     * Uses the is prefix because the field is a primitive boolean, following the JavaBeans naming
     * style for boolean properties.
     */
    public boolean isRiderLess() {
        return riderLess;
    }

    public void setRiderLess(boolean riderLess) {
        this.riderLess = riderLess;
    }
}
