/*
 * Wraps a list of FAQListItem objects; the constructor stores the given list itself.
 */
package com.sydador.infoneige.laval.model;

import java.util.ArrayList;

public class FAQListItems {

    public ArrayList<FAQListItem> items;

    public FAQListItems(ArrayList<FAQListItem> items){
        this.items = items;
    }
}
