/*
 * Application class that only extends MultiDexApplication; onCreate just calls the parent.
 */
package ir.zendalio.ati_school_student.Class;

import androidx.multidex.MultiDexApplication;

public class MyApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
