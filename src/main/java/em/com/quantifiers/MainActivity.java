package em.com.quantifiers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

/**
 * Launcher: a menu with one button per section above the banner. A section opens in the container
 * on the back stack with the menu out of sight; Back, or Home in a section's dialog, pops it and
 * brings the menu back.
 */
public class MainActivity extends FragmentActivity implements FragmentManager.OnBackStackChangedListener {

    /**
     * Shown only while the back stack is empty and hidden while any section is on it;
     * onBackStackChanged is the one place that sets it.
     */
    View menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        menu = findViewById(R.id.menu);
        // Registered before the direct call below, so both a restored section and later Back
        // presses update the menu the same way.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // A section restored after the activity is recreated keeps the menu hidden.
        onBackStackChanged();
    }

    /** Each menu button's android:onClick; a new fragment loads and shuffles its questions anew. */
    public void openSection(View v) {
        Fragment section;
        switch (v.getId()) {
            case R.id.btnCount:
                section = new PracticeZeroFragment();
                break;
            case R.id.btnSomeAny:
                section = new PracticeOneFragment();
                break;
            case R.id.btnMuchMany:
                section = new PracticeTwoFragment();
                break;
            case R.id.btnFewLittle:
                section = new PracticeThreeFragment();
                break;
            case R.id.btnOther:
                section = new PracticeOtherFragment();
                break;
            case R.id.btnQuiz1:
                section = new Quiz0Fragment();
                break;
            // Any other id, btnQuiz2 among them, opens Quiz1Fragment.
            default:
                section = new Quiz1Fragment();
        }
        // The back-stack entry is what lets Back pop the section and fire onBackStackChanged to
        // show the menu.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, section)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBackStackChanged() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            menu.setVisibility(View.VISIBLE);
        } else {
            menu.setVisibility(View.GONE);
        }
    }
}
