package com.dorbelio.hyundaimoldova;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

public final class FontsOverride {

	/**
	 * Puts the asset font in the named static Typeface field (DEFAULT, DEFAULT_BOLD, MONOSPACE,
	 * SANS_SERIF or SERIF), and where the platform keeps the font it replaces for texts that name
	 * no typeface: the fonts by style, the system font map by family name and the default font.
	 * Nothing is thrown: a font or field that can't be had is only logged.
	 */
	public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
		try {
			final Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
			Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
			staticField.setAccessible(true);
			Typeface old = (Typeface) staticField.get(null);
			staticField.set(null, regular);
			
			Typeface[] styles = (Typeface[]) staticValue("sDefaults");
			for (int i = 0; i < styles.length; i++) {
				if (styles[i] == old) {
					styles[i] = regular;
				}
			}
			@SuppressWarnings("unchecked")
			Map<String, Typeface> families = (Map<String, Typeface>) staticValue("sSystemFontMap");
			for (Map.Entry<String, Typeface> family : families.entrySet()) {
				if (family.getValue() == old) {
					family.setValue(regular);
				}
			}
			if (staticValue("sDefaultTypeface") == old) {
				Method setDefault = Typeface.class.getDeclaredMethod("setDefault", Typeface.class);
				setDefault.setAccessible(true);
				setDefault.invoke(null, regular);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static Object staticValue(String fieldName) throws Exception {
		Field field = Typeface.class.getDeclaredField(fieldName);
		field.setAccessible(true);
		return field.get(null);
	}
}
