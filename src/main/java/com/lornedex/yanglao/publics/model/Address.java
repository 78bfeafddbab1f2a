/*
 * Models a postal address read from a JSON object. The nested Region groups city, district and
 * street as model Region values, formats their names for display, and compares by value so it can
 * act as a map key or set member. The JSON constructor fills that Region from names alone.
 */
package com.lornedex.yanglao.publics.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Address implements Serializable {
    public String addressId;
    public String contactName;
    public String phone;
    public Region region;
    public String detail;
    public boolean defaultAddress;
    public String elderId = "";

    public static class Region implements Serializable {
        public com.lornedex.yanglao.publics.model.Region city;
        public com.lornedex.yanglao.publics.model.Region district;
        public com.lornedex.yanglao.publics.model.Region street;

        /**
         * Each model Region gets its id first and its name second, the reverse of this
         * constructor's parameter pairs.
         */
        public Region(String cityName, String cityId,
                      String districtName, String districtId,
                      String streetName, String streetId) {
            city = new com.lornedex.yanglao.publics.model.Region(cityId, cityName);
            district = new com.lornedex.yanglao.publics.model.Region(districtId, districtName);
            street = new com.lornedex.yanglao.publics.model.Region(streetId, streetName);
        }

        /**
         * Joins the three names with single spaces, as in "A B C"; formatCompact joins them with
         * nothing between, as in "ABC".
         */
        public String formatSpaced() {
            return String.format("%s %s %s", city.name, district.name, street.name);
        }

        public String formatCompact() {
            return String.format("%s%s%s", city.name, district.name, street.name);
        }

        /**
         * Two Regions are equal only when city, district and street are each equal by the model
         * Region's own equals. hashCode mixes the same three parts, so equal values hash alike.
         * All three fields must be non-null, or both methods throw.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            Region other = (Region) o;

            return city.equals(other.city) && district.equals(other.district) && street.equals(other.street);
        }

        @Override
        public int hashCode() {
            int result = city.hashCode();
            result = 31 * result + district.hashCode();
            result = 31 * result + street.hashCode();
            return result;
        }
    }

    public Address() {
    }

    public Address(JSONObject json) {
        addressId = json.optString("id");
        contactName = json.optString("name");
        phone = json.optString("phone");

        final String city = json.optString("city");
        final String d = json.optString("district");
        // A missing or JSON-null street becomes an empty name.
        final String street = json.has("street") && !json.isNull("street") ? json.optString("street") : "";
        // The JSON carries no ids, so each id is passed as an empty string.
        region = new Region(city, "", d, "", street, "");

        detail = json.optString("address");
        defaultAddress = json.optBoolean("isDefault");
        // elderId keeps its empty default unless the key is present and non-null.
        if (json.has("elderId") && !json.isNull("elderId"))
            elderId = json.optString("elderId");
    }
}
