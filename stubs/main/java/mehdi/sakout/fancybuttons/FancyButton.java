// Stand-in for FancyButton (com.github.medyo:fancybuttons, not served on Maven Central): a flat
// button whose text and background colours are set by the code.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FancyButton extends Button {

    public FancyButton(Context context) {
        super(context);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
