/*
 * Describes one legend row through string, drawable and description resource ids.
 */
package com.sydador.infoneige.laval.model;

public class LegendListItem {

    public int stringResourceId;
    public int drawableResourceId;
    public int descriptionResourceId;

    public LegendListItem(int stringResourceId, int drawableResourceId, int descriptionResourceId){
        this.stringResourceId = stringResourceId;
        this.drawableResourceId = drawableResourceId;
        this.descriptionResourceId = descriptionResourceId;
    }

    // section
    public LegendListItem(int stringResourceId){
        this.stringResourceId = stringResourceId;
    }
}
