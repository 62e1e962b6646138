package com.zentavik.patterns.prefs;

/**
 * Levels, by database id, at whose section end the player's move count goes to the analytics as the
 * user property nb_moves_genius or nb_moves_relax plus the suffix at the same position. They are
 * AnalyticsTracker's code lists: the genius ids are their own suffixes, and each relax id runs 504
 * ahead of its suffix.
 */
public class TrackedLevels {
    public static final String[] GENIUS_LEVEL_IDS = AnalyticsTracker.geniusLevelIds;
    public static final String[] GENIUS_SUFFIXES = AnalyticsTracker.geniusSuffixes;
    public static final String[] RELAX_LEVEL_IDS = AnalyticsTracker.relaxLevelIds;
    public static final String[] RELAX_SUFFIXES = AnalyticsTracker.relaxSuffixes;
}
