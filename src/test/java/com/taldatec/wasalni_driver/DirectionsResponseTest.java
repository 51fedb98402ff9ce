/*
 * Parses a Directions JSON sample from the test resources with Moshi. It reads values through the
 * nested getters and checks that required fields fail loudly. The failure cases edit the raw
 * sample with String.replace, so they rely on the resource's exact key spacing. If a pattern no
 * longer matches, the replace changes nothing and fail() reports it.
 */
package com.taldatec.wasalni_driver;

import static org.junit.Assert.*;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;
import com.taldatec.wasalni_driver.model.DirectionsResponse;
import com.taldatec.wasalni_driver.model.Leg;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** A Directions response through Moshi and the model's generated adapters. */
public class DirectionsResponseTest {
    /**
     * A Moshi with no extra adapters, so DirectionsResponse and its nested types are read only by
     * the model's own adapters.
     */
    private final JsonAdapter<DirectionsResponse> adapter = new Moshi.Builder().build().adapter(DirectionsResponse.class);

    private static String sample() {
        InputStream in = DirectionsResponseTest.class.getResourceAsStream("/directions.json");
        // The \A delimiter matches only at the start of input, so next() returns the whole stream
        // as one string.
        return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
    }

    @Test
    public void parsesTheSampleResponse() throws IOException {
        DirectionsResponse response = adapter.fromJson(sample());

        assertEquals("OK", response.getStatus());
        Leg leg = response.getRoutes().get(0).getLegs().get(0);
        // Each expected value comes from the sample file, so editing directions.json means
        // updating these.
        assertEquals(2431, leg.getDistanceValue());
        assertEquals(352, leg.getDuration().getValue());
        // The polyline is compared as its raw encoded text and is not decoded.
        assertEquals("a~l~Fjk~uOwHJy@P", leg.getSteps().get(0).getPolyline().getPoints());
        assertEquals(31.11, response.getRoutes().get(0).getBounds().getNortheast().getLng(), 0);
    }

    @Test
    public void missingOrNullRequiredFieldsFail() throws IOException {
        try {
            // Renaming the key leaves status absent, which the adapter must reject.
            adapter.fromJson(sample().replace("\"status\": \"OK\"", "\"other\": \"OK\""));
            fail("status is required");
        } catch (JsonDataException expected) {
            assertTrue(expected.getMessage().contains("status"));
        }
        try {
            adapter.fromJson(sample().replace("\"travel_mode\": \"DRIVING\"", "\"travel_mode\": null"));
            fail("travel_mode may not be null");
        } catch (JsonDataException expected) {
            // The message names the property travelMode, not the JSON key travel_mode.
            assertTrue(expected.getMessage().contains("travelMode"));
        }
    }
}
