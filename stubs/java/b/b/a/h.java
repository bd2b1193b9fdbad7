package b.b.a;

import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;

/**
 * Stand-in for the immersive status bar library's entry class under its shortened name, written
 * for this project: it hands each call on to the real ImmersionBar.
 */
public class h {
    private final ImmersionBar bar;

    private h(ImmersionBar bar) {
        this.bar = bar;
    }

    public static h i0(Fragment fragment) {
        return new h(ImmersionBar.with(fragment));
    }

    public void B() {
        bar.init();
    }
}
