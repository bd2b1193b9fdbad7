// Stand-in for an outside date-picker library under shortened names, written for this project.
package a.a.a.a;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

/** A dialog with year, month (1-12) and day wheels kept within a start..end range. */
public class a_2 {
    public interface h {
        void b(String year, String month, String day);
    }

    public interface g {
        void a(int index, String month);

        void b(int index, String year);

        void c(int index, String day);
    }

    private final Activity activity;
    private final TextView title, cancel, confirm;
    private final NumberPicker[] wheels = new NumberPicker[3];
    private int[] start = {1900, 1, 1}, end = {2100, 12, 31}, sel;
    private boolean outsideCancels = true, topLine = true, wrap = true, bottomLine = true;
    private int topPadding, topLineColor = Color.LTGRAY, bottomLineColor = Color.LTGRAY;
    private int wheelColor = Color.BLACK, labelColor = Color.BLACK;
    private h onConfirm;
    private g onWheel;
    private Dialog dialog;

    public a_2(Activity activity) {
        this.activity = activity;
        Calendar now = Calendar.getInstance();
        sel = new int[] {now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)};
        title = text("");
        title.setGravity(Gravity.CENTER);
        cancel = text("取消");
        cancel.setOnClickListener(v -> a());
        confirm = text("确定");
        confirm.setOnClickListener(v -> {
            if (onConfirm != null) onConfirm.b(j0(), i0(), f0());
            a();
        });
    }

    public void v(String s) { title.setText(s); }
    public void s(String s) { cancel.setText(s); }
    public TextView m() { return cancel; }
    public void f(boolean b) { outsideCancels = b; }
    public void F(boolean b) { topLine = b; }
    public void B(boolean b) { wrap = b; }
    public void q0(boolean b) { bottomLine = b; }
    public void y(int px) { topPadding = px; }
    public void t(int c) { topLineColor = c; }
    public void u(int c) { cancel.setTextColor(c); }
    public void w(int c) { confirm.setTextColor(c); }
    public void x(int c) { title.setTextColor(c); }
    public void D(int c) { wheelColor = c; }
    public void E(int c) { labelColor = c; }
    public void C(int c) { bottomLineColor = c; }
    public void v0(int y, int m, int d) { start = new int[] {y, m, d}; }
    public void u0(int y, int m, int d) { end = new int[] {y, m, d}; }
    public void w0(int y, int m, int d) { sel = new int[] {y, m, d}; }
    public void s0(h listener) { onConfirm = listener; }
    public void t0(g listener) { onWheel = listener; }
    public String j0() { return "" + value(0); }
    public String i0() { return pad(value(1)); }
    public String f0() { return pad(value(2)); }

    public void k() {
        if (dialog != null) {
            dialog.show();
            return;
        }
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(0, topPadding, 0, 0);
        LinearLayout bar = new LinearLayout(activity);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, -2, 1));
        bar.addView(confirm);
        root.addView(bar);
        if (topLine) root.addView(line(topLineColor), new LinearLayout.LayoutParams(-1, 1));
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER);
        String[] labels = {"年", "月", "日"};
        for (int i = 0; i < 3; i++) {
            final int w = i;
            wheels[i] = new NumberPicker(activity);
            wheels[i].setFormatter(n -> w == 0 ? "" + n : pad(n));
            if (Build.VERSION.SDK_INT >= 29) wheels[i].setTextColor(wheelColor);
            wheels[i].setOnValueChangedListener((p, old, now) -> changed(w));
            row.addView(wheels[i]);
            TextView label = text(labels[i]);
            label.setTextColor(labelColor);
            row.addView(label);
        }
        root.addView(row);
        if (bottomLine) root.addView(line(bottomLineColor), new LinearLayout.LayoutParams(-1, 1));
        int[] want = key(sel) < key(start) ? start : key(sel) > key(end) ? end : sel;
        for (int i = 0; i < 3; i++) bounds(i, want[i]);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(outsideCancels);
        dialog.show();
    }

    public void a() {
        if (dialog != null) dialog.dismiss();
    }

    private void changed(int w) {
        for (int i = w + 1; i < 3; i++) bounds(i, wheels[i].getValue());
        int index = wheels[w].getValue() - wheels[w].getMinValue();
        if (onWheel == null) return;
        if (w == 0) onWheel.b(index, j0());
        else if (w == 1) onWheel.a(index, i0());
        else onWheel.c(index, f0());
    }

    // Bounds of wheel i follow the range and the wheels before it; the value stays near want.
    private void bounds(int i, int want) {
        int y = wheels[0].getValue(), m = wheels[1].getValue();
        boolean fromStart = i == 0 || y == start[0] && (i == 1 || m == start[1]);
        boolean toEnd = i == 0 || y == end[0] && (i == 1 || m == end[1]);
        int lo = fromStart ? start[i] : 1;
        int hi = toEnd ? end[i] : i == 1 ? 12 : days(y, m);
        NumberPicker p = wheels[i];
        p.setMinValue(0);
        p.setMaxValue(hi);
        p.setMinValue(lo);
        p.setValue(Math.max(lo, Math.min(hi, want)));
        p.setWrapSelectorWheel(wrap);
    }

    private int value(int i) {
        return wheels[i] == null ? sel[i] : wheels[i].getValue();
    }

    private static int key(int[] d) {
        return d[0] * 10000 + d[1] * 100 + d[2];
    }

    private static int days(int y, int m) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static String pad(int n) {
        return n < 10 ? "0" + n : "" + n;
    }

    private View line(int color) {
        View v = new View(activity);
        v.setBackgroundColor(color);
        return v;
    }

    private TextView text(String s) {
        TextView t = new TextView(activity);
        int p = a.a.a.c.a_2.c(activity, 12);
        t.setPadding(p, p, p, p);
        t.setText(s);
        return t;
    }
}
