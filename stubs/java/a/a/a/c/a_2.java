// Stand-in for an outside date-picker library under shortened names, written for this project.
package a.a.a.c;

import android.content.Context;

public class a_2 {
    public static int c(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
