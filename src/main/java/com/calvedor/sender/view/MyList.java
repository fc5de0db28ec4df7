// Placeholder (issue 4) so the pick-up tab's build compiles; issue 3 writes the real class.
package com.calvedor.sender.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyList extends ListView {
    public MyList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
