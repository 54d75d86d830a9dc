package MyClasses;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The player's visualizer view (MainActivity keeps a field of it; the visualizer is off).
 */
public class VisualizerView extends View {

    public VisualizerView(Context context) {
        super(context);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
