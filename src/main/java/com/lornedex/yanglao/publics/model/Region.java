/*
 * Holds an id and display name for a region, finds a region by name in a city list, and builds
 * placeholder regions whose id is empty.
 */
package com.lornedex.yanglao.publics.model;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import com.lornedex.yanglao.publics.util.LocalStorage;

import org.json.JSONObject;

public class Region implements Serializable {

	public String name;
	public String id;

	public Region() {
	}

	public Region(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public Region(JSONObject json) {

		id = json.optString("id");
		name = json.optString("orgName");
	}

	/**
	 * Reads the stored city list and delegates to findByName.
	 */
	public static Region loadByName(Context context, String name) {

		ArrayList<Region> cities = LocalStorage.loadCities(context);
		return findByName(cities, name);
	}

	/**
	 * Returns the first exact name match or null, and returns null at once for a null or blank
	 * name; each listed region needs a non-null name.
	 */
	public static Region findByName(ArrayList<Region> cities, String name) {

		if (name == null || name.trim().length() == 0)
			return null;

		for (Region city : cities) {
			if (city.name.equals(name))
				return city;
		}

		return null;
	}

	public static Region createAllDistricts() {

		Region d = new Region();
		d.id = "";
		d.name = "全部区域";
		return d;
	}

	public static Region createAll() {

		Region region = new Region();
		region.id = "";
		region.name = "全部";
		return region;
	}

	public enum RegionLevel {
		City, District, Street,
	}

	public void clear() {
		id = "";
		name = "";
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		// Both fields must be non-null here and in hashCode; the JSON constructor, the factories
		// and clear all leave them so.
		if (id.equals(((Region) o).id)) {
			if (name.equals(((Region) o).name)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		int result = id.hashCode();
		result = 31 * result + name.hashCode();
		return result;
	}
}
