/*
 * Picks a per-level color palette from string-array resources and returns color strings by
 * ColorRole. The palette is stored in the static colorValues, so each new instance replaces it for
 * all instances. getColor reads palette slots 0 to 5, or fixed color and string resources.
 */
package com.zentavik.patterns.prefs;

import android.content.Context;

import com.zentavik.patterns.R;

public class ThemeColors {

    public static String[] colorValues;
    String style = "";
    Context context;
    int variantCount = 4;

    public enum ColorRole
    {
        RELIEE_TEMPORAIRE,
        ORDINAIRE,
        SELECTIONNE,
        GOAL_TEXT,
        ANIMATION,
        FINAL_ANIMATION,
        SHAPE_GAME_OVER,
        BACKGROUND_GAME_OVER,
        FOND_APPLI_START,
        FOND_APPLI_END
    }

    public ThemeColors(int levelNumber, String styleCode, Context c){
        int resId;
        this.style = styleCode;
        this.context = c;

        // Example: level 7 in style relax uses color_relax3 (7 % 4 = 3), and style normal uses
        // color_genius3. An unknown name gives ID 0, and getStringArray then throws.
        if (!this.style.equals("normal"))
            resId = context.getResources().getIdentifier("color_"+this.style+levelNumber%variantCount, "array",  context.getPackageName());
        else
            resId = context.getResources().getIdentifier("color_genius"+levelNumber%variantCount, "array",  context.getPackageName());

        colorValues = context.getResources().getStringArray(resId);
    }

    public String getColor(ColorRole role)
    {
        switch (role)
        {
            case RELIEE_TEMPORAIRE:
                // Color ints become hex that includes alpha, so opaque red gives #ffff0000.
                return "#"+Integer.toHexString(context.getResources().getColor(R.color.color_flash));
            case ORDINAIRE:
                return colorValues[0];
            case SELECTIONNE:
                return colorValues[1];
            case ANIMATION:
                if (style.equals("normal"))
                    return "#"+Integer.toHexString(context.getResources().getColor(R.color.colorAnimShapedHightlightTuto));
                else
                    return "#"+Integer.toHexString(context.getResources().getColor(R.color.colorAnimShapeHightlight));
            case FINAL_ANIMATION:
                return colorValues[2];
            case GOAL_TEXT:
                return colorValues[3];
            // In normal style both background colors come from fixed resources, so only palette
            // slots 0 to 3 are read; other styles read slots 4 and 5.
            case FOND_APPLI_START:
                if (style.equals("normal"))
                    return "#"+Integer.toHexString(context.getResources().getColor(R.color.fond_appli_tuto_start));
                else
                    return colorValues[4];
            case FOND_APPLI_END:
                if (style.equals("normal"))
                    return "#"+Integer.toHexString(context.getResources().getColor(R.color.fond_appli_tuto_end));
                else
                    return colorValues[5];
            case SHAPE_GAME_OVER:
                return context.getResources().getString(R.string.shape_game_over);
            case BACKGROUND_GAME_OVER:
                return context.getResources().getString(R.string.background_game_over);
        }
        return "#CCCCC";
    }
}
