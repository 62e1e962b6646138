package com.zentavik.db;

/**
 * One row of the pack_info table: a pack's code and its PackStatut value.
 */
public class PackInfo {

	private long id;
	private String code;
	private int statut;

	public void setId(long id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getStatut() {
		return statut;
	}

	public void setStatut(int statut) {
		this.statut = statut;
	}
}
