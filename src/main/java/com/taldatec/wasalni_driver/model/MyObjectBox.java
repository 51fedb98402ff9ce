/*
 * Builds the ObjectBox store setup for this package: getModel encodes the single CommonSettings
 * entity and its twenty properties into the binary model, and builder wraps it in a
 * BoxStoreBuilder with CommonSettings_ registered. Each property id and uid here must agree with
 * the ids used in CommonSettings_ and CommonSettingsCursor.
 */
package com.taldatec.wasalni_driver.model;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {

    /**
     * Returns an unbuilt BoxStoreBuilder that carries the model and the CommonSettings entity
     * info.
     */
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());

        builder.entity(com.taldatec.wasalni_driver.model.CommonSettings_.__INSTANCE);

        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // The highest entity id is 1, with the same uid as the CommonSettings entity below; there
        // are no indexes or relations, so their last ids are 0.
        modelBuilder.lastEntityId(1, 2844851335299666516L);
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);

        buildEntityCommonSettings(modelBuilder);
        return modelBuilder.build();
    }

    private static void buildEntityCommonSettings(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("CommonSettings");
        // lastPropertyId 20 and its uid match tripDetailIntent, the highest property id; ids 1 to
        // 20 are each used once.
        entityBuilder.id(1, 2844851335299666516L).lastPropertyId(20, 8686710822144553934L);
        entityBuilder.flags(1);
        // Type codes follow the Java types in CommonSettings_: 6 for long, 1 for boolean, 8 for
        // double and 9 for String, including the three converted properties stored as Strings.
        // flags(4) appears on every primitive property and on no String property.
        entityBuilder.property("id", 6).id(1, 1082386159025498253L).flags(1);
        entityBuilder.property("isTripInProgress", 1).id(2, 1291907594526170415L).flags(4);
        entityBuilder.property("startLocationLat", 8).id(3, 3876803923318085362L).flags(4);
        entityBuilder.property("startLocationLng", 8).id(4, 8977306251566680278L)
                .flags(4);
        entityBuilder.property("number", 9).id(5, 357311055917951835L);
        entityBuilder.property("otherRiderNumber", 9).id(9, 7687646128463610277L);
        entityBuilder.property("newCost", 9).id(10, 5356744591939311624L);
        entityBuilder.property("currentUser", 9).id(6, 1459458499819741929L);
        entityBuilder.property("lastStatus", 9).id(7, 4060797901540347630L);
        entityBuilder.property("requestId", 6).id(8, 7412385370645739924L)
                .flags(4);
        entityBuilder.property("waitTime", 6).id(11, 3760217900980476516L).flags(4);
        entityBuilder.property("traveledDistance", 6).id(12, 5136082074255507330L)
                .flags(4);
        entityBuilder.property("riderAddress", 9).id(14, 4433666867372533694L);
        entityBuilder.property("destinationAddress", 9).id(15, 6750817762260113921L);
        entityBuilder.property("tripDuration", 6).id(16, 1045136423424214705L).flags(4);
        entityBuilder.property("endLatLng", 9).id(17, 4879732951323771744L);
        entityBuilder.property("isInRiderLessTrip", 1).id(19, 8967500702244662243L)
                .flags(4);
        entityBuilder.property("sendPackageData", 9).id(18, 548200547110169829L);
        entityBuilder.property("driverTrackingIntent", 9).id(13, 6797426013861202241L);
        entityBuilder.property("tripDetailIntent", 9).id(20, 8686710822144553934L);
        entityBuilder.entityDone();
    }

}
