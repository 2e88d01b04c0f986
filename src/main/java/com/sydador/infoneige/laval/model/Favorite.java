/*
 * Holds only string constants naming a favorite's fields: road side id, street, start and end
 * streets, and whether it is notified.
 */
package com.sydador.infoneige.laval.model;

public class Favorite {
    public static final String COLUMN_FAVORITE_ROADSIDE_ID = "roadSideId";
    public static final String COLUMN_FAVORITE_ROADSIDE_STREET_ON = "street";
    public static final String COLUMN_FAVORITE_ROADSIDE_STREET_FROM = "streetFrom";
    public static final String COLUMN_FAVORITE_ROADSIDE_STREET_TO = "streetTo";
    public static final String COLUMN_FAVORITE_IS_NOTIFIED = "isNotified";
}
