/*
 * Reads and writes small, named app settings and counters in one private SharedPreferences file,
 * plus two helpers that check view positions and network state. The file name and every key come
 * from string resources, so each method first resolves them through the given Context. Every
 * setter stages one value in an editor and commits it synchronously. Increment and append methods
 * read the current value through the matching getter, combine it with the new input and write the
 * result back. No state is held in memory here, so all state lives in that file, and each key must
 * be read with the same type it was written with.
 */
package com.zentavik.patterns.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.zentavik.patterns.R;

import java.util.Date;

import static com.zentavik.patterns.R.string.SHARED_PREF_FILENAME;

/**
 * Has no fields or constructor logic; callers use the static methods directly. A getter and setter
 * pair share a key only because both resolve the same string resource id, so changing one resource
 * renames that key for both and leaves the old stored value unreachable.
 */
public class PrefsHelper {
    public static void setNeuralStyle(Context context, boolean b) {
        // MODE_PRIVATE: the file is readable only by this app.
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        // Changes staged on the editor reach the stored map only when commit runs; an editor that
        // is dropped without commit stores nothing.
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(context.getString(R.string.pref_neural_style), b);
        // commit writes synchronously on the calling thread, so a read made after it returns sees
        // the new value. The get-then-put helpers below depend on this.
        editor.commit();
    }

    /**
     * Falls back to false when the key is absent, so a stored false and a missing key look the
     * same here. hasNeuralStyleEntry tells the two apart.
     */
    public static Boolean getNeuralStyle(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getBoolean(context.getString(R.string.pref_neural_style), false);
    }
    /**
     * contains reports only whether the key exists, whatever its value, so it returns true even
     * after setNeuralStyle(context, false).
     */
    public static Boolean hasNeuralStyleEntry(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.contains(context.getString(R.string.pref_neural_style));
    }

    /**
     * Uses its own key, separate from pref_neural_style, so setting one flag never changes the
     * other.
     */
    public static void setNeurastyleActivated(Context context, boolean b) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(context.getString(R.string.pref_neurastyle_activated), b);
        editor.commit();
    }

    /**
     * Returns false until setNeurastyleActivated has stored a value.
     */
    public static Boolean isNeurastyleActivated(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getBoolean(context.getString(R.string.pref_neurastyle_activated), false);
    }

    /**
     * Reads through getNeuraGeniusGameCount, whose default is 0, so the first call stores 1. For
     * example, missing gives 0 and writes 1, then 1 writes 2. The read and the write are separate
     * steps with no lock between them, so calls from two threads at once can both read the same
     * value and store one increment. At Integer.MAX_VALUE, count + 1 wraps to Integer.MIN_VALUE.
     */
    public static void incrementNeuraGeniusGameCount(Context context) {
        int count = getNeuraGeniusGameCount(context);
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(context.getString(R.string.pref_neura_nb_genius_games), count + 1);
        editor.commit();
    }
    /**
     * A missing key reads as 0. If the key holds a value of another type, SharedPreferences throws
     * ClassCastException.
     */
    public static int getNeuraGeniusGameCount(Context context){
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getInt(context.getString(R.string.pref_neura_nb_genius_games), 0);
    }

    /**
     * Overwrites the counter with v as given; negative values are not rejected, and later
     * increments continue from whatever v was.
     */
    public static void setNeuraGeniusGameCount(Context context, int v){
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(context.getString(R.string.pref_neura_nb_genius_games), v );
        editor.commit();
    }

    /**
     * Same read, add one, write sequence as the genius counter, but on pref_neura_nb_relax_games.
     * For example, a stored 4 becomes 5.
     */
    public static void incrementNeuraRelaxGameCount(Context context) {
        int count = getNeuraRelaxGameCount(context);
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(context.getString(R.string.pref_neura_nb_relax_games), count + 1);
        editor.commit();
    }
    /**
     * A missing key reads as 0.
     */
    public static int getNeuraRelaxGameCount(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getInt(context.getString(R.string.pref_neura_nb_relax_games), 0);
    }

    /**
     * Stores v as given, replacing any count built up by incrementNeuraRelaxGameCount.
     */
    public static void setNeuraRelaxGameCount(Context context, int v){
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(context.getString(R.string.pref_neura_nb_relax_games), v );
        editor.commit();
    }

    /**
     * Stores only the boolean. The trial start time is kept under a separate key by
     * setNeurastyleTrialStartDate.
     */
    public static void setNeurastyleTrial(Context context, boolean b) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(context.getString(R.string.pref_neurastyle_trial), b);
        editor.commit();
    }

    /**
     * Falls back to false when nothing is stored. Use isNeurastyleTrialStored to tell a stored
     * false from a missing key.
     */
    public static Boolean isNeurastyleTrial(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getBoolean(context.getString(R.string.pref_neurastyle_trial), false);
    }

    /**
     * Reports whether pref_neurastyle_trial exists at all; its value does not matter.
     */
    public static Boolean isNeurastyleTrialStored(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.contains(context.getString(R.string.pref_neurastyle_trial));
    }

    /**
     * Maps the flag to the localized yes or no string. A null b throws NullPointerException when
     * the if unboxes it.
     */
    public static String toYesNo(Context context, Boolean b) {
        if (b) {
            return context.getString(R.string.yes);
        } else {
            return context.getString(R.string.no);
        }
    }

    /**
     * The fallback here is 1, not 0 as for the other counters, so a fresh file reads as one visit.
     */
    public static int getVisitCount(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getInt(context.getString(R.string.pref_nb_visite), 1);
    }

    /**
     * Because getVisitCount falls back to 1, the first call writes 2: missing gives 1, which
     * becomes 2, then 2 becomes 3.
     */
    public static void incrementVisitCount(Context context) {
        int count = getVisitCount(context);
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(context.getString(R.string.pref_nb_visite), count + 1);
        editor.commit();
    }

    /**
     * Falls back to the empty string when nothing is stored. The value is returned exactly as it
     * was saved; nothing here parses it as a date.
     */
    public static String getHomeLastDate(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getString(context.getString(R.string.pref_home_lastdate), "");
    }
    /**
     * Stores the string as given, without checking its format. The SharedPreferences contract
     * treats putString with a null value as removing the key, after which getHomeLastDate returns
     * the empty string again.
     */
    public static void setHomeLastDate(Context context, String date) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(context.getString(R.string.pref_home_lastdate), date);
        editor.commit();
    }

    /**
     * Flips the sound-effects flag and returns the new value. The current value comes from
     * isSoundEffects, whose default is true, so on a fresh file the first call writes false and
     * returns false, and the next call writes true.
     */
    public static Boolean toggleSoundEffects(Context context) {
        Boolean b = isSoundEffects(context);
        SharedPreferences pref = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Writes the opposite of the value just read; the two branches are the two possible
        // outcomes.
        if (b) {
            editor.putBoolean(context.getString(R.string.pref_sound_effects), false);
        } else {
            editor.putBoolean(context.getString(R.string.pref_sound_effects), true);
        }

        editor.commit();

        // After the commit the key exists, so the true fallback does not apply here and the result
        // is the value just written.
        b = pref.getBoolean(context.getString(R.string.pref_sound_effects), true);

        return b;
    }

    /**
     * Flips the music flag the same way toggleSoundEffects does. isMusicEnabled also defaults to
     * true, so the first call on a fresh file turns music off and returns false.
     */
    public static Boolean toggleMusic(Context context) {
        Boolean b = isMusicEnabled(context);
        SharedPreferences pref = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        if (b) {
            editor.putBoolean(context.getString(R.string.pref_music), false);
        } else {
            editor.putBoolean(context.getString(R.string.pref_music), true);
        }
        editor.commit();
        // Reads back the freshly committed key; because the key is now present, the true fallback
        // is not used.
        b = pref.getBoolean(context.getString(R.string.pref_music), true);

        return b;

    }

    /**
     * Falls back to false, so personalized ads stay off until setPersonalizedAds stores true.
     */
    public static Boolean isPersonalizedAds(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getBoolean(context.getString(R.string.pref_personalized_ads), false);
    }

    public static void setPersonalizedAds(Context context, boolean b) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(context.getString(R.string.pref_personalized_ads), b);
        editor.commit();
    }

    /**
     * Stores whether the policy was accepted. isValidatePolicy reads this back, with false when
     * absent.
     */
    public static void setValidatePolicy(Context context, boolean b) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(context.getString(R.string.pref_validate_policy), b);
        editor.commit();
    }

    public static Boolean isValidatePolicy(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getBoolean(context.getString(R.string.pref_validate_policy), false);
    }

    //////////////////////////////////
    /////////// BIGNUMBERS ///////////
    //////////////////////////////////
    public static void setBigNumbers(Context context, boolean b) {
        // Stores the big-numbers flag. hasBigNumbersEntry reports only whether a value has been
        // written, not what it is.
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(context.getString(R.string.pref_big_numbers), b);
        editor.commit();
    }

    /**
     * Returns true once setBigNumbers has run, whether it stored true or false.
     */
    public static Boolean hasBigNumbersEntry(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.contains(context.getString(R.string.pref_big_numbers));
    }







    //////////////////////////////////
    /////////// SKIP TUTO ////////////
    //////////////////////////////////
    public static void setSkipTuto(Context context, boolean b) {
        // Stores the tutorial-skip flag; isSkipTuto reads it with a false fallback.
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(context.getString(R.string.pref_skip_tuto), b);
        editor.commit();
    }
    public static Boolean isSkipTuto(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getBoolean(context.getString(R.string.pref_skip_tuto), false);
    }


    //////////////////////////////////
    /////////// NEWS CODES ///////////
    //////////////////////////////////
    public static String getNewsCodes(Context context) {
        // Returns the stored codes as one comma-joined string, or the empty string when none have
        // been appended.
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getString(context.getString(R.string.pref_news_codes), "");
    }
    /**
     * Adds code to the end of the comma-joined list. For example, "" plus "A" stores "A", then
     * adding "B" stores "A,B". Nothing checks for duplicates, so adding "A" again stores "A,B,A".
     * A code that itself contains a comma cannot be told apart from two codes when the list is
     * split on commas.
     */
    public static void appendNewsCodes(Context context, String code) {
        String current = getNewsCodes(context);
        // A comma goes in only between existing content and the new code, so the stored string
        // never starts with a comma. An empty code still adds a trailing comma when the list is
        // not empty.
        String separator = ((current.isEmpty()) ? "" : ",");
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(context.getString(R.string.pref_news_codes), current+separator+code);
        editor.commit();
    }

    //////////////////////////////////
    ///////// OTHER APP CODES ////////
    //////////////////////////////////
    public static String getOtherAppCodes(Context context) {
        // Returns the comma-joined list of other-app codes, with the empty string as the fallback.
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getString(context.getString(R.string.pref_other_app_codes), "");
    }
    /**
     * Joins code onto the list in the same way as appendNewsCodes, for example "X" becomes "X,Y".
     */
    public static void appendOtherAppCodes(Context context, String code) {
        String current = getOtherAppCodes(context);
        String separator = ((current.isEmpty()) ? "" : ",");
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(context.getString(R.string.pref_other_app_codes), current+separator+code);
        editor.commit();
        // Each append also sets the other-app print count back to 0, after the new list has been
        // committed.
        resetOtherAppPrintCount(context);
    }

    /**
     * Stores the flag as given. Nothing here compares dates, so the value stays as last written
     * until a caller changes it.
     */
    public static void setPrintAuthorizedTodayOtherApp(Context context, boolean b) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(context.getString(R.string.pref_print_authorized_today_otherapp), b);
        editor.commit();
    }

    /**
     * Falls back to false when nothing is stored.
     */
    public static Boolean isPrintAuthorizedTodayOtherApp(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getBoolean(context.getString(R.string.pref_print_authorized_today_otherapp), false);
    }

    /**
     * A missing key reads as 0.
     */
    public static int getOtherAppPrintCount(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getInt(context.getString(R.string.pref_other_app_nb_print), 0);
    }

    /**
     * Adds one to the print count by reading and then writing, for example 2 becomes 3.
     */
    public static void incrementOtherAppPrintCount(Context context) {
        int count = getOtherAppPrintCount(context);
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(context.getString(R.string.pref_other_app_nb_print), count + 1);
        editor.commit();
    }
    /**
     * Writes 0 whatever the stored count is. The value read into count is not used in the write.
     */
    public static void resetOtherAppPrintCount(Context context) {
        int count = getOtherAppPrintCount(context);
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Stores 0 rather than removing the key, so contains would still report the key as present
        // afterward.
        editor.putInt(context.getString(R.string.pref_other_app_nb_print), 0);
        editor.commit();
    }


    ////////////////////////////////
    /////////// EVALUATE ///////////
    ////////////////////////////////
    public static Boolean isEvaAlreadyNoted(Context context) {
        // Falls back to false, meaning not yet noted.
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getBoolean(context.getString(R.string.pref_eva_already_note), false);
    }
    public static void setEvaAlreadyNoted(Context context, boolean b) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(context.getString(R.string.pref_eva_already_note), b);
        editor.commit();
    }

    /**
     * Falls back to false when nothing is stored.
     */
    public static Boolean isPrintEvaluation(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getBoolean(context.getString(R.string.pref_print_evaluation), false);
    }
    public static void setPrintEvaluation(Context context, boolean b) {
        // R.string.SHARED_PREF_FILENAME is the same resource as the static import used elsewhere,
        // so this writes to the same file as the getter.
        SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(context.getString(R.string.pref_print_evaluation), b);
        editor.commit();
    }

    /**
     * A missing key reads as 0.
     */
    public static int getEvaGeniusGameCount(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getInt(context.getString(R.string.pref_eva_nb_genius_games), 0);
    }
    /**
     * Stores val as given, replacing the accumulated count. Negative values are not rejected.
     */
    public static void setEvaGeniusGameCount(Context context, int val) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(context.getString(R.string.pref_eva_nb_genius_games), val);
        editor.commit();
    }
    /**
     * Reads, adds one and writes back, for example 0 becomes 1. This counter is separate from the
     * neura and get-pro genius counters.
     */
    public static void incrementEvaGeniusGameCount(Context context) {
        int count = getEvaGeniusGameCount(context);
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(context.getString(R.string.pref_eva_nb_genius_games), count+1);
        editor.commit();
    }

    /**
     * A missing key reads as 0.
     */
    public static int getEvaRelaxGameCount(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getInt(context.getString(R.string.pref_eva_nb_relax_games), 0);
    }
    /**
     * Stores val as given, for example 0 to restart counting.
     */
    public static void setEvaRelaxGameCount(Context context, int val) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(context.getString(R.string.pref_eva_nb_relax_games), val);
        editor.commit();
    }
    /**
     * Reads, adds one and writes back on pref_eva_nb_relax_games.
     */
    public static void incrementEvaRelaxGameCount(Context context) {
        int count = getEvaRelaxGameCount(context);
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(context.getString(R.string.pref_eva_nb_relax_games), count+1);
        editor.commit();
    }

    /**
     * A missing key reads as 0.
     */
    public static int getEvaPropCount(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getInt(context.getString(R.string.pref_eva_nb_prop), 0);
    }
    /**
     * The only way this count changes here is upward, by one per call.
     */
    public static void incrementEvaPropCount(Context context) {
        int count = getEvaPropCount(context);
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(context.getString(R.string.pref_eva_nb_prop), count+1);
        editor.commit();
    }


    ////////////////////////////////
    ////////// GET PRO /////////////
    ////////////////////////////////
    public static Boolean isPrintGetPro(Context context) {
        // Falls back to false when nothing is stored.
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getBoolean(context.getString(R.string.pref_print_get_pro), false);
    }
    public static void setPrintGetPro(Context context, boolean b) {
        // Uses the fully qualified R.string.SHARED_PREF_FILENAME, the same resource and therefore
        // the same file as everywhere else.
        SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(context.getString(R.string.pref_print_get_pro), b);
        editor.commit();
    }

    /**
     * A missing key reads as 0.
     */
    public static int getGetProGeniusGameCount(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getInt(context.getString(R.string.pref_getpro_nb_genius_games), 0);
    }
    /**
     * Stores val as given, overwriting whatever incrementGetProGeniusGameCount has built up.
     */
    public static void setGetProGeniusGameCount(Context context, int val) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(context.getString(R.string.pref_getpro_nb_genius_games), val);
        editor.commit();
    }
    /**
     * Reads, adds one and writes back, for example 7 becomes 8. isGetProTracking is not checked
     * here, so the call always counts.
     */
    public static void incrementGetProGeniusGameCount(Context context) {
        int count = getGetProGeniusGameCount(context);
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(context.getString(R.string.pref_getpro_nb_genius_games), count+1);
        editor.commit();
    }

    /**
     * A missing key reads as 0.
     */
    public static int getGetProRelaxGameCount(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getInt(context.getString(R.string.pref_getpro_nb_relax_games), 0);
    }
    /**
     * Stores val as given.
     */
    public static void setGetProRelaxGameCount(Context context, int val) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(context.getString(R.string.pref_getpro_nb_relax_games), val);
        editor.commit();
    }
    /**
     * Reads, adds one and writes back on pref_getpro_nb_relax_games.
     */
    public static void incrementGetProRelaxGameCount(Context context) {
        int count = getGetProRelaxGameCount(context);
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(context.getString(R.string.pref_getpro_nb_relax_games), count+1);
        editor.commit();
    }

    /**
     * A missing key reads as 0.
     */
    public static int getGetProPropCount(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getInt(context.getString(R.string.pref_getpro_nb_prop), 0);
    }
    /**
     * Reads, adds one and writes back; this count only moves upward here.
     */
    public static void incrementGetProPropCount(Context context) {
        int count = getGetProPropCount(context);
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(context.getString(R.string.pref_getpro_nb_prop), count+1);
        editor.commit();
    }


    ////////////////////////////////
    /////////// BONUSES ////////////
    ////////////////////////////////
    public static void setEuFlag(Context context, int isEu) {
        // The flag is stored as an int, not a boolean, so it can hold more than two states. It
        // must be read back with getInt, as getEuFlag does, or SharedPreferences throws
        // ClassCastException.
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(context.getString(R.string.pref_is_eu), isEu);
        editor.commit();
    }
    public static int getEuFlag(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        // Falls back to 0 when nothing is stored, so "never set" and a stored 0 read the same.
        return settings.getInt(context.getString(R.string.pref_is_eu), 0);
    }

    /**
     * Stores the flag as given; hasConnected reads it with a false fallback.
     */
    public static void setHasConnected(Context context, boolean b) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(context.getString(R.string.pref_has_connected), b);
        editor.commit();
    }
    public static Boolean hasConnected(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getBoolean(context.getString(R.string.pref_has_connected), false);
    }

    /**
     * Stores the flag under pref_dailybonus. The daily bonus count is a separate key with its own
     * methods below.
     */
    public static void setDailyBonus(Context context, boolean b) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(context.getString(R.string.pref_dailybonus), b);
        editor.commit();
    }
    public static Boolean isDailyBonus(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getBoolean(context.getString(R.string.pref_dailybonus), false);
    }

    /**
     * Stores the end-of-pack bonus flag as given.
     */
    public static void setEndPackBonus(Context context, boolean b) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(context.getString(R.string.pref_endpackbonus), b);
        editor.commit();
    }
    public static Boolean isEndPackBonus(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getBoolean(context.getString(R.string.pref_endpackbonus), false);
    }

    /**
     * The amount is kept separately from the pref_has_cadeaubonus flag, so setting an amount does
     * not set that flag.
     */
    public static void setCadeauBonusValue(Context context, int val) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(context.getString(R.string.pref_cadeaubonus_value), val);
        editor.commit();
    }
    /**
     * Falls back to 0 when no amount is stored.
     */
    public static int getCadeauBonusValue(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getInt(context.getString(R.string.pref_cadeaubonus_value), 0);
    }

    /**
     * Stores only the presence flag; the amount is handled by setCadeauBonusValue.
     */
    public static void setHasCadeauBonus(Context context, boolean b) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(context.getString(R.string.pref_has_cadeaubonus), b);
        editor.commit();
    }
    public static Boolean hasCadeauBonus(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getBoolean(context.getString(R.string.pref_has_cadeaubonus), false);
    }

    /**
     * Stores the grade bonus flag; isGradeBonus falls back to false.
     */
    public static void setGradeBonus(Context context, boolean b) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(context.getString(R.string.pref_gradebonus), b);
        editor.commit();
    }
    public static Boolean isGradeBonus(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getBoolean(context.getString(R.string.pref_gradebonus), false);
    }

    /**
     * Like the gift bonus, the amount and the has-bonus flag are independent keys.
     */
    public static void setRetentionBonusValue(Context context, int val) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(context.getString(R.string.pref_retention_bonus_value), val);
        editor.commit();
    }
    /**
     * Falls back to 0 when no amount is stored.
     */
    public static int getRetentionBonusValue(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getInt(context.getString(R.string.pref_retention_bonus_value), 0);
    }

    /**
     * Stores only the flag; it does not touch the amount or the retention count.
     */
    public static void setHasRetentionBonus(Context context, boolean b) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(context.getString(R.string.pref_has_retention_bonus), b);
        editor.commit();
    }
    public static Boolean hasRetentionBonus(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getBoolean(context.getString(R.string.pref_has_retention_bonus), false);
    }
    /**
     * Checks the retention count key, pref_nb_got_retention_bonus, not the
     * pref_has_retention_bonus flag. It becomes true after the first increment or reset of that
     * count.
     */
    public static Boolean hasRetentionBonusCount(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.contains(context.getString(R.string.pref_nb_got_retention_bonus));
    }

    ////////////////////////////////
    /////// GIFTBONUS COUNT ////////
    ////////////////////////////////
    public static int getGiftBonusCount(Context context) {
        // Counts gift bonuses received; a missing key reads as 0.
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getInt(context.getString(R.string.pref_nb_got_cadeau_bonus), 0);
    }
    /**
     * Reads, adds one and writes back, for example 0 becomes 1.
     */
    public static void incrementGiftBonusCount(Context context) {
        int count = getGiftBonusCount(context);
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(context.getString(R.string.pref_nb_got_cadeau_bonus), count + 1);
        editor.commit();
    }
    /**
     * Stores 0 instead of removing the key, so hasGiftBonusEntry returns true after a reset.
     */
    public static void resetGiftBonusCount(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(context.getString(R.string.pref_nb_got_cadeau_bonus), 0);
        editor.commit();
    }
    /**
     * Reports whether the gift bonus count key exists, whatever its value, including 0.
     */
    public static Boolean hasGiftBonusEntry(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.contains(context.getString(R.string.pref_nb_got_cadeau_bonus));
    }



    ////////////////////////////////
    /////// DAILYBONUS COUNT ///////
    ////////////////////////////////
    public static int getDailyBonusCount(Context context) {
        // Counts daily bonuses received; a missing key reads as 0.
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getInt(context.getString(R.string.pref_nb_got_daily_bonus), 0);
    }
    /**
     * Reads, adds one and writes back, for example 3 becomes 4.
     */
    public static void incrementDailyBonusCount(Context context) {
        int count = getDailyBonusCount(context);
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(context.getString(R.string.pref_nb_got_daily_bonus), count + 1);
        editor.commit();
    }
    /**
     * Writes 0 and leaves the key present, so hasDailyBonusEntry stays true.
     */
    public static void resetDailyBonusCount(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(context.getString(R.string.pref_nb_got_daily_bonus), 0);
        editor.commit();
    }
    /**
     * True once any increment or reset has written the daily bonus count.
     */
    public static Boolean hasDailyBonusEntry(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.contains(context.getString(R.string.pref_nb_got_daily_bonus));
    }


    ////////////////////////////////////////
    ////// RETENTION BONUSCOUNT ///////
    ////////////////////////////////////////
    public static int getRetentionBonusCount(Context context) {
        // A missing key reads as 0.
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getInt(context.getString(R.string.pref_nb_got_retention_bonus), 0);
    }
    /**
     * Reads, adds one and writes back. The first call also makes hasRetentionBonusCount true.
     */
    public static void incrementRetentionBonusCount(Context context) {
        int count = getRetentionBonusCount(context);
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(context.getString(R.string.pref_nb_got_retention_bonus), count + 1);
        editor.commit();
    }
    /**
     * Writes 0 rather than removing the key, so hasRetentionBonusCount stays true afterward.
     */
    public static void resetRetentionBonusCount(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(context.getString(R.string.pref_nb_got_retention_bonus), 0);
        editor.commit();
    }


    ////////////////////////////////
    //////// SHAPENUMBERS //////////
    ////////////////////////////////
    public static Boolean isShapeNumbers(Context context) {
        // Unlike most flags here, this one falls back to true, so the option is on until something
        // stores false under pref_shape_numbers.
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getBoolean(context.getString(R.string.pref_shape_numbers), true);
    }

    ////////////////////////////////////////
    ////// ESSENTIAL1LEVEL COUNT ///////
    ////////////////////////////////////////
    public static int getEssential1LevelCount(Context context) {
        // A missing key reads as 0.
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getInt(context.getString(R.string.pref_qi_essential1_nb_levels), 0);
    }
    /**
     * Reads, adds one and writes back, one per completed level.
     */
    public static void incrementEssential1LevelCount(Context context) {
        int count = getEssential1LevelCount(context);
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(context.getString(R.string.pref_qi_essential1_nb_levels), count + 1);
        editor.commit();
    }
    ////////////////////////////////
    ////// ESSENTIAL1MOVE COUNT ///////
    ////////////////////////////////
    public static int getEssential1MoveCount(Context context) {
        // A missing key reads as 0.
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getInt(context.getString(R.string.pref_qi_essential1_nb_moves), 0);
    }
    /**
     * Adds move to the running total rather than one, for example 12 plus 5 stores 17. Zero leaves
     * the total unchanged and a negative value lowers it. The int sum wraps on overflow.
     */
    public static void addEssential1Moves(Context context, int move) {
        int count = getEssential1MoveCount(context);
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(context.getString(R.string.pref_qi_essential1_nb_moves), count + move);
        editor.commit();
    }

    ////////////////////////////////////////
    ////// RELAX1LEVEL COUNT ///////
    ////////////////////////////////////////
    public static int getRelax1LevelCount(Context context) {
        // A missing key reads as 0.
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getInt(context.getString(R.string.pref_qi_relax1_nb_levels), 0);
    }
    /**
     * Reads, adds one and writes back on pref_qi_relax1_nb_levels.
     */
    public static void incrementRelax1LevelCount(Context context) {
        int count = getRelax1LevelCount(context);
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(context.getString(R.string.pref_qi_relax1_nb_levels), count + 1);
        editor.commit();
    }
    ////////////////////////////////
    ////// RELAX1MOVE COUNT ///////
    ////////////////////////////////
    public static int getRelax1MoveCount(Context context) {
        // A missing key reads as 0.
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getInt(context.getString(R.string.pref_qi_relax1_nb_moves), 0);
    }
    /**
     * Adds move to the stored total in the same way as addEssential1Moves, for example 3 plus 4
     * stores 7.
     */
    public static void addRelax1Moves(Context context, int move) {
        int count = getRelax1MoveCount(context);
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(context.getString(R.string.pref_qi_relax1_nb_moves), count + move);
        editor.commit();
    }

    ////////////////////////////////
    /////////// AD COUNT ///////////
    ////////////////////////////////
    public static float getAdCount(Context context) {
        // Stored as a float, so it can build up fractional amounts. The 0 fallback is widened to
        // 0.0f. The key must be read with getFloat, or SharedPreferences throws
        // ClassCastException.
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getFloat(context.getString(R.string.pref_nb_count_for_ads), 0);
    }
    /**
     * Adds count to the stored float, for example 0.5 plus 0.25 stores 0.75. Fractions with no
     * exact binary form, such as 0.1, pick up rounding error as calls add up.
     */
    public static void addAdCount(Context context, float count) {
        float nb = getAdCount(context);
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(context.getString(R.string.pref_nb_count_for_ads), nb + count);
        editor.commit();
    }
    public static void resetAdCount(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Writes 0.0f instead of removing the key.
        editor.putFloat(context.getString(R.string.pref_nb_count_for_ads), 0);
        editor.commit();
    }


    ////////////////////////////////
    ///////// NEURA TRIAL //////////
    ////////////////////////////////
    public static void setNeurastyleTrialStartDate(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // new Date(System.currentTimeMillis()).getTime() gives back the same epoch milliseconds,
        // the current time in ms since 1970 UTC.
        Date date = new Date(System.currentTimeMillis());
        long time = date.getTime();

        // Stored with putLong under its own start-date key, so it must be read with getLong. The
        // pref_neurastyle_trial flag is not touched here.
        editor.putLong(context.getString(R.string.pref_neurastyle_trial_start_date), time);
        editor.commit();
    }
    public static Boolean hasNeurastyleTrialEntry(Context context) {
        // Checks pref_neurastyle_trial, the same key isNeurastyleTrialStored checks, not the
        // start-date key written by setNeurastyleTrialStartDate.
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.contains(context.getString(R.string.pref_neurastyle_trial));
    }


    ////////////////////////////////
    /////////// NEW APP ///////////
    ////////////////////////////////
    public static String getNewAppFromNotif(Context context) {
        // Returns the comma-joined names, or the empty string when none have been appended.
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getString(context.getString(R.string.pref_newapp_from_notif), "");
    }
    public static void appendNewAppFromNotif(Context context, String name) {
        String current = getNewAppFromNotif(context);
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Adds a comma only when the list already has content, so the first name is stored alone,
        // for example "" then "N" stores "N", then "M" stores "N,M". Duplicate names are stored
        // again.
        String separator = (current.isEmpty() ? "" : ",");
        editor.putString(context.getString(R.string.pref_newapp_from_notif), current + separator + name);
        editor.commit();
    }


    ////////////////////////////////
    ////////// USER PSEUDO /////////
    ////////////////////////////////
    public static Boolean isUserPseudo(Context context) {
        // Falls back to false when nothing is stored.
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getBoolean(context.getString(R.string.pref_user_pseudo), false);
    }
    public static void setUserPseudo(Context context, Boolean b) {
        // Takes a boxed Boolean, unlike the other setters; a null b throws NullPointerException
        // when putBoolean unboxes it.
        SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(context.getString(R.string.pref_user_pseudo), b);
        editor.commit();
    }


    ////////////////////////////////
    ///// print_today_getpro ////////
    ////////////////////////////////
    public static Boolean isPrintTodayGetPro(Context context) {
        // Falls back to false, so a fresh file reports the get-pro prompt as not yet shown today;
        // isGetProTracking relies on this.
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getBoolean(context.getString(R.string.pref_print_today_getpro), false);
    }
    public static void setPrintTodayGetPro(Context context, boolean b) {
        // Uses the qualified resource name, which points to the same preference file as the static
        // import.
        SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(context.getString(R.string.pref_print_today_getpro), b);
        editor.commit();
    }


    ////////////////////////////////
    /////// print_today_evaluate ///////
    ////////////////////////////////
    public static Boolean isPrintTodayEvaluation(Context context) {
        // Falls back to false when nothing is stored.
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getBoolean(context.getString(R.string.pref_print_today_evaluation), false);
    }
    public static void setPrintTodayEvaluation(Context context, boolean b) {
        // Writes to the same file as isPrintTodayEvaluation, through the qualified resource name.
        SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(context.getString(R.string.pref_print_today_evaluation), b);
        editor.commit();
    }

    ////////////////////////////////
    /////////// SCORE //////////
    ////////////////////////////////
    public static Boolean isPrintScore(Context context) {
        // Falls back to false when nothing is stored.
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getBoolean(context.getString(R.string.pref_print_score), false);
    }
    public static void setPrintScore(Context context, boolean b) {
        // Uses the same preference file as isPrintScore, through the qualified resource name.
        SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(context.getString(R.string.pref_print_score), b);
        editor.commit();
    }


    ////////////////////////////////
    /////////// SOUND //////////
    ////////////////////////////////
    public static Boolean isSoundEffects(Context context) {
        // Falls back to true, so sound effects are on until something stores false.
        // toggleSoundEffects starts from this value.
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getBoolean(context.getString(R.string.pref_sound_effects), true);
    }


    ////////////////////////////////
    //////////// Music ///////////
    ////////////////////////////////
    public static Boolean isMusicEnabled(Context context) {
        // Falls back to true, so music is on until toggleMusic first stores false.
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        return settings.getBoolean(context.getString(R.string.pref_music), true);
    }


    /////////////////////////////////
    ///////// PERSO ADS ////////////
    ////////////////////////////////
    public static void setPersonalizedAdsAcceptDate(Context context, String v){
        // Stores v exactly as given, without parsing or checking its format.
        SharedPreferences settings = context.getSharedPreferences(context.getString(SHARED_PREF_FILENAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(context.getString(R.string.pref_personalized_ads_accept_date), v);
        editor.commit();
    }


    //////////////////////////////
    ////////// UTILS ////////////
    ////////////////////////////

    public static boolean isViewAboveOther(View v, View dstView) {
        // Returns true when v's bottom edge plus a 10 px margin reaches or passes the top edge of
        // dstView on screen. The result is false when either view is null or when either of the
        // values compared is 0.
        boolean isAbove = false;
        int[] location = new int[2];
        int[] locationDst = new int[2];

        if ((v != null) && (dstView != null)) {
            // getLocationOnScreen fills index 0 with x and index 1 with y of the view's top-left
            // corner in screen pixels; only the y values are used.
            v.getLocationOnScreen(location);
            dstView.getLocationOnScreen(locationDst);

            // For example, v at y 100 with measured height 50 gives 160, so a dstView at y 155
            // yields true and one at y 170 yields false. getMeasuredHeight is 0 before layout
            // measures the view.
            int height = (location[1] + v.getMeasuredHeight()) + 10; // + 10px margin
            // A dstView top of exactly 0, or a sum of 0, always yields false.
            if ((height >= locationDst[1]) && (height != 0) && (locationDst[1] != 0)) {
                isAbove = true;
            }
        }

        return isAbove;
    }

    public static boolean isNetworkConnected(Activity activity) {
        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no default network, and the null check
        // below handles that case before isConnected is called.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Connected means that an active network exists and reports that it is connected;
        // otherwise the result is false.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        return isConnected;
    }

    /**
     * Games count toward the get-pro prompt only while that prompt can still be proposed, that is
     * until it has been shown (print_today_getpro).
     */
    public static Boolean isGetProTracking(Context context) {
        // Negates isPrintTodayGetPro, so with nothing stored, its false fallback makes this return
        // true.
        return !isPrintTodayGetPro(context);
    }
}
