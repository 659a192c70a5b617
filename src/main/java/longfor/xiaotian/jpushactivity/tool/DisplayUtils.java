/*
 * Converts density-independent pixels to whole pixels.
 */
package longfor.xiaotian.jpushactivity.tool;

import android.content.Context;

public class DisplayUtils {
    public static int dip2px(Context context, int dip) {
        // Adding 0.5 before the cast rounds to nearest: 10 dp at density 2.75 is 27.5 + 0.5,
        // giving 28 px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
