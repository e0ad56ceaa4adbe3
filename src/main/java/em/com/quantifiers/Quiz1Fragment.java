/*
 * Runs a two-option quiz. When the view is created, it reads a JSON question set from a raw
 * resource, shuffles it into the static questList, then binds the views and shows the first
 * question. Next and Prev store the checked option in selected and then move quesIndex, which is
 * clamped to 0..9. Finish stores the answer, scores selected against correctAns and offers review,
 * retake or leaving. correctAns is filled only as each question is shown, so only visited
 * questions can score. Banner and interstitial ads load after the views are set up, and the banner
 * follows the fragment's pause, resume and destroy.
 */
package em.com.quantifiers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class Quiz1Fragment extends Fragment {
    RadioButton answer1, answer2;
    TextView question, Finish, Next, Prev, textView1;
    RadioGroup answers = null;
    BufferedReader bReader = null;
    /**
     * correctAns holds each question's right option (0 or 1) once that question has been
     * displayed, and -1 before that; quesIndex is the position in questList now on screen.
     */
    int correctAns[] = null, quesIndex = 0;
    /**
     * When true, showQuestion colours the right and wrong picks; the Review button sets it, and
     * Retake and Home clear it.
     */
    boolean review = false;
    /**
     * The option picked for each question: 0 for answer1, 1 for answer2, or -1 if none; only
     * setAnswer writes it.
     */
    int selected[] = null;
    int selectedAnswer = -1;
    /**
     * Static, so every instance of this fragment shares it, and each load replaces it.
     */
    static JSONArray questList = null;
    private InterstitialAd mInterstitialAd;
    AdRequest adRequestB;
    AdView mAdView;
    AdRequest adRequest;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Must run before intViews, which sizes selected and correctAns from questList; if
            // questList is still null, intViews catches the failure and shows a toast.
            loadQuestions();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Displays the questions - setting to the first one
        intViews();
        //Initialize the Mobile Ads SDK.
        MobileAds.initialize(getActivity().getBaseContext(), "ca-app-pub-0000000000000000~0000000000");

        //Banner Ads
        mAdView = getActivity().findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //Interstitial Ads
        mInterstitialAd = new InterstitialAd(getActivity().getBaseContext());
        // The interstitial is only shown later, from the Home button, and only if it has finished
        // loading by then.
        mInterstitialAd.setAdUnitId(getString(R.string.pro_inter1));

        AdRequest adRequestB = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequestB);
    }

    @Nullable
    @Override
    //Loading the Layout for the Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        //Choosing orientation and layout by the screen size
        if (getResources().getConfiguration().smallestScreenWidthDp >= 480) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            view = inflater.inflate(R.layout.quiz_land, container, false);
        }
        else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            view = inflater.inflate(R.layout.quiz_port, container, false);
        }
        return view;
    }

    //Listener Methods
    private View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        //Displays the next question after saving the current answer
        public void onClick(View v) {
            // Saving first stores the pick under the question being left, before quesIndex
            // changes.
            setAnswer();
            quesIndex++;
            // Clamped to index 9, so the quiz assumes ten questions whatever questList's length;
            // Next is also hidden on index 9.
            if (quesIndex >= 10)
                quesIndex = 9;
            showQuestion(quesIndex, review);
        }
    };

    private View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        //Calculates Total Score and shows the alert message
        public void onClick(View v) {
            int score = 0;
            setAnswer();
            for (int i = 0; i < correctAns.length; i++) {
                // Questions never shown keep -1 in correctAns and are skipped.
                if (correctAns[i] != -1) {
                    // Example: selected {0,1,-1} and correctAns {0,0,1} give a score of 1; an
                    // unanswered -1 never equals 0 or 1.
                    if (correctAns[i] == selected[i])
                        score++;
                }
            }
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            // Setting Dialog Title
            alertDialog.setTitle("Your Score is:");
            // Setting Dialog Message
            alertDialog.setMessage(score + "  /  " + 10);
            // Setting Dialog Button
            alertDialog.setNegativeButton("Review", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // selected and correctAns keep their values, so the review colours reflect the
                    // finished attempt, starting from the first question.
                    review = true;
                    quesIndex = 0;
                    showQuestion(quesIndex, review);
                }
            });
            alertDialog.setPositiveButton("Retake", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // intViews recreates selected and correctAns filled with -1 and rebinds the
                    // listeners; the shuffled order stays, because loadQuestions is not called
                    // again.
                    intViews();
                    review = false;
                    quesIndex = 0;
                    showQuestion(quesIndex, review);
                }
            });
            alertDialog.setNeutralButton("Home", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    review = false;
                    dialog.dismiss();
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                    // getActivity can be null once the fragment is detached, hence the check
                    // before going back.
                    if (getActivity() != null) getActivity().onBackPressed();
                }
            });
            alertDialog.show();
        }
    };

    private View.OnClickListener prevListener = new View.OnClickListener() {
        @Override
        //Displays the previous question after saving the current answer
        public void onClick(View v) {
            setAnswer();
            quesIndex--;
            if (quesIndex < 0)
                quesIndex = 0;

            showQuestion(quesIndex, review);
        }
    };

    //Initializing the Views
    private void intViews() {
        try {
            // Every lookup goes through getView(), so this needs onViewCreated to have run; any
            // failure lands in the catch below as a toast.
            textView1 = getView().findViewById(R.id.textView1);
            textView1.setText("Complete with the right option.");

            question = getView().findViewById(R.id.question);

            answer1 = getView().findViewById(R.id.a0);
            answer2 = getView().findViewById(R.id.a1);

            answers = getView().findViewById(R.id.answers);

            Finish = getView().findViewById(R.id.Finish);
            Finish.setOnClickListener(finishListener);

            Prev = getView().findViewById(R.id.Prev);
            Prev.setOnClickListener(prevListener);

            Next = getView().findViewById(R.id.Next);
            Next.setOnClickListener(nextListener);

            selected = new int[getQuesList().length()];
            Arrays.fill(selected, -1);

            correctAns = new int[getQuesList().length()];
            Arrays.fill(correctAns, -1);

            // showQuestion reads the question at the field quesIndex rather than its first
            // argument.
            showQuestion(0, review);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Sorry, an exception has occurred", Toast.LENGTH_SHORT).show();
        }
    }

    //Loads the Questions from the Raw Folder
    private void loadQuestions() throws Exception {
        try {
            // The resource is read line by line and joined without line breaks, which the JSON
            // parser accepts between tokens.
            InputStream questions = getActivity().getBaseContext().getResources().openRawResource(R.raw.other);
            bReader = new BufferedReader(new InputStreamReader(questions));
            StringBuilder quesString = new StringBuilder();
            String aJsonLine;
            while ((aJsonLine = bReader.readLine()) != null)
                quesString.append(aJsonLine);

            // Expects a top-level object with a "Questions" array whose elements carry Question,
            // CorrectAnswer and an Answers array of objects with Answer.
            questList = new JSONObject(quesString.toString()).getJSONArray("Questions");

            //Shuffles the questions
            Random rnd = new Random();
            // Fisher–Yates shuffle: each i from last to first swaps with a random j in 0..i. With
            // three items, i=2 draws j from 0..2, i=1 from 0..1, and i=0 swaps with itself.
            rnd.setSeed(System.currentTimeMillis());
            for (int i = questList.length() - 1; i >= 0; i--) {
                int j = rnd.nextInt(i + 1);

                Object temp = questList.get(j);
                questList.put(j, questList.get(i));
                questList.put(i, temp);
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Sorry, an exception has occurred", Toast.LENGTH_SHORT).show();
        } finally {
            try {
                // If bReader was never assigned, close fails here and the catch shows a toast.
                bReader.close();
            } catch (Exception ex) {
                Toast.makeText(getActivity(), "Sorry, an exception has occurred", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //Loads and Displays the Question from the JsonArray
    private void showQuestion(int i, boolean review) {
        try {
            String ques;
            JSONArray ansList;
            JSONObject aQues = getQuesList().getJSONObject(quesIndex);
            ques = aQues.getString("Question");
            String ans = "";

            // CorrectAnswer is parsed only the first time a question is shown; "1" becomes 1,
            // meaning the second option, and a non-numeric value falls to the catch.
            if (correctAns[quesIndex] == -1) {
                ans = aQues.getString("CorrectAnswer");
                correctAns[quesIndex] = Integer.parseInt(ans);
            }

            question.setText(ques.toCharArray(), 0, ques.length());

            // Clears the previous question's check and resets both options to dark red before any
            // saved pick or review colouring is applied.
            answers.check(-1);
            answer1.setTextColor(Color.rgb(99, 0, 0));
            answer2.setTextColor(Color.rgb(99, 0, 0));

            ansList = aQues.getJSONArray("Answers");
            // Only the first two entries of Answers are read; the second read fails into the catch
            // if fewer than two exist.
            ans = ansList.getJSONObject(0).getString("Answer");
            answer1.setText(ans.toCharArray(), 0, ans.length());

            ans = ansList.getJSONObject(1).getString("Answer");
            answer2.setText(ans.toCharArray(), 0, ans.length());

            // Restores the stored pick, so moving back and forth shows earlier answers.
            if (selected[quesIndex] == 0)
                answers.check(R.id.a0);

            if (selected[quesIndex] == 1)
                answers.check(R.id.a1);

            // Resulting states: at 0, Prev is hidden; from 1 to 8, Prev and Next show and Finish
            // is hidden; at 9, Next is hidden and Finish shows.
            if (quesIndex == 9) {
                Next.setVisibility(View.GONE);
                Next.setEnabled(false);
            }
            if (quesIndex < 9) {
                Next.setVisibility(View.VISIBLE);
                Next.setEnabled(true);
            }

            if (quesIndex == 0)
                Prev.setVisibility(View.GONE);
            if (quesIndex > 0)
                Prev.setVisibility(View.VISIBLE);
            if (quesIndex < 9)
                Finish.setVisibility(View.GONE);
            if (quesIndex == 9)
                Finish.setVisibility(View.VISIBLE);

            if (review) {
                // A wrong pick turns red. An unanswered -1 matches neither branch, so only the
                // correct option is marked.
                if (selected[quesIndex] != correctAns[quesIndex]) {
                    if (selected[quesIndex] == 0)
                        answer1.setTextColor(Color.RED);
                    if (selected[quesIndex] == 1)
                        answer2.setTextColor(Color.RED);
                }
                // Green is applied after red, so the correct option is always green in review.
                if (correctAns[quesIndex] == 0)
                    answer1.setTextColor(Color.rgb(0, 192, 0));
                if (correctAns[quesIndex] == 1)
                    answer2.setTextColor(Color.rgb(0, 192, 0));
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Sorry, an exception has occurred at Line 100", Toast.LENGTH_SHORT).show();
        }
    }

    private static JSONArray getQuesList() {
        return questList;
    }

    //Set selected answer
    private void setAnswer() {
        // If neither option is checked, the stored value is left as it was, so an unanswered
        // question stays -1.
        if (answer1.isChecked())
            selected[quesIndex] = 0;
        if (answer2.isChecked())
            selected[quesIndex] = 1;
    }

    @Override
    public void onPause() {
        // Pausing the banner stops its work while the fragment is not visible; onResume restarts
        // it, and onDestroy releases it.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mAdView != null) {
            mAdView.resume();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
