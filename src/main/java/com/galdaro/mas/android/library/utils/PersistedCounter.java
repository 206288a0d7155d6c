/*
 * Keeps an int counter in a private SharedPreferences file, loading it once at construction and
 * saving it synchronously with commit on each increment.
 */
package com.galdaro.mas.android.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *
 * @hide Clase helper para persistir un contador de eventos compartido por todas las instancias de la clase
 *
 */
public class PersistedCounter {

	private int value;
	private Context context;
	private String storeKey;
	private String valueKey;
	private int resetAt;

	public int getValue() {
		return value;
	}

	public PersistedCounter(Context context, String storeKey, String valueKey, int resetAt) {
		this.context = context;
		this.resetAt = resetAt;
		this.storeKey = storeKey;
		this.valueKey = valueKey;
		this.loadValue();
	}

	private SharedPreferences getPreferences(){
		return this.context.getSharedPreferences(this.storeKey, Context.MODE_PRIVATE);
	}

	private void loadValue(){
		this.value = this.getPreferences().getInt(this.valueKey, 0);
	}

	public void increment(){
		this.value = this.value + 1;
		// Wraps to zero on reaching resetAt: with resetAt 3 the stored values run 1, 2, 0. A
		// resetAt of zero or less is never reached.
		if (this.value==resetAt) this.value = 0;
		this.getPreferences().edit().putInt(this.valueKey, this.value).commit();
	}
}
