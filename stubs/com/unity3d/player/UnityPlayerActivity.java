// Stand-in for the Unity engine's activity (the engine is not rebuilt here): a plain Activity that
// records itself as UnityPlayer.currentActivity, as the engine does when it starts.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike Unity's activity, this one creates no player view and sets no content.
        UnityPlayer.currentActivity = this;
    }
}
