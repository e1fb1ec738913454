// Stand-in for the material-intro-screen library (not served): the intro screen. Its slides sit
// in a ViewPager above a bar with a page indicator and a next button; the button asks for a
// slide's needed permissions, stays on a slide that can't move further (showing its message) and
// on the last slide calls onFinish and closes the intro.
package agency.tango.materialintroscreen;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class MaterialIntroActivity extends AppCompatActivity {
    private static final int PERMISSIONS_REQUEST = 15621;

    private final List<SlideFragment> slides = new ArrayList<>();
    private ViewPager pager;
    private Button nextButton;
    private Button backButton;
    private TextView pageIndicator;
    private LinearLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        backButton = new Button(this);
        backButton.setText("<");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        });
        pageIndicator = new TextView(this);
        pageIndicator.setGravity(Gravity.CENTER);
        pageIndicator.setTextColor(Color.WHITE);
        nextButton = new Button(this);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveFurther();
            }
        });
        bar.addView(backButton);
        bar.addView(pageIndicator, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(nextButton);
        root.addView(bar);
        setContentView(root);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showSlide(position);
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        showSlide(pager.getCurrentItem());
    }

    public void addSlide(SlideFragment slide) {
        slides.add(slide);
        pager.getAdapter().notifyDataSetChanged();
    }

    public void hideBackButton() {
        backButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Empty in this stub, so the flag changes nothing; in the library it turns on a fade-out as
     * the user leaves the last slide.
     */
    public void enableLastSlideAlphaExitTransition(boolean enable) {
    }

    /**
     * Returns the indicator view itself in this stub; the library returns a translation wrapper
     * object, not a View, on which enter and exit translations are set.
     */
    public View getPageIndicatorTranslationWrapper() {
        return pageIndicator;
    }

    public View getNextButtonTranslationWrapper() {
        return nextButton;
    }

    /** Called when the last slide is left with the finish button, before the intro closes. */
    public void onFinish() {
    }

    private void showSlide(int position) {
        if (slides.isEmpty()) return;
        SlideFragment slide = slides.get(position);
        root.setBackgroundColor(ContextCompat.getColor(this, slide.backgroundColor()));
        nextButton.setBackgroundColor(ContextCompat.getColor(this, slide.buttonsColor()));
        nextButton.setText(position == slides.size() - 1 ? "✓" : ">");
        pageIndicator.setText((position + 1) + " / " + slides.size());
    }

    private void moveFurther() {
        SlideFragment slide = slides.get(pager.getCurrentItem());
        if (slide.hasNeededPermissionsToGrant()) {
            ActivityCompat.requestPermissions(this, slide.neededPermissions(), PERMISSIONS_REQUEST);
            return;
        }
        if (!slide.canMoveFurther()) {
            Toast.makeText(this, slide.cantMoveFurtherErrorMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (pager.getCurrentItem() == slides.size() - 1) {
            onFinish();
            finish();
        } else {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
    }
}
