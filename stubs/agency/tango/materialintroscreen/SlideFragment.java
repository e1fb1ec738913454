// Stand-in for the material-intro-screen library (not served): one slide of the intro. The default
// view shows the builder's image, title and description on the slide's background colour; a
// subclass may give its own view and its own rule for moving on.
package agency.tango.materialintroscreen;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class SlideFragment extends Fragment {
    static final String BACKGROUND_COLOR = "background_color";
    static final String BUTTONS_COLOR = "buttons_color";
    static final String TITLE = "title";
    static final String DESCRIPTION = "description";
    static final String IMAGE = "image";
    static final String NEEDED_PERMISSIONS = "needed_permissions";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (32 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        if (args.getInt(IMAGE) != 0) {
            ImageView image = new ImageView(getContext());
            image.setImageResource(args.getInt(IMAGE));
            layout.addView(image);
        }
        TextView title = new TextView(getContext());
        title.setText(args.getString(TITLE));
        title.setTextSize(24);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        layout.addView(title);
        TextView description = new TextView(getContext());
        description.setText(args.getString(DESCRIPTION));
        description.setTextSize(16);
        description.setTextColor(Color.WHITE);
        description.setGravity(Gravity.CENTER);
        layout.addView(description);
        return layout;
    }

    /** Colour resource of the slide's background. */
    public int backgroundColor() {
        return getArguments().getInt(BACKGROUND_COLOR);
    }

    /** Colour resource of the intro's buttons while the slide shows. */
    public int buttonsColor() {
        return getArguments().getInt(BUTTONS_COLOR);
    }

    public boolean canMoveFurther() {
        return true;
    }

    public String cantMoveFurtherErrorMessage() {
        // Gives an empty message in this stub, so the Toast in MaterialIntroActivity.moveFurther
        // shows no text; the library's default returns its own stock message.
        return "";
    }

    String[] neededPermissions() {
        return getArguments() == null ? null : getArguments().getStringArray(NEEDED_PERMISSIONS);
    }

    /** True while a permission this slide needs is not granted. */
    boolean hasNeededPermissionsToGrant() {
        String[] permissions = neededPermissions();
        if (permissions == null) return false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED)
                return true;
        }
        return false;
    }
}
