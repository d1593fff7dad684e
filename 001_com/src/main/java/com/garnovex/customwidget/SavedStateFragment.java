/*
 * Support-library Fragment whose onSaveInstanceState only calls the superclass, adding no state.
 */
package com.garnovex.customwidget;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class SavedStateFragment extends Fragment
{
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    }
}
