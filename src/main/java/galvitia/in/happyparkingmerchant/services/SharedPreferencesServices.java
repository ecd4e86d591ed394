/*
 * Stores single boolean and string values, each in its own private preferences file named after
 * the key, with the key reused as the entry name inside it. The overloads pick the type: one
 * argument reads a boolean that defaults to false, two String arguments read or write a string,
 * and a Boolean second argument writes a boolean.
 */
package galvitia.in.happyparkingmerchant.services;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesServices {
    private Context context;
    private SharedPreferences sharedPreferences;

    public SharedPreferencesServices(Context mContext) {
        context = mContext;
    }

    public Boolean getSharedPreferences(String boolpreference) {
        sharedPreferences = context.getSharedPreferences(boolpreference, Context.MODE_PRIVATE);
        // A key written as a string and then read here makes getBoolean throw ClassCastException,
        // because both types share one file and one entry name.
        return sharedPreferences.getBoolean(boolpreference, false);
    }

    public void setSharedPreferences(String boolpreference, Boolean bool) {

        sharedPreferences = context.getSharedPreferences(boolpreference, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(boolpreference, bool);
        // commit writes to disk synchronously on the calling thread, and its success result is
        // ignored.
        editor.commit();
    }

    public String getSharedPreferences(String stingpreferences, String value) {
        sharedPreferences = context.getSharedPreferences(stingpreferences, Context.MODE_PRIVATE);
        return sharedPreferences.getString(stingpreferences, value);
    }

    public void setSharedPreferences(String stingpreferences, String value) {

        sharedPreferences = context.getSharedPreferences(stingpreferences, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(stingpreferences, value);
        editor.commit();
    }
}
