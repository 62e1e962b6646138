package com.zentavik.patterns.prefs;

/**
 * Levels (by database id) at whose section end the player's move count goes to the analytics as the
 * user property nb_moves_genius or nb_moves_relax with the matching suffix, the level's number in
 * its pack (relax ids run 504 ahead of it). The ids and suffixes are AnalyticsTracker's code lists.
 */
public class TrackedLevels {
    public static final String[] GENIUS_LEVEL_IDS = AnalyticsTracker.groupOneCodes;
    public static final String[] GENIUS_SUFFIXES = AnalyticsTracker.groupTwoCodes;
    public static final String[] RELAX_LEVEL_IDS = AnalyticsTracker.groupFourCodes;
    public static final String[] RELAX_SUFFIXES = AnalyticsTracker.groupThreeCodes;
}
