/*
 * Runs a ten-item fill-in-the-blank drill in which the learner drags one of four answer views onto
 * a drop target. After the view is created, questions are read from a raw JSON resource into a
 * static array and shuffled, and then the views are bound and the first question is shown. Each
 * question's correct index is cached in correctAns and its text in corantxt, which the drop
 * handler compares with the dragged view's text. Next advances quesIndex up to 9, where Finish
 * takes its place and opens a dialog to retake or leave. A banner and an interstitial ad are
 * loaded, and the banner follows the fragment's pause, resume and destroy.
 */
package em.com.quantifiers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public class PracticeThreeFragment extends Fragment implements View.OnTouchListener, View.OnDragListener {
    /**
     * Shared by every instance of this class; loadQuestions fills and shuffles it in place, and it
     * is read through getQuesList.
     */
    private static JSONArray questList = null;
    private BufferedReader bReader = null;
    /**
     * Correct answer index per question, parsed the first time that question is shown; -1 marks a
     * slot not yet parsed, and intViews refills it so a retake starts clean.
     */
    private int[] correctAns = null;
    /**
     * Position in questList of the question on screen; showQuestion reads this field, and
     * nextListener keeps it within 0 to 9.
     */
    private int quesIndex = 0;
    /**
     * Text of the current question's correct answer, set by showQuestion and compared by onDrag.
     */
    private String corantxt;
    AdView mAdView;
    AdRequest adRequest, adRequestB;
    TextView textView1, text1, text2,text3, text4, text5, tVquest;
    private InterstitialAd mInterstitialAd;
    private Button btnFinish, btnNext;

    public PracticeThreeFragment() {
        //required empty public constructor
    }

    //click and drag events
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Starts a drag only on finger down and passes the touched view as local state so onDrag
        // can read its text; true consumes that touch, and other actions return false.
        boolean rb = false;
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);

            // startDragAndDrop exists from API 24; older releases use startDrag with the same
            // arguments.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                v.startDragAndDrop(null, shadowBuilder, v, 0);
            }
            else {
                v.startDrag(null, shadowBuilder, v, 0);
            }
            rb = true;
        }
        return rb;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {

        // Only drops are acted on, but true is returned for every event, because a drag listener
        // must accept ACTION_DRAG_STARTED to receive the later drop.
        if (event.getAction() == DragEvent.ACTION_DROP) {

            TextView draggedTextView = (TextView) event.getLocalState();
            TextView dropTarget = (TextView) v;
            draggedTextView.setVisibility(View.VISIBLE);

            // Matching is by displayed text, so it relies on showQuestion taking corantxt from the
            // same Answers entries that fill the four options.
            if (draggedTextView.getText().toString().equals(corantxt)) {
                dropTarget.setText("Yes, "+ draggedTextView.getText() + " is the correct answer.");
                dropTarget.setBackgroundColor(Color.GREEN);
                draggedTextView.setVisibility(View.VISIBLE);
                draggedTextView.setBackgroundColor(Color.GREEN);
                // Hides each option whose text differs from the correct one, leaving only the
                // answer visible until showQuestion restores the options.
                if(!text1.getText().toString().equals(corantxt)){
                    text1.setVisibility(View.INVISIBLE);
                }
                if(!text2.getText().toString().equals(corantxt)){
                    text2.setVisibility(View.INVISIBLE);
                }
                if(!text3.getText().toString().equals(corantxt)){
                    text3.setVisibility(View.INVISIBLE);
                }
                if(!text4.getText().toString().equals(corantxt)){
                    text4.setVisibility(View.INVISIBLE);
                }
            } else {
                // A wrong drop only turns the target red; the options stay where they are so the
                // learner can try again.
                dropTarget.setText("Sorry, try again!");
                dropTarget.setBackgroundColor(Color.RED);
                draggedTextView.setVisibility(View.VISIBLE);
            }
        }

        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedIntanceState) {
        super.onViewCreated(view, savedIntanceState);
        // Questions must load before intViews, which sizes correctAns from questList and shows the
        // first item; if questList stays null, intViews fails inside its own catch and shows a
        // toast.
        try {
            loadQuestions();     //loading question fron json objet array
        }
        catch(Exception anyException) {
            anyException.printStackTrace();
        }
        intViews();

        //ADS
        MobileAds.initialize(getActivity().getBaseContext(), "ca-app-pub-0000000000000000~0000000000");
        // The banner is looked up in the hosting activity's layout, not in this fragment's view.
        mAdView = getActivity().findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The interstitial is requested now so it may be ready when the learner leaves through the
        // finish dialog.
        mInterstitialAd = new InterstitialAd(getActivity().getBaseContext());
        mInterstitialAd.setAdUnitId(getString(R.string.pro_inter1));
        AdRequest adRequestB = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequestB);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedIntanceState) {
        View view = null;
        // Screens whose smallest width is at least 480dp, such as a 600dp tablet, are locked to
        // landscape and get the landscape layout; a 360dp phone takes the portrait branch.
        if(getResources().getConfiguration().smallestScreenWidthDp >= 480 && getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            view = inflater.inflate(R.layout.few_l_land, container, false);
        }
        else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            view = inflater.inflate(R.layout.few_l__port, container, false);
        }
        return view;
    }

    private void intViews() {
        // Binds the views, wires text1 to text4 as drag sources and text5 as the only drop target,
        // resets correctAns and shows the first item; any failure here, including a null question
        // list, is reported only by a toast.
        try {
            Typeface titleTypeFace = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Vineitc.ttf");
            textView1 = getView().findViewById(R.id.textView1);
            textView1.setTypeface(titleTypeFace);
            textView1.setText("Fill in the blank with the best option:");
            tVquest = getView().findViewById(R.id.tVquest);
            text1 = getView().findViewById(R.id.text1);
            text2 = getView().findViewById(R.id.text2);
            text3 = getView().findViewById(R.id.text3);
            text4 = getView().findViewById(R.id.text4);
            text5 = getView().findViewById(R.id.text5);
            btnNext = getView().findViewById(R.id.btnNext);
            btnFinish = getView().findViewById(R.id.btnFinish);
            btnNext.setOnClickListener(nextListener);
            btnFinish.setOnClickListener(finishListener);
            text1.setOnTouchListener(this);
            text2.setOnTouchListener(this);
            text3.setOnTouchListener(this);
            text4.setOnTouchListener(this);
            text5.setOnDragListener(this);
            // One slot per loaded question, all set to -1 so showQuestion parses each correct
            // index afresh.
            correctAns = new int[getQuesList().length()];
            Arrays.fill(correctAns, -1);
            showQuestion(0);
        }
        catch (Exception other) {
            Toast.makeText(getActivity(), "Sorry, an exception has occurred", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadQuestions() throws Exception {
        try {

            // The resource is joined line by line with no separators into one string and parsed as
            // an object whose Questions array holds the items.
            InputStream isQuestions = getActivity().getBaseContext().getResources().openRawResource(R.raw.few_little);
            bReader = new BufferedReader(new InputStreamReader(isQuestions));
            String aJsonLine = null;
            StringBuilder aBuilder = new StringBuilder();

            while((aJsonLine = bReader.readLine())!= null) {
                aBuilder.append(aJsonLine);
            }

            JSONObject quesObject = new JSONObject(aBuilder.toString());

            questList = quesObject.getJSONArray("Questions");

            Random rnd  = new Random();
            // Fisher–Yates shuffle in place: for three items, counter 2 swaps with a random index
            // from 0 to 2, counter 1 with 0 or 1, and counter 0 with itself.
            for(int shuffleCounter = questList.length()-1 ; shuffleCounter >= 0; shuffleCounter--){
                int intIndex = rnd.nextInt(shuffleCounter + 1);
                Object tempObj = questList.get(intIndex);
                questList.put(intIndex,questList.get(shuffleCounter));
                questList.put(shuffleCounter,tempObj);
            }
        }
        catch (Exception e) {
            // Errors become a toast instead of being rethrown, so the catch in onViewCreated does
            // not receive them.
            Toast.makeText(getActivity(), "Sorry, an exception has occurred", Toast.LENGTH_SHORT).show();
        }
        finally {
            try {
                // Runs whether or not parsing succeeded; if the resource never opened, the reader
                // is still null and the exception from close is caught below.
                bReader.close();
            }
            catch (Exception e) {
                Toast.makeText(getActivity(), "Sorry, an exception has occurred", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showQuestion(int quesIndex) {
        try {
            JSONObject singleQuestion = getQuesList().getJSONObject(this.quesIndex); //this==PracticeThreeFragment.this
            String aQuest = singleQuestion.getString("Question");
            tVquest.setText(aQuest);
            // The correct index is parsed from its string form once per question and cached; it
            // selects the entry of Answers whose text becomes corantxt.
            if (correctAns[this.quesIndex] == -1) {
                String correctAnsStr = singleQuestion.getString("CorrectAnswer");
                correctAns[this.quesIndex] = Integer.parseInt(correctAnsStr);
            }

            // The first four Answers entries fill the four options; if an item has fewer than
            // four, the lookup throws and the catch shows a toast.
            JSONArray aAnswer = singleQuestion.getJSONArray("Answers");
            String showAns0 = aAnswer.getJSONObject(0).getString("Answer");
            text1.setText(showAns0.toCharArray(),0,showAns0.length());

            String showAns1 = aAnswer.getJSONObject(1).getString("Answer");
            text2.setText(showAns1.toCharArray(),0,showAns1.length());

            String showAns2 = aAnswer.getJSONObject(2).getString("Answer");
            text3.setText(showAns2.toCharArray(),0,showAns2.length());

            String showAns3 = aAnswer.getJSONObject(3).getString("Answer");
            text4.setText(showAns3.toCharArray(),0,showAns3.length());

            //correct answer
            corantxt = aAnswer.getJSONObject(this.correctAns[this.quesIndex]).getString("Answer");

            // Restores all four options to visible with the default colour, undoing the hiding and
            // green marking that onDrag applied to the previous item.
            text1.setVisibility(TextView.VISIBLE);
            text1.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.LightSalmon));
            text2.setVisibility(TextView.VISIBLE);
            text2.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.LightSalmon));
            text3.setVisibility(TextView.VISIBLE);
            text3.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.LightSalmon));
            text4.setVisibility(TextView.VISIBLE);
            text4.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.LightSalmon));
            text5.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.Bisque));
            text5.setText("What's the answer?");

            // Index 9 is the tenth item, so Next is removed and Finish shown; any earlier index
            // shows Next and hides Finish.
            if(this.quesIndex == 9){
                btnNext.setVisibility(View.GONE);
                btnNext.setEnabled(false);
                btnFinish.setVisibility(View.VISIBLE);

            }
            if(this.quesIndex < 9){
                btnNext.setVisibility(View.VISIBLE);
                btnNext.setEnabled(true);
                btnFinish.setVisibility(View.GONE);
            }
            }
        catch(Exception anError) {
            Toast.makeText(getActivity(), "Sorry, an exception has occurred at showing quest", Toast.LENGTH_SHORT).show();
        }
    }

    private View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Advances and caps at 9, so a tap past the tenth item shows it again instead of
            // reading further into the list.
            quesIndex++;
            if (quesIndex >= 10) {
                quesIndex = 9;
            }
            showQuestion(quesIndex);
        }
    };

    private View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle("Fine!");
            alertDialog.setMessage("That was a 10 item practice session. Restart the activity from Main to get a new set of items.");
            alertDialog.setPositiveButton("Retake",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // intViews clears correctAns and rebinds the listeners before the
                            // index returns to 0; questList is not reloaded, so a retake repeats
                            // the same shuffled order.
                            intViews();
                            quesIndex = 0;
                            showQuestion(quesIndex);
                        }
                    });

            alertDialog.setNegativeButton("Home",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The interstitial is shown only if it has finished loading; either
                            // way the activity then goes back.
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            }
                            if (getActivity() != null)
                                getActivity().onBackPressed();
                        }
                    });

            alertDialog.show();
        }
    };

    /**
     * Returns the shared static array, which is null until loadQuestions has parsed it.
     */
    private static JSONArray getQuesList(){
        return questList;
    }

    @Override
    public void onPause() {
        // Each lifecycle step is passed to the banner before the superclass call, and skipped when
        // onViewCreated never assigned it.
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
