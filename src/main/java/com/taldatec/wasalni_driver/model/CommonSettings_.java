/*
 * Describes the CommonSettings entity to ObjectBox: its name, model id, property list, id getter
 * and cursor factory. MyObjectBox registers __INSTANCE with the store builder, and
 * CommonSettingsCursor reads property ids and the id getter from here. Each Property links a Java
 * field to the model property of the same id declared in MyObjectBox, and the interface getters
 * return these static fields.
 */
package com.taldatec.wasalni_driver.model;

import android.content.Intent;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class CommonSettings_ implements EntityInfo<CommonSettings> {

    public static final String __DB_NAME = "CommonSettings";

    /**
     * Must match the entity id 1 given to the ModelBuilder in MyObjectBox and returned by
     * getEntityId.
     */
    public static final int __ENTITY_ID = 1;

    public static final String __ENTITY_NAME = "CommonSettings";

    public static final Class<CommonSettings> __ENTITY_CLASS = CommonSettings.class;

    /**
     * Lets ObjectBox create a CommonSettingsCursor for each transaction that touches this entity.
     */
    public static final CursorFactory<CommonSettings> __CURSOR_FACTORY = new CommonSettingsCursor.Factory();

    static final CommonSettingsIdGetter __ID_GETTER = new CommonSettingsIdGetter();

    /**
     * Declared before the Property fields because static fields initialise in order and every
     * Property takes __INSTANCE; placed below them, the properties would receive null.
     */
    public static final CommonSettings_ __INSTANCE = new CommonSettings_();

    // These are generated based on the annotations in the CommonSettings class
    public static final Property<CommonSettings> id = new Property<>(__INSTANCE,0, 1, long.class, "id", true,
            "id");
    /**
     * Arguments are ordinal, model property id, Java type and name. The two numbers can differ:
     * for example, otherRiderNumber is ordinal 5 but property id 9, and 9 is the id the cursor and
     * MyObjectBox use.
     */
    public static final Property<CommonSettings> isTripInProgress = new Property<>(__INSTANCE, 1, 2, boolean.class, "isTripInProgress");
    public static final Property<CommonSettings> startLocationLat = new Property<>(__INSTANCE, 2, 3, double.class, "startLocationLat");
    public static final Property<CommonSettings> startLocationLng = new Property<>(__INSTANCE, 3, 4, double.class, "startLocationLng");
    public static final Property<CommonSettings> number = new Property<>(__INSTANCE, 4, 5, String.class, "number");
    public static final Property<CommonSettings> otherRiderNumber = new Property<>(__INSTANCE, 5, 9, String.class, "otherRiderNumber");
    public static final Property<CommonSettings> newCost = new Property<>(__INSTANCE, 6, 10, String.class, "newCost");
    public static final Property<CommonSettings> currentUser = new Property<>(__INSTANCE, 7, 6, String.class, "currentUser");
    public static final Property<CommonSettings> lastStatus = new Property<>(__INSTANCE, 8, 7, String.class, "lastStatus");
    public static final Property<CommonSettings> requestId = new Property<>(__INSTANCE, 9, 8, long.class, "requestId");
    public static final Property<CommonSettings> waitTime = new Property<>(__INSTANCE, 10, 11, long.class, "waitTime");
    public static final Property<CommonSettings> traveledDistance = new Property<>(__INSTANCE, 11, 12, long.class, "traveledDistance");
    public static final Property<CommonSettings> riderAddress = new Property<>(__INSTANCE, 12, 14, String.class, "riderAddress");
    public static final Property<CommonSettings> destinationAddress = new Property<>(__INSTANCE, 13, 15, String.class, "destinationAddress");
    public static final Property<CommonSettings> tripDuration = new Property<>(__INSTANCE, 14, 16, long.class, "tripDuration");
    public static final Property<CommonSettings> endLatLng = new Property<>(__INSTANCE, 15, 17, String.class, "endLatLng");
    public static final Property<CommonSettings> isInRiderLessTrip =  new Property<>(__INSTANCE, 16, 19, boolean.class, "isInRiderLessTrip");
    /**
     * Converted properties are stored as String and also name their converter class and the Java
     * type it produces, here SendPackageData.
     */
    public static final Property<CommonSettings> sendPackageData = new Property<>(__INSTANCE, 17, 18, String.class, "sendPackageData", false, "sendPackageData", CommonSettings.SendPackageDataConverter.class, SendPackageData.class);
    /**
     * Property id 13 matches driverTrackingIntent in MyObjectBox, although its ordinal is 18.
     */
    public static final Property<CommonSettings> driverTrackingIntent = new Property<>(__INSTANCE, 18, 13, String.class, "driverTrackingIntent", false, "driverTrackingIntent", CommonSettings.BundleConverter.class, Intent.class);
    public static final Property<CommonSettings> tripDetailIntent = new Property<>(__INSTANCE, 19, 20, String.class, "tripDetailIntent", false, "tripDetailIntent", CommonSettings.TripBundleConverter.class, Intent.class);

    /**
     * Array positions equal each property's ordinal, from 0 for id to 19 for tripDetailIntent.
     */
    @SuppressWarnings("unchecked")
    public static final Property<CommonSettings>[] __ALL_PROPERTIES = new Property[]{
            id,
            isTripInProgress,
            startLocationLat,
            startLocationLng,
            number,
            otherRiderNumber,
            newCost,
            currentUser,
            lastStatus,
            requestId,
            waitTime,
            traveledDistance,
            riderAddress,
            destinationAddress,
            tripDuration,
            endLatLng,
            isInRiderLessTrip,
            sendPackageData,
            driverTrackingIntent,
            tripDetailIntent,

    };
    /**
     * Same object as id, returned by getIdProperty.
     */
    public static final Property<CommonSettings> __ID_PROPERTY = id;

    @Override
    public Class<CommonSettings> getEntityClass() {
        return CommonSettings.class;
    }

    @Override
    public String getEntityName() {
        return "CommonSettings";
    }

    @Override
    public int getEntityId() {
        return 1;
    }

    @Override
    public Property<CommonSettings>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<CommonSettings> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<CommonSettings> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<CommonSettings> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }


    /**
     * Backs CommonSettingsCursor.getId by reading the package-private id field directly; the field
     * stays 0 until a put writes the assigned id back.
     */
    static final class CommonSettingsIdGetter implements IdGetter<CommonSettings> {
        @Override
        public long getId(CommonSettings object) {
            return object.id;
        }
    }
}
