/*
 * Holds one driver's profile and vehicle details as plain mutable state, set through setters or a
 * three-argument constructor and read through getters, with no validation or derived values. A
 * nested holder supplies the fixed strings used as carType values.
 */
package com.taldatec.wasalni_driver.model;

public class User {

    /**
     * All these are strings, including rates; the capitalized field names differ in case from the
     * setter parameters, so those setters assign without this. and still reach the field.
     */
    private String Car_Color, Car_Model, Car_Number, First_Name, Last_Name, Phone,carType, rates, password, image_url, gender;
    /**
     * A primitive float, so a User whose balance is never set reads 0, unlike the boxed wallet
     * fields in Trip, which read null.
     */
    private float walletBalance;

    private String governorate, markaz;

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGovernorate() {
        return governorate;
    }

    public void setGovernorate(String governorate) {
        this.governorate = governorate;
    }

    public String getMarkaz() {
        return markaz;
    }

    public void setMarkaz(String markaz) {
        this.markaz = markaz;
    }

    public User() {
    }

    /**
     * Only string constants are exposed; what a stored carType holds is the constant's value, not
     * its name, so SevenPassengers stores "MotorBike".
     */
    public static class CarType {
        public final static String TokTok = "TokTok", Malaki = "Malaki",
                SevenPassengers = "MotorBike", SendPackage = "SendPackage";
    }

    /**
     * Sets phone, password and car type only; names, car details, rates, image, gender,
     * governorate and markaz stay null and walletBalance stays 0.
     */
    public User(String phone, String password, String carType) {
        Phone = phone;
        this.password = password;
        this.carType = carType;
    }

    public String getCar_Model() {
        return Car_Model;
    }

    public void setCar_Model(String car_Model) {
        Car_Model = car_Model;
    }

    public String getCar_Number() {
        return Car_Number;
    }

    public void setCar_Number(String car_Number) {
        Car_Number = car_Number;
    }

    public String getCar_Color() {
        return Car_Color;
    }

    public void setCar_Color(String car_Color) {
        Car_Color = car_Color;
    }

    public String getRates() {
        return rates;
    }

    public void setRates(String rates) {
        this.rates = rates;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getFirst_Name() {
        return First_Name;
    }

    public void setFirst_Name(String first_Name) {
        First_Name = first_Name;
    }

    public String getLast_Name() {
        return Last_Name;
    }

    public void setLast_Name(String last_Name) {
        Last_Name = last_Name;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public float getWalletBalance() {
        return walletBalance;
    }

    public void setWalletBalance(float walletBalance) {
        this.walletBalance = walletBalance;
    }
}
