/*
 * Holds one row of the user table in memory, with one field per column. The boolean fields stand
 * for the INTEGER columns PRO_VERSION, FACEBOOK_LIKED, FRIENDS_INVITED and TUTO_DONE, and the
 * dates are kept as the TEXT that the table stores. facebookLiked, tuto_done and date_maj have
 * setters but no getters, so this class cannot read them back.
 */
package com.zentavik.db;

/**
 * One row of the user table (see DaoUser).
 */
public class User {

	private long id;
	/**
	 * Maps to COINS. Unlike the score and move columns, that column has no DEFAULT 0 in the
	 * schema.
	 */
	private int coins;
	/**
	 * The four genius and relax totals map to columns that default to 0 in the table.
	 */
	private int scoreGenius;
	private int nbMovesGenius;
	private int scoreRelax;
	private int nbMovesRelax;
	/**
	 * BaseDrawerActivity reads this through getPro_version. When it is true, the banner is kept
	 * hidden and the remove-ads menu row is left out.
	 */
	private boolean pro_version;
	private boolean facebookLiked;
	private boolean friendsInvited;
	private int invitedType;
	private boolean tuto_done;
	/**
	 * date_crea, date_maj and date_maj_user hold DATE_CREA, DATE_MAJ and DATE_MAJ_USER as plain
	 * strings. This class does not parse them.
	 */
	private String date_crea;
	private String date_maj;
	private String date_maj_user;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getCoins() {
		return coins;
	}

	public void setCoins(int coins) {
		this.coins = coins;
	}

	public int getScoreGenius() {
		return scoreGenius;
	}

	public void setScoreGenius(int scoreGenius) {
		this.scoreGenius = scoreGenius;
	}

	public int getNbMovesGenius() {
		return nbMovesGenius;
	}

	public void setNbMovesGenius(int nbMovesGenius) {
		this.nbMovesGenius = nbMovesGenius;
	}

	public int getScoreRelax() {
		return scoreRelax;
	}

	public void setScoreRelax(int scoreRelax) {
		this.scoreRelax = scoreRelax;
	}

	public int getNbMovesRelax() {
		return nbMovesRelax;
	}

	public void setNbMovesRelax(int nbMovesRelax) {
		this.nbMovesRelax = nbMovesRelax;
	}

	public boolean getPro_version() {
		return pro_version;
	}

	public void setPro_version(boolean pro_version) {
		this.pro_version = pro_version;
	}

	public void setFacebookLiked(boolean facebookLiked) {
		this.facebookLiked = facebookLiked;
	}

	public boolean isFriendsInvited() {
		return friendsInvited;
	}

	public void setFriendsInvited(boolean friendsInvited) {
		this.friendsInvited = friendsInvited;
	}

	public int getInvitedType() {
		return invitedType;
	}

	public void setInvitedType(int invitedType) {
		this.invitedType = invitedType;
	}

	public void setTuto_done(boolean tuto_done) {
		this.tuto_done = tuto_done;
	}

	public String getDate_crea() {
		return date_crea;
	}

	public void setDate_crea(String date_crea) {
		this.date_crea = date_crea;
	}

	public void setDate_maj(String date_maj) {
		this.date_maj = date_maj;
	}

	public String getDate_maj_user() {
		return date_maj_user;
	}

	public void setDate_maj_user(String date_maj_user) {
		this.date_maj_user = date_maj_user;
	}
}
