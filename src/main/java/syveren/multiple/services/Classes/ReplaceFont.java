/*
 * Replaces one of Typeface's static defaults, picked by field name, with a font loaded from the
 * app's assets through reflection, so later reads of that default get the asset font; any
 * reflection failure is only printed.
 */
package syveren.multiple.services.Classes;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public class ReplaceFont {

    public static void ReplaceDefaultFont(Context context, String nameOfFontBeingReplaced, String nameOfFontInAsset) {
        Typeface customFont = Typeface.createFromAsset(context.getAssets(), nameOfFontInAsset);
        try {
            Field field = Typeface.class.getDeclaredField(nameOfFontBeingReplaced);
            field.setAccessible(true);
            field.set(null, customFont);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
