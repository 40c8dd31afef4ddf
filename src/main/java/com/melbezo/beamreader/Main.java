/*
 * Activity that only runs the base creation and sets no content.
 */
package com.melbezo.beamreader;

import android.app.Activity;
import android.os.Bundle;

public class Main extends Activity
{
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
    }
}
