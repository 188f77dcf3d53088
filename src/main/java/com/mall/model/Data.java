/*
 * Turns the region lists from Util into Zone objects, copying id, name and parent id. Provinces
 * are returned whole, cities by province id and districts by city id.
 */
package com.mall.model;

import com.LanmeLia.util.Util;

import java.util.ArrayList;
import java.util.List;

/** Region lists (provinces, cities, districts) from the app's region data (see Util.getShen). */
public class Data {
	public static List<Zone> getShen() {
		return toZones(Util.getShen());
	}

	public static List<Zone> getShi(String provinceId) {
		return toZones(Util.getShi(provinceId));
	}

	public static List<Zone> getQu(String cityId) {
		return toZones(Util.getQu(cityId));
	}

	/**
	 * The output keeps the input order, and an empty input gives an empty list.
	 */
	private static List<Zone> toZones(List<Rw_Sys_Zone> list) {
		List<Zone> zones = new ArrayList<Zone>();
		for (Rw_Sys_Zone r : list) {
			Zone z = new Zone();
			z.setId(r.getId());
			z.setName(r.getName());
			z.setParentId(r.getParentId());
			zones.add(z);
		}
		return zones;
	}
}
