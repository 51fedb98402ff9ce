/*
 * Writes a CommonSettings entity into ObjectBox through one native cursor. put spreads the
 * nineteen non-id properties over four collect calls, because each call has a fixed number of
 * slots per type. The first call carries PUT_FLAG_FIRST, and the last carries PUT_FLAG_COMPLETE
 * with the entity id and returns the stored id. Converted properties are handed to the
 * CommonSettings converters before writing.
 */
package com.taldatec.wasalni_driver.model;

import android.content.Intent;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class CommonSettingsCursor extends Cursor<CommonSettings> {
    private static final CommonSettings_.CommonSettingsIdGetter ID_GETTER = CommonSettings_.__ID_GETTER;

    /**
     * Property ids from the model, not the ordinals; they tell the native side which column each
     * value in a collect call belongs to.
     */
    private static final int __ID_isTripInProgress = CommonSettings_.isTripInProgress.id;
    private static final int __ID_startLocationLat = CommonSettings_.startLocationLat.id;
    private static final int __ID_startLocationLng = CommonSettings_.startLocationLng.id;
    private static final int __ID_number = CommonSettings_.number.id;
    private static final int __ID_otherRiderNumber = CommonSettings_.otherRiderNumber.id;
    private static final int __ID_newCost = CommonSettings_.newCost.id;
    private static final int __ID_currentUser = CommonSettings_.currentUser.id;
    private static final int __ID_lastStatus = CommonSettings_.lastStatus.id;
    private static final int __ID_requestId = CommonSettings_.requestId.id;
    private static final int __ID_waitTime = CommonSettings_.waitTime.id;
    private static final int __ID_traveledDistance = CommonSettings_.traveledDistance.id;
    private static final int __ID_riderAddress = CommonSettings_.riderAddress.id;
    private static final int __ID_destinationAddress = CommonSettings_.destinationAddress.id;
    private static final int __ID_tripDuration = CommonSettings_.tripDuration.id;
    private static final int __ID_endLatLng = CommonSettings_.endLatLng.id;
    private static final int __ID_isInRiderLessTrip = CommonSettings_.isInRiderLessTrip.id;
    private static final int __ID_sendPackageData = CommonSettings_.sendPackageData.id;
    private static final int __ID_driverTrackingIntent = CommonSettings_.driverTrackingIntent.id;
    private static final int __ID_tripDetailIntent = CommonSettings_.tripDetailIntent.id;


    /**
     * One converter instance per cursor, reused for every put.
     */
    private final CommonSettings.SendPackageDataConverter sendPackageDataConverter = new CommonSettings.SendPackageDataConverter();

    private final CommonSettings.BundleConverter driverTrackingIntentConverter = new CommonSettings.BundleConverter();

    private final CommonSettings.TripBundleConverter tripDetailIntentConverter = new CommonSettings.TripBundleConverter();

    public CommonSettingsCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, CommonSettings_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(CommonSettings entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(CommonSettings entity) {
        String number = entity.number;
        // A property id of 0 marks an unused slot, so a null String or object is skipped rather
        // than written.
        int __id5 = number != null ? __ID_number : 0;
        String otherRiderNumber = entity.otherRiderNumber;
        int __id9 = otherRiderNumber != null ? __ID_otherRiderNumber : 0;
        String newCost = entity.newCost;
        int __id10 = newCost != null ? __ID_newCost : 0;
        String currentUser = entity.currentUser;
        int __id6 = currentUser != null ? __ID_currentUser : 0;
        // Four String slots: number, otherRiderNumber, newCost and currentUser. PUT_FLAG_FIRST
        // opens the multi-call write that the PUT_FLAG_COMPLETE call closes.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id5, number, __id9, otherRiderNumber, __id10, newCost,
                __id6, currentUser);
        String lastStatus = entity.lastStatus;
        int __id7 = lastStatus != null ? __ID_lastStatus : 0;
        String riderAddress = entity.riderAddress;
        int __id14 = riderAddress != null ? __ID_riderAddress : 0;
        String destinationAddress = entity.destinationAddress;
        int __id15 = destinationAddress != null ? __ID_destinationAddress : 0;
        String endLatLng = entity.endLatLng;
        int __id17 = endLatLng != null ? __ID_endLatLng : 0;

        // The remaining four plain Strings; flag 0 marks a middle call.
        collect400000(cursor, 0, 0,
                __id7, lastStatus, __id14, riderAddress, __id15, destinationAddress,
                __id17, endLatLng);

        SendPackageData sendPackageData = entity.sendPackageData;
        int __id18 = sendPackageData != null ? __ID_sendPackageData : 0;
        Intent driverTrackingIntent = entity.driverTrackingIntent;
        int __id13 = driverTrackingIntent != null ? __ID_driverTrackingIntent : 0;
        Intent tripDetailIntent = entity.tripDetailIntent;
        int __id20 = tripDetailIntent != null ? __ID_tripDetailIntent : 0;


        // Slots are three Strings, one byte array, three longs, three ints, one float and one
        // double. The converted values fill the String slots and booleans go in as 1 or 0. Unused
        // byte, int and float slots get id 0, and only startLocationLat fits the single double
        // slot.
        collect313311(cursor, 0, 0,
                __id18, __id18 != 0 ? sendPackageDataConverter.convertToDatabaseValue(sendPackageData) : null, __id13, __id13 != 0 ? driverTrackingIntentConverter.convertToDatabaseValue(driverTrackingIntent) : null, __id20, __id20 != 0 ? tripDetailIntentConverter.convertToDatabaseValue(tripDetailIntent) : null, 0, null,
                __ID_requestId, entity.requestId, __ID_waitTime, entity.waitTime, __ID_traveledDistance, entity.traveledDistance,
                __ID_isTripInProgress, entity.isTripInProgress ? 1 : 0, __ID_isInRiderLessTrip, entity.isInRiderLessTrip ? 1 : 0, 0, 0,
                0, 0.0F,
                __ID_startLocationLat, entity.startLocationLat);



        // Each call has only one double slot, so startLocationLng needs this last call, which also
        // carries tripDuration. Passing entity.id with PUT_FLAG_COMPLETE finishes the write; an id
        // of 0 inserts a new record, and the returned value is the assigned id.
        long __insertedId = collect313311(cursor, entity.id, PUT_FLAG_COMPLETE ,
                0, null, 0, null, 0, null,
                0, null, __ID_tripDuration, entity.tripDuration,
                0, 0L, 0, 0L,
                0, 0, 0, 0, 0, 0, 0, 0.0F,
                __ID_startLocationLng, entity.startLocationLng);

        // Writing the id back makes a later put of the same object update the record instead of
        // inserting a new one.
        entity.id = __insertedId;

        return entity.id;
    }

    /**
     * Exposed as __CURSOR_FACTORY in CommonSettings_, which is how ObjectBox builds cursors for
     * this entity.
     */
    static final class Factory implements CursorFactory<CommonSettings> {
        @Override
        public Cursor<CommonSettings> createCursor(Transaction tx, long cursor,
                                                   BoxStore boxStore) {
            return new CommonSettingsCursor(tx, cursor, boxStore);
        }
    }
}
