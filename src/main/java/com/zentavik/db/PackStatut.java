/*
 * Maps pack status constants to the integers stored in STATUT, with a lookup table filled once
 * when the enum loads.
 */
package com.zentavik.db;

import java.util.HashMap;
import java.util.Map;

public enum PackStatut {
	LOCKED(0), COINS(1), ACHAT(2), CADEAU(3);

	private int value;
	private static Map map = new HashMap<Integer, PackStatut>();

	static {
		for (PackStatut statut : PackStatut.values()) {
			map.put(statut.value, statut);
		}
	}

	private PackStatut(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Returns null for an integer no constant uses.
	 */
	public static PackStatut valueOf(int value) {
		return (PackStatut) map.get(value);
	}
}
