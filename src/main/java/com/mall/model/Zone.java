package com.mall.model;

/** A region of the region lists (com.mall.model.Data): the same record as Rw_Sys_Zone. */
public class Zone extends Rw_Sys_Zone {
	private static final long serialVersionUID = 1L;
}
