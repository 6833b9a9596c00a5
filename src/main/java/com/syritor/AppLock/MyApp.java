/*
 * Holds app-wide colours that screens read through getApplication() and maps numbered options to
 * seconds.
 */
package com.syritor.AppLock;

import android.app.Application;
import android.graphics.Color;

public class MyApp extends Application {

    public int backgroundColor = Color.BLACK;
    public int accentColor = Color.TRANSPARENT;

    /**
     * Options 1 to 8 give 30 seconds up to one hour, for example 4 gives 300; any other value
     * gives 0.
     */
    public int secondsForOption(int i) {
        switch (i) {
            case 1: return 30;
            case 2: return 60;
            case 3: return 2*60;
            case 4: return 5*60;
            case 5: return 10*60;
            case 6: return 20*60;
            case 7: return 30*60;
            case 8: return 60*60;
            default: return 0;
        }
    }
}
