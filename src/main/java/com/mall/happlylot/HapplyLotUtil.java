/*
 * Holds process-wide static values shared by the point screens: a station list, a base point value
 * that starts at "0" and a list of point rules, which live as long as the class is loaded.
 */
package com.mall.happlylot;

import com.mall.model.Rw_Sys_Station;

import java.util.ArrayList;
import java.util.List;

public class HapplyLotUtil {
	//===========================================奖惩分================================
	public static List<Rw_Sys_Station> allStations = new ArrayList<>();
	public static String jichuFF = "0";

	//===========================================奖惩分================================

	//===========================================福分================================
	public static List<HapplyLot> fufenList = new ArrayList<>();
	//===========================================福分================================

}
