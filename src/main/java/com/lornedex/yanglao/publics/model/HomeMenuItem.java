/*
 * Copies one menu entry's id, name, icon, type and optional type id from a JSON object into a
 * Serializable object; the source key is "typeID", and typeId stays "" when it is missing or JSON
 * null.
 */
package com.lornedex.yanglao.publics.model;

import java.io.Serializable;

import org.json.JSONObject;

public class HomeMenuItem implements Serializable {
    public String id;
    public String menuName;
    public String menuIcon;
    public String menuType;
    public String typeId = "";

    public HomeMenuItem() {
    }

    public HomeMenuItem(JSONObject json) {
        id = json.optString("id");
        menuName = json.optString("menuName");
        menuIcon = json.optString("menuIcon");
        menuType = json.optString("menuType");
        if (json.has("typeID") && !json.isNull("typeID"))
            typeId = json.optString("typeID");
    }
}
