/*
 * Runs a ten-item drag-and-drop practice on whether nouns are countable or uncountable. Questions
 * are read as JSON from a raw resource, shuffled into a static array, and shown one at a time as
 * two draggable answer labels and a drop target. onViewCreated must call loadQuestions before
 * intViews, because intViews sizes the answer cache from the loaded array and then shows the first
 * item. Touching an answer starts a drag that carries that view; onDrag compares its text with
 * corantxt, which showQuestion sets for the current item. The Next and Finish listeners move
 * quesIndex or open a retake-or-leave dialog, and the remaining code loads banner and interstitial
 * ads and follows the fragment lifecycle for them.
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

public class PracticeZeroFragment extends Fragment implements View.OnTouchListener,
                                                              View.OnDragListener{

    ////////////////////////////////////////
    private Button btnNext;
    private Button btnFinish;
    ////////////////////////////////////////
    private static JSONArray questList = null;
    private BufferedReader bReader = null ;
    /**
     * Text of the correct answer for the question on screen, set by showQuestion and compared
     * against the dragged label in onDrag.
     */
    private String corantxt;
    /**
     * Per-question index into that question's Answers array; -1 means the key has not been parsed
     * yet, and showQuestion fills it on first display.
     */
    private int[] correctAns = null;
    /**
     * Position in questList of the question on screen; the Next listener keeps it within 0 to 9.
     */
    private int quesIndex = 0 ;
    TextView textView1,tVquest,text1,text2,text5;

    ////////////////////////////////////////////////
    private InterstitialAd mInterstitialAd;
    AdView mAdView;
    AdRequest adRequest;
    AdRequest adRequestB;
    ///////////////////////////////////////////////


    private View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            quesIndex++;
            // Caps the session at ten items whatever the length of the question file: from 9, Next
            // gives 10, which is reset to 9.
            if(quesIndex>= 10){
                quesIndex=9;
            }
            showQuestion(quesIndex);
        }
    };
    private View.OnClickListener finishListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AlertDialog.Builder alertDialog = new
                    AlertDialog.Builder(PracticeZeroFragment.this.getActivity());

// Setting Dialog Title
            alertDialog.setTitle("Fine!");

// Setting Dialog Message
            alertDialog.setMessage("That was a 10 item practice session. Restart the activity from Main to get a new set of items.");

// Setting Positive "Retake" Button
            alertDialog.setPositiveButton("Retake", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                    // intViews resets the answer cache and rebinds the views, but questList keeps
                    // its shuffle, so a retake repeats the same ten items; the dialog text tells
                    // the user to restart from Main for a new set.
                    intViews();
                    quesIndex = 0;
                    showQuestion(quesIndex);
                }
            });

            // Setting Negative "Home" Button
            alertDialog.setNegativeButton("Home", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The interstitial is requested in onViewCreated and may still be loading; if
                    // it is not ready the user leaves without an ad.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }

                    // The dialog can outlive the fragment's attachment, so the activity is checked
                    // before going back.
                    if(getActivity() != null)
                        getActivity().onBackPressed();

                }
            });


// Showing Alert Message
            alertDialog.show();
        }

    };
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // loadQuestions reports its own failures with a toast; if it leaves questList null,
        // intViews fails on the array length and shows its own toast.
        try {
            loadQuestions();
        } catch (Exception e) {
            e.printStackTrace();
        }
        intViews();



        //////////////////////////////////////////////////////////
        MobileAds.initialize(getActivity().getBaseContext(),
                "ca-app-pub-0000000000000000~0000000000");

        // The banner is looked up in the host activity's layout, not in this fragment's view.
        mAdView = getActivity().findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        // The interstitial is loaded now so it can be shown when the user picks Home from the
        // finish dialog.
        mInterstitialAd = new InterstitialAd(getActivity().getBaseContext());
        mInterstitialAd.setAdUnitId(getString(R.string.pro_inter1));

        AdRequest adRequestB= new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequestB);

        //////////////////////////////////////////////////////////
    }



    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Devices whose smallest width is at least 480dp are locked to landscape with the
        // landscape layout; a 600dp tablet goes landscape and a 360dp phone goes portrait.
        if (getResources().getConfiguration().smallestScreenWidthDp >= 480 && (getActivity() != null)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            return inflater.inflate(R.layout.count_land, container, false);

        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return inflater.inflate(R.layout.count_port, container, false);
        }
    }
    private void intViews() {
        try{
            Typeface t = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Vineitc.ttf");

            textView1 = getView().findViewById(R.id.textView1);
            textView1.setTypeface(t);
            textView1.setText("Is the following noun countable or uncountable?");
            tVquest = getView().findViewById(R.id.tVquest);
            text1 = getView().findViewById(R.id.text1);
            text2 = getView().findViewById(R.id.text2);

            text5 = getView().findViewById(R.id.text5);
            btnNext= getView().findViewById(R.id.btnNext);
            btnFinish= getView().findViewById(R.id.btnFinish);
            btnNext.setOnClickListener(nextListener);
            btnFinish.setOnClickListener(finishListener);



            // The two answer labels are drag sources and text5 is the only drop target; both
            // routes are handled by this fragment's onTouch and onDrag.
            text1.setOnTouchListener(this);
            text2.setOnTouchListener(this);
            text5.setOnDragListener(this);
            // Filled with -1 so showQuestion parses each key once on first display.
            correctAns = new int[getQuesList().length()];
            Arrays.fill(correctAns,-1);
            showQuestion(0);
        }
        catch (Exception e){
            Toast.makeText(getActivity(), "Sorry, an exception has occurred",
                    Toast.LENGTH_SHORT).show();

        }
    }
    @Override
    public boolean onDrag(View v, DragEvent event) {
        // Only drops are acted on, but true is returned for every event, because a listener that
        // declines the drag-start event receives no further events for that drag, including the
        // drop.
        if (event.getAction() == DragEvent.ACTION_DROP) {
            // The local state is the touched label that onTouch passed when it started the drag.
            TextView dragged = ((TextView) event.getLocalState());
            TextView dropTarget = ((TextView) v);
            dragged.setVisibility(View.VISIBLE);
            // A match turns the target and the dragged label green; a mismatch turns the target
            // red and leaves both labels visible so the user can try again.
            if(dragged.getText().toString().equals(corantxt)==true){
                dropTarget.setText("Yes, "+dragged.getText() + " is the correct answer.");
                dropTarget.setBackgroundColor(Color.GREEN);
                dragged.setVisibility(View.VISIBLE);
                dragged.setBackgroundColor(Color.GREEN);
                // Hides whichever label does not carry the correct text, so only the right answer
                // stays on screen.
                if(text1.getText().toString().equals(corantxt)==false)
                    text1.setVisibility(View.INVISIBLE);
                if(text2.getText().toString().equals(corantxt)==false)
                    text2.setVisibility(View.INVISIBLE);


            }
            else{
                dropTarget.setText("Sorry, try again!");
                dropTarget.setBackgroundColor(Color.RED);
                dragged.setVisibility(View.VISIBLE);
            }
        }
        return true;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // If on touch
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View.DragShadowBuilder shadow = new View.DragShadowBuilder(v);
            // startDragAndDrop exists from API 24; older devices use startDrag. No clip data is
            // sent, since the view itself travels as local state.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                v.startDragAndDrop(null,shadow,v,0);
                return true;
            }
            else{
                v.startDrag(null,shadow,v,0);
                return true;
            }
        } else {
            // Other touch actions are not consumed.
            return false;
        }
    }

    private void loadQuestions() throws Exception {
        try {
            // Reads the whole raw resource into one string and parses its Questions array.
            InputStream questions = getActivity().getBaseContext().getResources().openRawResource(R.raw.count);
            bReader = new BufferedReader(new InputStreamReader(questions));
            String aJsonLine;
            StringBuilder quesString = new StringBuilder();
            // readLine drops line breaks, which JSON treats as insignificant whitespace between
            // tokens.
            while ((aJsonLine = bReader.readLine()) != null) {
                quesString.append(aJsonLine);
            }
            JSONObject quesList = new JSONObject(quesString.toString());
            questList = quesList.getJSONArray("Questions");

            // Randomize the questions
            Random rnd = new Random();
            // Fisher–Yates shuffle in place: each position from the end swaps with a random index
            // in 0..i. With three items, i=2 picks from {0,1,2}, i=1 from {0,1}, and i=0 swaps
            // with itself.
            for (int i = questList.length() - 1; i >= 0; i--) {
                int j = rnd.nextInt(i + 1);
                Object temp = questList.get(j);
                // JSONArray.put with an index replaces the element at that index.
                questList.put(j, questList.get(i));
                questList.put(i, temp);
            }

        } catch (Exception e) {
            Toast.makeText(getActivity(), "Sorry, an exception has occurred",
                    Toast.LENGTH_SHORT).show();
        } finally {
            // Clean up
            try {
                // Closing in finally releases the stream even when reading or parsing fails.
                bReader.close();
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Sorry, an exception has occurred",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }



    /**
     * Shows the item at quesIndex: parses its key once, fills the two labels from the first two
     * answers, resets colours and the drop prompt, and swaps Next for Finish on the tenth item.
     */
    private void showQuestion(int index) {
        try {
            JSONObject aQues = getQuesList().getJSONObject(quesIndex);

            String quesValue = aQues.getString("Question");
            tVquest.setText(quesValue);
            // Is the correct answer available ?
            if (correctAns[quesIndex] == -1) {
                String correctAnsStr = aQues.getString("CorrectAnswer");
                // CorrectAnswer is stored as a numeric string giving an index into Answers, so "1"
                // selects the second answer.
                correctAns[quesIndex] = Integer.parseInt(correctAnsStr);
            }

            JSONArray ansList = aQues.getJSONArray("Answers");

            String aAns = ansList.getJSONObject(0).getString("Answer");
            // Only the first two answers are read, matching the two drag labels.
            text1.setText(aAns.toCharArray(), 0, aAns.length());
            aAns = ansList.getJSONObject(1).getString("Answer");
            text2.setText(aAns.toCharArray(), 0, aAns.length());

            // getting correct answer
            corantxt = ansList.getJSONObject(correctAns[quesIndex]).getString("Answer");
            // Restores the visibility and colours that a correct drop on the previous item may
            // have changed.
            text1.setVisibility(View.VISIBLE);
            text1.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.LightSalmon));
            text2.setVisibility(View.VISIBLE);
            text2.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.LightSalmon));
            text5.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.Bisque));
            text5.setText("What's the answer?");

            // Are we currently on the last question
            if (quesIndex == 9) {
                // On the tenth item Next is hidden and disabled and Finish is shown; below it the
                // reverse holds.
                btnNext.setVisibility(View.GONE);
                btnNext.setEnabled(false);
                btnFinish.setVisibility(View.VISIBLE);
            }
            if (quesIndex < 9) {
                btnNext.setVisibility(View.VISIBLE);
                btnNext.setEnabled(true);
                btnFinish.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Toast.makeText(getActivity(), "Sorry, an exception has occurred at showing quest",
                    Toast.LENGTH_SHORT).show();

        }
    }
    private static JSONArray getQuesList() {
        return questList;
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
