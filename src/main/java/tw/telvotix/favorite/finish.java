package tw.telvotix.favorite;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started by the "quit" action: sets the flag that makes every screen close as it resumes.
 */
public class finish extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before finish(), so each screen below closes in its own onResume.
        MainMenu.quitRequested = true;
        finish();
    }
}
