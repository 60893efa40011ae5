/*
 * Passes objects of any type to a Fragment without serializing them: they sit in a map on a
 * Binder, which is placed in the fragment's arguments Bundle and read back as the same instance.
 */
package ir.zendalio.ati_school_student.Class.customClasses;

import android.os.Binder;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

public class DialogParamsHolder extends Binder {
    public static final String KEY_CALLBACK = "callback";
    public static final String KEY_BINDER = "key_binder";

    private Map<String, Object> dataHolder = new HashMap<>();

    public DialogParamsHolder putObject(String key, Object value) {
        dataHolder.put(key, value);
        return this;
    }

    public Object getObject(String key) {
        return dataHolder.get(key);
    }

    public void setFragmentArguments(Fragment fragment) {
        Bundle args = new Bundle();
        args.putBinder(KEY_BINDER, this);
        fragment.setArguments(args);
    }

    public static DialogParamsHolder getDialogParams(Fragment fragment) {
        Bundle args = fragment.getArguments();
        if (args != null) {
            // Returns null when the fragment has no arguments; otherwise the stored Binder is cast
            // back.
            return (DialogParamsHolder) args.getBinder(KEY_BINDER);
        }
        return null;
    }
}
