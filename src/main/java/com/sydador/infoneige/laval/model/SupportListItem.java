/*
 * Holds a string resource ID and an icon resource ID, as public fields, for one support list
 * entry.
 */
package com.sydador.infoneige.laval.model;

public class SupportListItem {
    public int stringResourceId;
    public int iconResourceId;

    public SupportListItem(int stringResourceId, int iconResourceId) {
        this.stringResourceId = stringResourceId;
        this.iconResourceId = iconResourceId;
    }
}
