// Stand-in for gun0912.tedbottompicker.TedBottomSheetDialogFragment (not served by any registry): a
// view-less Fragment that starts an ACTION_GET_CONTENT image pick and reports the picked Uri.
package gun0912.tedbottompicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Starts the picker in onCreate only when there is no saved state, so a restored fragment does not
 * start it again; on its own request code, it passes a non-null picked Uri to any listener, then
 * removes itself even when the pick is cancelled.
 */
public class TedBottomSheetDialogFragment extends Fragment {

    public interface OnImageSelectedListener {
        void onImageSelected(Uri uri);
    }

    static final String TAG = "TedBottomPicker";
    private static final int REQUEST_PICK_IMAGE = 0x7ED;

    private OnImageSelectedListener onImageSelectedListener;

    void setOnImageSelectedListener(OnImageSelectedListener listener) {
        onImageSelectedListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(pick, REQUEST_PICK_IMAGE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_IMAGE) {
            return;
        }
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        if (uri != null && onImageSelectedListener != null) {
            onImageSelectedListener.onImageSelected(uri);
        }
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
