/*
 * Holds one player's progress and reconciles two copies of it. The progress is per-pack level,
 * status and in-progress score maps, a coin count, two score and move pairs, several flags and an
 * update stamp. The map constructor rebuilds a save from entries keyed by the string constants.
 * clone makes an independent copy of the maps and fields. unionWith starts from such a copy and
 * folds in another save field by field, with a merge rule chosen per field. The per-pack getters
 * turn a missing code into 0, so the merge rules compare against 0 and never against null.
 */
package com.zentavik.patterns;

import java.util.HashMap;
import java.util.Map;

public class SaveGame {

    /**
     * The map constructor looks up entries under these keys, and ShopActivity passes COINS_KEY to
     * uploadField to name the coin field.
     */
    public static final String LEVELS_KEY = "finished_levels";
    public static final String NB_MOVES_GENIUS_KEY = "nb_moves_genius";
    public static final String SCORE_GENIUS_KEY = "score_genius";
    public static final String NB_MOVES_RELAX_KEY = "nb_moves_relax";
    public static final String SCORE_RELAX_KEY = "score_relax";
    public static final String INFO_LEVELS_KEY = "info_levels";
    public static final String SCORE_ENCOURS_LEVELS_KEY = "score_encours_levels";
    public static final String COINS_KEY = "coins";
    public static final String PRO_VERSION_KEY = "pro_version";
    public static final String NEURASTYLE_ACTIVATED_KEY = "neurastyle_activated";
    public static final String EMAIL_KEY = "email";
    public static final String FACEBOOK_LIKED = "facebook_liked";
    public static final String FRIENDS_INVITED = "friends_invited";
    public static final String INVITED_TYPE = "invited_type";
    public static final String DATE_MAJ_KEY = "date_maj";

    /**
     * Maps a pack code to the highest level finished in it. Read it through getLevelOfPack, which
     * reports an absent code as 0.
     */
    public Map<String, Integer> finished_levels = new HashMap<>();
    public int coins;
    public int score_genius;
    public int nb_moves_genius;
    public int score_relax;
    public int nb_moves_relax;

    /**
     * Maps a pack code to a status number. In a merge, any positive status from the other save
     * replaces this one.
     */
    public Map<String, Integer> info_levels = new HashMap<>();
    /**
     * Maps a pack code to its in-progress score. A missing entry or 0 counts as no progress, and
     * only then does a merge take the other save's value.
     */
    public Map<String, Integer> score_encours_levels = new HashMap<>();

    /**
     * These flags are boxed, and unionWith unboxes them with ||, so they must be non-null before a
     * merge or it throws NullPointerException.
     */
    public Boolean pro_version = false;
    public Boolean neurastyle_activated = false;
    public Boolean facebook_liked = false;
    public Boolean friends_invited = false;
    public int invited_type = 0;

    /**
     * clone copies this value, but unionWith leaves it as it is, so a merged save keeps the
     * receiver's stamp.
     */
    public String date_maj = "";

    public SaveGame() {

    }

    public int getCoins() {
        return coins;
    }

    public String getDate_maj() {
        return date_maj;
    }

    public Boolean getFacebook_liked() {
        return facebook_liked;
    }

    /**
     * Returns the live field rather than a copy, so a caller's changes show up in this save.
     */
    public Map getFinished_levels() {

        return finished_levels;
    }

    public Boolean getFriends_invited() {
        return friends_invited;
    }

    public Map getInfo_levels() {
        return info_levels;
    }

    public int getInvited_type() {
        return invited_type;
    }

    public int getNb_moves_genius() {

        return nb_moves_genius;
    }

    public int getNb_moves_relax() {
        return nb_moves_relax;
    }

    public Boolean getNeurastyle_activated() {
        return neurastyle_activated;
    }

    public Boolean getPro_version() {

        return pro_version;
    }

    public int getScore_genius() {
        return score_genius;
    }

    public int getScore_relax() {
        return score_relax;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public void setDate_maj(String date_maj) {
        this.date_maj = date_maj;
    }

    public void setFacebook_liked(Boolean facebook_liked) {
        this.facebook_liked = facebook_liked;
    }

    /**
     * Stores the caller's map itself, so later per-pack setters write into it. A null map makes
     * the per-pack getters and setters throw NullPointerException.
     */
    public void setFinished_levels(Map finished_levels) {
        this.finished_levels = finished_levels;
    }

    public void setFriends_invited(Boolean friends_invited) {
        this.friends_invited = friends_invited;
    }

    public void setInfo_levels(Map info_levels) {
        this.info_levels = info_levels;
    }

    public void setInvited_type(int invited_type) {
        this.invited_type = invited_type;
    }

    public void setNb_moves_genius(int nb_moves_genius) {
        this.nb_moves_genius = nb_moves_genius;
    }

    public void setNb_moves_relax(int nb_moves_relax) {
        this.nb_moves_relax = nb_moves_relax;
    }

    public void setNeurastyle_activated(Boolean neurastyle_activated) {
        this.neurastyle_activated = neurastyle_activated;
    }

    public void setPro_version(Boolean pro_version) {
        this.pro_version = pro_version;
    }

    public void setScore_genius(int score_genius) {
        this.score_genius = score_genius;
    }

    public void setScore_relax(int score_relax) {
        this.score_relax = score_relax;
    }

    /**
     * Missing codes come back as 0, so an unknown pack reads as level 0 and callers need no null
     * check.
     */
    public int getLevelOfPack(String code) {
        Integer level = finished_levels.get(code);
        return level == null ? 0 : level;
    }
    public void setLevelOfPack(String code, int level) {
        finished_levels.put(code, level);
    }

    /**
     * Same lookup as getLevelOfPack, but over info_levels, with 0 for a missing code.
     */
    public int getStatutOfPack(String code) {
        Integer statut = info_levels.get(code);
        return statut == null ? 0 : statut;
    }
    public void setStatutOfPack(String code, int statut) {
        info_levels.put(code, statut);
    }

    /**
     * Same lookup over score_encours_levels, with 0 for a missing code.
     */
    public int getScoreEncoursOfPack(String code) {
        Integer score_encours = score_encours_levels.get(code);
        return score_encours == null ? 0 : score_encours;
    }
    public void setScoreEncoursOfPack(String code, int score_encours) {
        score_encours_levels.put(code, score_encours);
    }

    /**
     * Strategy to merge two saves.
     *
     * @param otherSave the save to merge with the current save.
     * @param skipInvited if true, the coins of the other save are ignored.
     * @return a merged copy of the two saves.
     */
    public SaveGame unionWith(SaveGame otherSave, boolean skipInvited) {
        // The merge works on a clone, so neither this save nor otherSave is changed. Packs that
        // only this save has stay as they were cloned.
        SaveGame res = clone();

        // Keeps the higher finished level per pack. For example, this save at 3 and the other at 5
        // gives 5, while 7 against 5 stays 7.
        if (otherSave.finished_levels != null) {
            for (String key : otherSave.finished_levels.keySet()) {
                int old_level = res.getLevelOfPack(key);
                int new_level = otherSave.getLevelOfPack(key);

                if (new_level > old_level) {
                    res.setLevelOfPack(key, new_level);
                }
            }
        }

        // Any positive status from the other save overwrites this one, even a smaller one: 2 here
        // and 1 there gives 1. A 0 there leaves 2.
        if (otherSave.info_levels != null) {
            for (String key : otherSave.info_levels.keySet()) {
                int new_statut_level = otherSave.getStatutOfPack(key);
                if (new_statut_level > 0) {
                    res.setStatutOfPack(key, new_statut_level);
                }
            }
        }

        // The other save's score is taken only where this save has none. 0 here and 40 there gives
        // 40, but 10 here and 40 there stays 10.
        if (otherSave.score_encours_levels != null) {
            for (String key : otherSave.score_encours_levels.keySet()) {
                int old_score_encours = res.getScoreEncoursOfPack(key);
                int new_score_encours = otherSave.getScoreEncoursOfPack(key);

                if (old_score_encours == 0 && new_score_encours > 0) {
                    res.setScoreEncoursOfPack(key, new_score_encours);
                }
            }
        }

        // A positive invite type from the other save wins outright, and 0 leaves this save's
        // value.
        int new_invited_type = otherSave.getInvited_type();
        if (new_invited_type > 0) res.setInvited_type(new_invited_type);

        int old_coins = res.getCoins();
        int new_coins = otherSave.getCoins();
        int old_score_genius = res.getScore_genius();
        int new_score_genius = otherSave.getScore_genius();
        int old_nb_moves_genius = res.getNb_moves_genius();
        int new_nb_moves_genius = otherSave.getNb_moves_genius();
        int old_score_relax = res.getScore_relax();
        int new_score_relax = otherSave.getScore_relax();
        int old_nb_moves_relax = res.getNb_moves_relax();
        int new_nb_moves_relax = otherSave.getNb_moves_relax();

        // With skipInvited true, the coins stay as in this save. Otherwise the larger count wins
        // without adding them: 12 and 30 gives 30, not 42.
        if(!skipInvited) {
            if (new_coins > old_coins) res.setCoins(new_coins);
        }

        // Each score and move count keeps its own maximum, so the merged score and move count of
        // one mode may come from different saves.
        if (new_score_genius > old_score_genius) res.setScore_genius(new_score_genius);
        if (new_nb_moves_genius > old_nb_moves_genius) res.setNb_moves_genius(new_nb_moves_genius);
        if (new_score_relax > old_score_relax) res.setScore_relax(new_score_relax);
        if (new_nb_moves_relax > old_nb_moves_relax) res.setNb_moves_relax(new_nb_moves_relax);

        // Each flag is ORed, so a flag that is true in either save stays true.
        res.setNeurastyle_activated(res.getNeurastyle_activated() || otherSave.getNeurastyle_activated());
        res.setPro_version(res.getPro_version() || otherSave.getPro_version());
        res.setFacebook_liked(res.getFacebook_liked() || otherSave.getFacebook_liked());
        res.setFriends_invited(res.getFriends_invited() || otherSave.getFriends_invited());

        return res;
    }

    @Override
    public SaveGame clone() {
        // Entries are copied one by one into the new object's own HashMaps, so later puts on
        // either save don't reach the other. A null map here becomes an empty map in the copy.
        SaveGame res = new SaveGame();

        // Levels are maps<pack name, level finished>
        if (finished_levels != null) {
            for (String key : finished_levels.keySet()) {
                res.setLevelOfPack(key, getLevelOfPack(key));
            }
        }
        if (info_levels != null) {
            for (String key : info_levels.keySet()) {
                res.setStatutOfPack(key, getStatutOfPack(key));
            }
        }
        if (score_encours_levels != null) {
            for (String key : score_encours_levels.keySet()) {
                res.setScoreEncoursOfPack(key, getScoreEncoursOfPack(key));
            }
        }

        // Scalars and flags are copied by value. The Boolean and String objects are shared, but
        // they are immutable.
        res.setFacebook_liked(getFacebook_liked());
        res.setFriends_invited(getFriends_invited());
        res.setPro_version(getPro_version());
        res.setNeurastyle_activated(getNeurastyle_activated());
        res.setCoins(getCoins());
        res.setScore_genius(getScore_genius());
        res.setNb_moves_genius(getNb_moves_genius());
        res.setScore_relax(getScore_relax());
        res.setNb_moves_relax(getNb_moves_relax());
        res.setInvited_type(getInvited_type());
        res.setDate_maj(getDate_maj());

        return res;
    }

    /**
     * Build a save from a map.
     * @param map the values, keyed by the key constants of this class
     */
    public SaveGame(Map map) {
        // Keys must be Strings. Values must be boxed Long, because the (long) cast unboxes only a
        // Long, so an Integer or Double throws ClassCastException. intValue then keeps only the
        // low 32 bits of each value.
        Map levels_map = (Map) map.get(SaveGame.LEVELS_KEY);
        if (levels_map != null) {
            for (Object key : levels_map.keySet()) {
                finished_levels.put((String) key, Long.valueOf((long) levels_map.get(key)).intValue());
            }
        }

        Map score_encours_map = (Map) map.get(SaveGame.SCORE_ENCOURS_LEVELS_KEY);
        if (score_encours_map != null) {
            for (Object key : score_encours_map.keySet()) {
                score_encours_levels.put((String) key, Long.valueOf((long) score_encours_map.get(key)).intValue());
            }
        }

        Map info_map = (Map) map.get(SaveGame.INFO_LEVELS_KEY);
        if (info_map != null) {
            for (Object key : info_map.keySet()) {
                info_levels.put((String) key, Long.valueOf((long) info_map.get(key)).intValue());
            }
        }

        // An absent or null entry leaves the field at its default: 0 for numbers and false for
        // flags.
        if (map.get(SaveGame.COINS_KEY) != null)
            coins = Long.valueOf((long) map.get(SaveGame.COINS_KEY)).intValue();

        if (map.get(SaveGame.SCORE_GENIUS_KEY) != null)
            score_genius = Long.valueOf((long) map.get(SaveGame.SCORE_GENIUS_KEY)).intValue();

        if (map.get(SaveGame.NB_MOVES_GENIUS_KEY) != null)
            nb_moves_genius = Long.valueOf((long) map.get(SaveGame.NB_MOVES_GENIUS_KEY)).intValue();

        if (map.get(SaveGame.SCORE_RELAX_KEY) != null)
            score_relax = Long.valueOf((long) map.get(SaveGame.SCORE_RELAX_KEY)).intValue();

        if (map.get(SaveGame.NB_MOVES_RELAX_KEY) != null)
            nb_moves_relax = Long.valueOf((long) map.get(SaveGame.NB_MOVES_RELAX_KEY)).intValue();

        // Flags are cast straight to Boolean, so a value of any other type throws
        // ClassCastException.
        if (map.get(SaveGame.PRO_VERSION_KEY) != null)
            pro_version = (Boolean) map.get(SaveGame.PRO_VERSION_KEY);

        if (map.get(SaveGame.NEURASTYLE_ACTIVATED_KEY) != null)
            neurastyle_activated = (Boolean) map.get(SaveGame.NEURASTYLE_ACTIVATED_KEY);

        if (map.get(SaveGame.FACEBOOK_LIKED) != null)
            facebook_liked = (Boolean) map.get(SaveGame.FACEBOOK_LIKED);

        if (map.get(SaveGame.FRIENDS_INVITED) != null)
            friends_invited = (Boolean) map.get(SaveGame.FRIENDS_INVITED);

        // Read like the other counters: it must be a Long, and it is truncated to int.
        if (map.get(SaveGame.INVITED_TYPE) != null)
            invited_type = Long.valueOf((long) map.get(SaveGame.INVITED_TYPE)).intValue();
    }


}
