/*
 * A dialog member holding a named list of constant maps; callers append through addItem, and
 * getItems returns the live list, so changes made through it show here.
 */
package com.elleren.dialog2;

import com.elleren.ecu.ConstantMap;

import java.util.ArrayList;

public final class ItemListPanel extends Panel {

    private ArrayList<ConstantMap> items;

    public ItemListPanel(String foo) {
        items=new ArrayList<ConstantMap>();
        setName(foo);
    }

    public final ArrayList<ConstantMap> getItems() {
        return items;
    }

    public final void addItem(ConstantMap constantMap) {

        items.add(constantMap);
    }
}
