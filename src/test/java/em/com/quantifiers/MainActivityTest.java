/*
 * Drives MainActivity under Robolectric the way a user would: each test builds a fresh, resumed
 * activity, taps menu buttons by id and asserts on the views of the section that opens. Expected
 * answers are never hard-coded; they come from the raw JSON bank behind the section, looked up by
 * the question text on screen and resolved through its CorrectAnswer index. Practice screens are
 * answered by dispatching drop events onto text5, and quizzes by clicking radio buttons a0 and a1.
 * Every action is followed by idling the main looper, so fragment commits and dialog callbacks
 * finish before anything is asserted.
 */
package em.com.quantifiers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.DragEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Runs the app as a user does: MainActivity, its menu, and each section opened from it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Each row holds a menu button id at index 0 and, at index 1, the raw bank that the tests read
     * to learn the right answers for that section.
     */
    private static final int[][] PRACTICE = {
            {R.id.btnCount, R.raw.count}, {R.id.btnSomeAny, R.raw.some_any},
            {R.id.btnMuchMany, R.raw.much_many}, {R.id.btnFewLittle, R.raw.few_little},
            {R.id.btnOther, R.raw.other}};
    /**
     * The btnQuiz2 row reads the same raw bank as the btnOther row of PRACTICE.
     */
    private static final int[][] QUIZ = {{R.id.btnQuiz1, R.raw.quiz1}, {R.id.btnQuiz2, R.raw.other}};
    /**
     * Background colours a practice screen must show again after a retake, compared with the
     * ColorDrawable colour of text5 and of each option.
     */
    private static final int SALMON = 0xFFFFA07A;
    private static final int BISQUE = 0xFFFFE4C4;
    /**
     * Text colour that both quiz options go back to once a retake clears the review colouring.
     */
    private static final int QUIZ_TEXT = Color.rgb(99, 0, 0);

    /**
     * The controller is kept so a test can recreate the activity; after a recreate, activity must
     * be fetched again, because view() searches whichever instance it holds.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so the menu and banner
        // exist before any test runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void startShowsMenuWithBannerAndKeepsItHiddenWhileASectionShowsAfterRecreate() {
        String[] words = {"Countable or uncountable", "Some or any", "Much or many", "Few or little",
                "Other quantifiers", "Quiz 1", "Quiz 2"};
        int[] buttons = {R.id.btnCount, R.id.btnSomeAny, R.id.btnMuchMany, R.id.btnFewLittle,
                R.id.btnOther, R.id.btnQuiz1, R.id.btnQuiz2};
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(words[i], text(buttons[i]));
        }
        assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());
        assertNotNull(view(R.id.adView));

        click(R.id.btnCount);
        assertEquals(View.GONE, view(R.id.menu).getVisibility());
        // Recreating restores the back stack, and onCreate calls onBackStackChanged itself, so the
        // menu must stay GONE even though no click happened on the new instance.
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals(View.GONE, view(R.id.menu).getVisibility());
        assertNotNull(view(R.id.tVquest));
        // Back pops the only entry, the count drops to 0, the menu returns and the section's
        // tVquest leaves the hierarchy, so view() gives null.
        activity.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());
        assertNull(view(R.id.tVquest));
        // Robolectric counts toasts per test, so 0 means no toast appeared during this whole walk.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void countableOrUncountable() throws Exception {
        dropWrongThenRightAnswer(PRACTICE[0]);
        assertEquals("Is the following noun countable or uncountable?", text(R.id.textView1));
    }

    @Test
    public void someOrAny() throws Exception {
        dropWrongThenRightAnswer(PRACTICE[1]);
    }

    @Test
    public void muchOrMany() throws Exception {
        dropWrongThenRightAnswer(PRACTICE[2]);
    }

    @Test
    public void fewOrLittleWithFourOptions() throws Exception {
        dropWrongThenRightAnswer(PRACTICE[3]);
        // options() skips ids that are absent from the layout, so a count of 4 shows this screen
        // has all of text1 to text4.
        assertEquals(4, options().size());
    }

    @Test
    public void otherQuantifiers() throws Exception {
        dropWrongThenRightAnswer(PRACTICE[4]);
    }

    @Test
    public void quizOneScoresTheAnswersChosen() throws Exception {
        answerAllButEveryThirdAndScore(QUIZ[0]);
    }

    @Test
    public void quizTwoScoresTheAnswersChosen() throws Exception {
        answerAllButEveryThirdAndScore(QUIZ[1]);
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void largeScreensOpenEverySectionInLandscape() {
        // Back after each section brings the menu back, so the next button can be found and
        // clicked.
        for (int[][] group : new int[][][] {PRACTICE, QUIZ}) {
            for (int[] section : group) {
                click(section[0]);
                assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
                // textView1 must hold text on every section in this configuration.
                assertFalse(text(R.id.textView1).isEmpty());
                activity.onBackPressed();
                idle();
            }
        }
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void practiceWalksTenItemsThenFinishRetakesAtItemOneOrGoesHome() throws Exception {
        for (int[] section : PRACTICE) {
            click(section[0]);
            Fragment first = current();
            String firstQuestion = text(R.id.tVquest);
            Set<String> seen = new HashSet<>();
            // The set only grows on new text, so a size of 10 means ten distinct questions; Finish
            // stays GONE until the tenth item, where no Next is clicked.
            for (int i = 0; i < 10; i++) {
                seen.add(text(R.id.tVquest));
                if (i < 9) {
                    assertEquals(View.GONE, view(R.id.btnFinish).getVisibility());
                    click(R.id.btnNext);
                }
            }
            assertEquals(10, seen.size());
            assertEquals(View.GONE, view(R.id.btnNext).getVisibility());
            assertEquals(View.VISIBLE, view(R.id.btnFinish).getVisibility());

            drop(optionWith(correctAnswer(section[1])));
            click(R.id.btnFinish);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Fine!", shadowOf(dialog).getTitle().toString());
            // The positive button retakes in the same fragment: the first question comes back,
            // text5 shows its prompt again, and every option is visible with its starting colour.
            press(dialog, AlertDialog.BUTTON_POSITIVE);
            assertEquals(firstQuestion, text(R.id.tVquest));
            assertEquals("What's the answer?", text(R.id.text5));
            assertEquals(BISQUE, background(view(R.id.text5)));
            for (TextView option : options()) {
                assertEquals(View.VISIBLE, option.getVisibility());
                assertEquals(SALMON, background(option));
            }
            assertEquals(View.VISIBLE, view(R.id.btnNext).getVisibility());
            assertEquals(View.GONE, view(R.id.btnFinish).getVisibility());

            // Nine Next clicks reach item ten again, where Finish is shown.
            for (int i = 0; i < 9; i++) {
                click(R.id.btnNext);
            }
            click(R.id.btnFinish);
            press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
            assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());
            click(section[0]);
            // Home followed by reopening gives a new fragment instance rather than the one that
            // was popped.
            assertNotSame(first, current());
            activity.onBackPressed();
            idle();
        }
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void quizKeepsChoicesAcrossPrevNextReviewsColoursRetakesClearAndGoesHome() throws Exception {
        for (int[] section : QUIZ) {
            click(section[0]);
            assertEquals(View.GONE, view(R.id.Prev).getVisibility());
            int wrongOnFirst = wrongId(section[1]);
            // A choice made on item one must survive Next and then Prev.
            click(wrongOnFirst);
            click(R.id.Next);
            assertEquals(View.VISIBLE, view(R.id.Prev).getVisibility());
            click(R.id.Prev);
            assertEquals(wrongOnFirst, checkedId());
            // Every item gets its wrong option, so the expected score is 0; the score text has two
            // spaces on each side of the slash.
            for (int i = 0; i < 10; i++) {
                click(wrongId(section[1]));
                if (i < 9) {
                    click(R.id.Next);
                }
            }
            click(R.id.Finish);
            assertEquals("0  /  10", scoreShown());

            // The negative button starts a review from item one: the stored wrong choice stays
            // checked and red, and the other of the two options is shown in green.
            press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
            for (int i = 0; i < 10; i++) {
                int wrong = wrongId(section[1]);
                assertEquals(wrong, checkedId());
                assertEquals(Color.RED, ((TextView) view(wrong)).getCurrentTextColor());
                assertEquals(Color.rgb(0, 192, 0),
                        ((TextView) view(wrong == R.id.a0 ? R.id.a1 : R.id.a0)).getCurrentTextColor());
                if (i < 9) {
                    click(R.id.Next);
                }
            }

            // The positive button clears every choice (checked id -1) and the colours, and hides
            // Prev again.
            click(R.id.Finish);
            press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
            assertEquals(View.GONE, view(R.id.Prev).getVisibility());
            for (int i = 0; i < 10; i++) {
                assertEquals(-1, checkedId());
                assertEquals(QUIZ_TEXT, ((TextView) view(R.id.a0)).getCurrentTextColor());
                assertEquals(QUIZ_TEXT, ((TextView) view(R.id.a1)).getCurrentTextColor());
                if (i < 9) {
                    click(R.id.Next);
                }
            }
            click(R.id.Finish);
            // The neutral button goes back to the menu.
            press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
            assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());
        }
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** Opens a practice screen and drops a wrong answer, then the bank's right one, on text5. */
    private void dropWrongThenRightAnswer(int[] section) throws Exception {
        click(section[0]);
        assertEquals(0, ShadowToast.shownToastCount());
        String correct = correctAnswer(section[1]);
        TextView right = optionWith(correct);
        // wrong ends up as the last option that is not the right one; with at least two options on
        // screen there is always one.
        TextView wrong = null;
        for (TextView option : options()) {
            if (option != right) {
                wrong = option;
            }
        }
        drop(wrong);
        assertEquals("Sorry, try again!", text(R.id.text5));
        assertEquals(Color.RED, background(view(R.id.text5)));
        drop(right);
        assertEquals("Yes, " + correct + " is the correct answer.", text(R.id.text5));
        assertEquals(Color.GREEN, background(view(R.id.text5)));
        for (TextView option : options()) {
            assertEquals(option == right ? View.VISIBLE : View.INVISIBLE, option.getVisibility());
        }
    }

    /** Answers every item right but every third, left unanswered, which scores nothing. */
    private void answerAllButEveryThirdAndScore(int[] section) throws Exception {
        click(section[0]);
        assertEquals(0, ShadowToast.shownToastCount());
        int expected = 0;
        for (int i = 0; i < 10; i++) {
            // Items 0, 1, 3, 4, 6, 7 and 9 get the right option while 2, 5 and 8 stay unanswered,
            // so expected becomes 7 and the dialog must read "7  /  10".
            if (i % 3 != 2) {
                click(wrongId(section[1]) == R.id.a0 ? R.id.a1 : R.id.a0);
                expected++;
            }
            if (i < 9) {
                click(R.id.Next);
            }
        }
        // On the last item Next is hidden and Finish takes its place.
        assertEquals(View.GONE, view(R.id.Next).getVisibility());
        click(R.id.Finish);
        assertEquals(expected + "  /  10", scoreShown());
    }

    private int wrongId(int raw) throws Exception {
        // Each quiz item has two options, with a0 at index 0, so a CorrectAnswer of 0 makes a1 the
        // wrong one; any other index makes a0 the wrong one.
        return bankQuestion(raw, text(R.id.question)).getInt("CorrectAnswer") == 0 ? R.id.a1 : R.id.a0;
    }

    private int checkedId() {
        return ((RadioGroup) view(R.id.answers)).getCheckedRadioButtonId();
    }

    private static String scoreShown() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private JSONObject bankQuestion(int raw, String question) throws Exception {
        InputStream in = activity.getResources().openRawResource(raw);
        // The \A delimiter matches only at the start of input, so next() returns the whole
        // resource as one string.
        JSONArray bank = new JSONObject(new Scanner(in).useDelimiter("\\A").next())
                .getJSONArray("Questions");
        // Linear search by exact question text; a question shown on screen that the bank lacks
        // fails the test with an AssertionError.
        for (int i = 0; i < bank.length(); i++) {
            if (bank.getJSONObject(i).getString("Question").equals(question)) {
                return bank.getJSONObject(i);
            }
        }
        throw new AssertionError("not in the bank: " + question);
    }

    private String correctAnswer(int raw) throws Exception {
        JSONObject question = bankQuestion(raw, text(R.id.tVquest));
        // CorrectAnswer is an index into this question's Answers array.
        return question.getJSONArray("Answers").getJSONObject(question.getInt("CorrectAnswer"))
                .getString("Answer");
    }

    private List<TextView> options() {
        List<TextView> options = new ArrayList<>();
        // Ids missing from the current layout come back null from findViewById and are left out,
        // so the list keeps text1 to text4 order with gaps removed.
        for (int id : new int[] {R.id.text1, R.id.text2, R.id.text3, R.id.text4}) {
            if (view(id) != null) {
                options.add((TextView) view(id));
            }
        }
        return options;
    }

    /**
     * Returns the first option whose text equals the answer exactly.
     */
    private TextView optionWith(String answer) {
        for (TextView option : options()) {
            if (option.getText().toString().equals(answer)) {
                return option;
            }
        }
        throw new AssertionError("no option shows " + answer);
    }

    private void drop(TextView option) {
        // The dragged option travels as the event's local state, and the drop goes straight to
        // text5, the drop target.
        DragEvent event = DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                .setLocalState(option).build();
        view(R.id.text5).dispatchDragEvent(event);
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void click(int id) {
        view(id).performClick();
        // Idling runs the work a click posts, such as a fragment commit, before the caller
        // asserts.
        idle();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    private static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static int background(View view) {
        // Assumes a ColorDrawable background; any other drawable throws ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }
}
