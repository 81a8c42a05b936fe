/*
 * Adds nothing to GLESSurfaceView; the constructor only passes the context up.
 */
package view;

import android.content.Context;

import com.dorrovo.v3x.GLESSurfaceView;

public class GameSurfaceView extends GLESSurfaceView {

    public GameSurfaceView(Context context) {
        super(context);
    }
}
