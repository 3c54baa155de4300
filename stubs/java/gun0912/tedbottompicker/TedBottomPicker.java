// Stand-in for gun0912.tedbottompicker.TedBottomPicker (not served by any registry): instead of a
// bottom sheet of thumbnails it opens the system image picker and hands back the chosen Uri.
package gun0912.tedbottompicker;

import androidx.fragment.app.FragmentActivity;

public class TedBottomPicker {

    private TedBottomPicker() {
    }

    public static Builder with(FragmentActivity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final FragmentActivity activity;
        private int peekHeight;

        Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        /** Kept for the call shape; the system picker has no peek height. */
        public Builder setPeekHeight(int peekHeight) {
            this.peekHeight = peekHeight;
            return this;
        }

        public void show(TedBottomSheetDialogFragment.OnImageSelectedListener listener) {
            TedBottomSheetDialogFragment fragment = new TedBottomSheetDialogFragment();
            fragment.setOnImageSelectedListener(listener);
            activity.getSupportFragmentManager().beginTransaction()
                    .add(fragment, TedBottomSheetDialogFragment.TAG)
                    .commitAllowingStateLoss();
        }
    }
}
