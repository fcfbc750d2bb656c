/*
 * Carries one row of the Province table, its name and whether its isCity column is 1, as built by
 * InfoFilePathDB.getProvincePageData.
 */
package com.zalletia.data;

public class ProvinceData {
	protected boolean isCity;
	protected String provinceName;

	public boolean isCity() {
		return isCity;
	}
	public void setCity(boolean isCity) {
		this.isCity = isCity;
	}
	public String getProvinceName() {
		return provinceName;
	}
	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}
	
	
}
