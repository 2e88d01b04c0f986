/*
 * Groups a user ID with two lists of road sides, favorites and parkings, behind plain getters and
 * setters.
 */
package com.sydador.infoneige.laval.model;

import java.util.List;

public class User {

    private String id;
    private List<RoadSide> favorites;
    private List<RoadSide> parkings;

    /**
     * Keeps the given lists by reference without copying, so later changes the caller makes to
     * them show through this object.
     */
    public User(String id, List<RoadSide> favorites, List<RoadSide> parkings) {
        this.id = id;
        this.favorites = favorites;
        this.parkings = parkings;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<RoadSide> getFavorites() {
        return favorites;
    }

    public void setFavorites(List<RoadSide> favorites) {
        this.favorites = favorites;
    }

    public List<RoadSide> getParkings() {
        return parkings;
    }

    public void setParkings(List<RoadSide> parkings) {
        this.parkings = parkings;
    }
}
