/*
 * Runs a ten-question two-choice quiz with back and forward navigation, scoring and a review pass.
 * Questions load from a raw JSON resource and are shuffled into a static array; intViews then
 * creates two parallel arrays, selected for the user's choices and correctAns for the parsed
 * answer keys, both -1 where unknown. Every navigation or Finish click first calls setAnswer to
 * save the radio state under quesIndex, then moves, and showQuestion redraws the current item from
 * both arrays. Finish counts matches and offers review, which recolours the choices, a retake, or
 * leaving with an interstitial ad.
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

public class Quiz0Fragment extends Fragment {

    /**
     * Static, so it is shared by every instance and replaced on each load; holds the shuffled
     * question objects.
     */
    static JSONArray questList = null;
    RadioGroup answers = null;
    BufferedReader bReader = null ;
    RadioButton answer1, answer2;
    /**
     * Answer key per question, -1 until showQuestion parses it on first display.
     */
    int[] correctAns = null;
    int quesIndex = 0 ;
    TextView textView1, question, Prev, Next, Finish;
    /**
     * When true, showQuestion colours a wrong saved choice red and the correct option green.
     */
    boolean review = false;
    /**
     * Saved choice per question: 0 for the first radio button, 1 for the second, -1 if none was
     * saved.
     */
    int[] selected = null;
    int selectedAnswer = -1;
    ////////////////////////////////////////////////////
    private InterstitialAd mInterstitialAd;
    AdView mAdView;
    AdRequest adRequest;
    AdRequest adRequestB;
    ////////////////////////////////////////////////////
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            loadQuestions();
        } catch (Exception e) {
            e.printStackTrace();
        }
        intViews();

        //////////////////////////////////////////////////////////
        MobileAds.initialize(getActivity().getBaseContext(),
                "ca-app-pub-0000000000000000~0000000000");

        // The banner lives in the host activity's layout, not in this fragment's view.
        mAdView = getActivity().findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(getActivity().getBaseContext());
        mInterstitialAd.setAdUnitId(getString(R.string.pro_inter1));
        AdRequest adRequestB= new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequestB);
        //////////////////////////////////////////////////////////
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Devices whose smallest width is at least 480dp get the landscape layout and orientation;
        // others get portrait.
        if(getResources().getConfiguration().smallestScreenWidthDp >= 480){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            return inflater.inflate(R.layout.quiz_land, container, false);

        }
        else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return inflater.inflate(R.layout.quiz_port, container, false);
        }



    }
    private void intViews() {
        try{
            // Initialize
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
            Next= getView().findViewById(R.id.Next);
            Next.setOnClickListener(nextListener);
            // Both arrays are sized to the whole question list and start at -1, which clears any
            // earlier choices; navigation only reaches the first ten entries.
            selected = new int[questList.length()];
            Arrays.fill(selected,-1);
            correctAns = new int[getQuesList().length()];
            Arrays.fill(correctAns,-1);
            showQuestion(0,review);
        }
        catch (Exception e){
            Toast.makeText(getActivity(), "Sorry, an exception has occurred",
                    Toast.LENGTH_SHORT).show();

        }
    }
    private void loadQuestions() throws Exception {
        try {
            // Reads the whole resource into one string before parsing, since the parser needs
            // complete text.
            InputStream questions = getActivity().getBaseContext().getResources().openRawResource(R.raw.quiz1);
            bReader = new BufferedReader(new InputStreamReader(questions));
            String aJsonLine;
            StringBuilder quesString = new StringBuilder();
            while ((aJsonLine = bReader.readLine()) != null) {
                quesString.append(aJsonLine);
            }

            JSONObject quesList = new JSONObject(quesString.toString());

            questList = quesList.getJSONArray("Questions");

            // Randomize the questions
            Random rnd = new Random();
            rnd.setSeed(System.currentTimeMillis());
            // Fisher–Yates shuffle in place: position i swaps with a random index in 0..i, so with
            // two items i=1 swaps with 0 or itself.
            for (int i = questList.length() - 1; i >= 0; i--) {
                int j = rnd.nextInt(i + 1);
                Object temp = questList.get(j);
                questList.put(j, questList.get(i));
                questList.put(i, temp);
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Sorry, an exception has occurred",
                    Toast.LENGTH_SHORT).show();
        } finally {
            // Clean up
            try {
                bReader.close();
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Sorry, an exception has occurred",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
    private View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Saving before the index changes stores the choice under the question it was made on;
            // after the increment it would land on the next one.
            setAnswer();
            quesIndex++;
            // Caps navigation at the tenth item: from 9, Next gives 10, which is reset to 9.
            if(quesIndex>= 10){
                quesIndex=9;
            }
            showQuestion(quesIndex,review);
        }
    };
    private View.OnClickListener finishListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Saves the last question's choice so it counts in the score.
            setAnswer();
            int score= 0;
            // Counts questions whose key was parsed, which only happens for questions shown, and
            // whose saved choice matches it; seven matches give 7 / 10.
            for (int i = 0; i < correctAns.length; i++) {
                if (correctAns[i] != -1) {
                    if (correctAns[i] == selected[i])
                        score++;
                }
            }
            AlertDialog.Builder alertDialog = new
                    AlertDialog.Builder(Quiz0Fragment.this.getActivity());

// Setting Dialog Title
            alertDialog.setTitle("Your Score is:");

// Setting Dialog Message
            alertDialog.setMessage(score + "  /  10");

// Setting Negative "Review" Button
            alertDialog.setNegativeButton("Review",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                    // Review keeps the saved choices and restarts from the first question so each
                    // can be shown with its colouring.
                    review = true;
                    quesIndex=0;
                    showQuestion(quesIndex,review);
                }
            });
// Setting Positive "Retake" Button
            alertDialog.setPositiveButton("Retake", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                    // intViews resets both arrays to -1, so the retake starts with no choices
                    // while keeping the same shuffled order.
                    intViews();
                    review = false;
                    quesIndex = 0;
                    showQuestion(quesIndex,review);
                }
            });

            // Setting Neutral "Home" Button
            alertDialog.setNeutralButton("Home", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Clearing review means a later return to this fragment instance starts
                    // without answer colouring.
                    review=false;
                    dialog.dismiss();
                    // Shown only if the interstitial finished loading; otherwise the user goes
                    // back without an ad.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }

                    if(getActivity() != null)
                        getActivity().onBackPressed();
                }
            });

            // Showing Alert Message
            alertDialog.show();
        }

    };
    private View.OnClickListener prevListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setAnswer();
            quesIndex--;
            // Keeps the index from going below the first question.
            if(quesIndex< 0){
                quesIndex=0;
            }
            showQuestion(quesIndex,review);
        }
    };
    /**
     * Redraws the item at quesIndex: parses its key once, clears and restores the radio selection,
     * sets which navigation buttons show, and applies review colours.
     */
    private void showQuestion(int index, boolean review) {
        try {
            JSONObject aQues = getQuesList().getJSONObject(quesIndex);

            String quesValue = aQues.getString("Question");
            // Is the correct answer available ?
            if (correctAns[quesIndex] == -1) {
                String correctAnsStr = aQues.getString("CorrectAnswer");
                correctAns[quesIndex] = Integer.parseInt(correctAnsStr);
            }
            question.setText(quesValue.toCharArray(), 0, quesValue.length());


            // check(-1) clears the group so the previous question's selection does not carry over
            // before the saved choice is restored.
            answers.check(-1);

            // Resets both options to the default dark red so review colours from the previous item
            // do not stay.
            answer1.setTextColor(Color.rgb(99,0,0));
            answer2.setTextColor(Color.rgb(99,0,0));

            JSONArray ansList = aQues.getJSONArray("Answers");

            String aAns = ansList.getJSONObject(0).getString("Answer");
            answer1.setText(aAns.toCharArray(), 0, aAns.length());
            aAns = ansList.getJSONObject(1).getString("Answer");
            answer2.setText(aAns.toCharArray(), 0, aAns.length());

            // Restores the saved choice; -1 leaves the group empty.
            if (selected[quesIndex] == 0)
                answers.check(R.id.a0);
            if (selected[quesIndex] == 1)
                answers.check(R.id.a1);

            // Are we currently on the last question
            if (quesIndex == 9) {
                // Next is hidden on the tenth item, Prev on the first, and Finish appears only on
                // the tenth.
                Next.setVisibility(View.GONE);
                Next.setEnabled(false);
            }
            if (quesIndex < 9) {
                Next.setVisibility(View.VISIBLE);
                Next.setEnabled(true);
            }
            if (quesIndex == 0) {
                Prev.setVisibility(View.GONE);
            }
            if (quesIndex > 0) {
                Prev.setVisibility(View.VISIBLE);
            }
            if (quesIndex < 9) {
                Finish.setVisibility(View.GONE);
            }
            if (quesIndex == 9) {
                Finish.setVisibility(View.VISIBLE);
            }

            if (review) {
                // Red is applied before green, so a correct choice ends green. With choice 1 and
                // key 0, the second option turns red and the first green; with no choice, only the
                // correct option is coloured.
                if (selected[quesIndex] != correctAns[quesIndex]) {
                    if (selected[quesIndex] == 0) {
                        answer1.setTextColor(Color.RED);
                    }
                    if (selected[quesIndex] == 1) {
                        answer2.setTextColor(Color.RED);
                    }
                }
                if (correctAns[quesIndex] == 0) {
                    answer1.setTextColor(Color.rgb(0,192,0));
                }
                if (correctAns[quesIndex] == 1) {
                    answer2.setTextColor(Color.rgb(0,192,0));
                }
            }

        } catch (Exception e) {
            Toast.makeText(getActivity(), "Sorry, an exception has occurred at Line 100",
                    Toast.LENGTH_SHORT).show();

        }

    }
    private static JSONArray getQuesList() {
        return questList;
    }
    private void setAnswer() {
        // Writes only when an option is checked, so an unanswered question keeps its earlier
        // value, -1 or a previous choice.
        if (answer1.isChecked()) {
            selected[quesIndex]=0;
        }
        if (answer2.isChecked()) {
            selected[quesIndex]=1;
        }
    }

    ///////////////////////////////////////////////////////////////
    @Override
    public void onPause() {
        // The banner is paused, resumed and destroyed with the fragment; the null check covers a
        // lifecycle call before onViewCreated assigned it.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        if (mAdView != null) {
            mAdView.resume();
        }
        super.onResume();
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    //////////////////////////////////////////////////////////////

}
