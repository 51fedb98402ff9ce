/*
 * Persists one trip-state record through ObjectBox: plain fields are stored as columns, while the
 * package data and the two Intents pass through the nested converters, which turn them into
 * Strings on write and back on read. The cursor calls each converter's write side only for a
 * non-null field, and each read side returns null for a null stored value. Trip details travel
 * inside an Intent, so TripBundleConverter adds a JSON copy of the trip before the Intent is
 * turned into a URI string.
 */
package com.taldatec.wasalni_driver.model;

import android.content.Intent;

import com.google.gson.Gson;

import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.converter.PropertyConverter;

import java.io.Serializable;
import java.net.URISyntaxException;

@Entity
public class CommonSettings {
    @Id
    long id;
    public boolean isTripInProgress;
    public boolean isInRiderLessTrip;
    public double startLocationLat;
    public double startLocationLng;
    public String currentUser;
    public String lastStatus;
    public long requestId;
    public long waitTime;
    public long traveledDistance;
    public String riderAddress;
    public String destinationAddress;
    public long tripDuration;
    public String endLatLng;
    public String number;
    public String newCost;
    public String otherRiderNumber;

    @Convert(converter = SendPackageDataConverter.class, dbType = String.class)
    public SendPackageData sendPackageData;
    @Convert(converter = BundleConverter.class, dbType = String.class)
    public Intent driverTrackingIntent;
    @Convert(converter = TripBundleConverter.class, dbType = String.class)
    public Intent tripDetailIntent;

    /**
     * Stores an Intent as its intent-scheme URI string; a string that fails to parse is logged and
     * read back as null instead of aborting the load.
     */
    public static class BundleConverter implements PropertyConverter<Intent,String>{

        @Override
        public Intent convertToEntityProperty(String databaseValue) {
            if (databaseValue == null) return null;
            try {
                return Intent.parseUri(databaseValue,Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public String convertToDatabaseValue(Intent entityProperty) {
            return entityProperty.toUri(Intent.URI_INTENT_SCHEME);
        }
    }
    public static class TripBundleConverter implements PropertyConverter<Intent,String>{
        /**
         * Extra key that holds the JSON form of the trip inside the stored URI.
         */
        String TRIP_STRING_KEY = "trip_string";
        @Override
        public Intent convertToEntityProperty(String databaseValue) {
            if (databaseValue == null) return null;
            try {
                Intent i = Intent.parseUri(databaseValue,Intent.URI_INTENT_SCHEME);
                if (i.getStringExtra(TRIP_STRING_KEY)!=null){
                    // Rebuilds the Trip from its JSON copy and puts it back under the same key the
                    // writer read it from.
                    i.putExtra("trip",new Gson().fromJson(i.getStringExtra(TRIP_STRING_KEY), Trip.class));
                }
                return i;
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public String convertToDatabaseValue(Intent entityProperty) {
            // toUri keeps only simple-typed extras such as strings, so the Serializable trip is
            // copied into a JSON string extra; this writes into the caller's own Intent object.
            Serializable serializable = entityProperty.getSerializableExtra("trip");
            if (serializable!= null){
                entityProperty.putExtra(TRIP_STRING_KEY,new Gson().toJson(serializable));
            }
            return entityProperty.toUri(Intent.URI_INTENT_SCHEME);
        }
    }
    public static class SendPackageDataConverter implements PropertyConverter<SendPackageData,String>{
        @Override
        public SendPackageData convertToEntityProperty(String databaseValue) {
            if (databaseValue == null || databaseValue.length()<=0) return null;
            // keep trailing empty parts so an empty description still yields two parts
            String[] data = databaseValue.split(":;", -1);
            // Splits on the same two-character separator the writer uses; for example "a:;b"
            // becomes phone number "a" and description "b".
            return new SendPackageData(data[0],data[1]);
        }

        @Override
        public String convertToDatabaseValue(SendPackageData entityProperty) {
            return entityProperty.getFromPhoneNumber() + ":;" + entityProperty.getDescription();
        }
    }
}
