/*
 * Runs a ten-item MANY-or-MUCH drill in which the learner drags one of two answer views onto a
 * drop target. Once the view exists, questions are read from a raw JSON resource into a static
 * array, shuffled, and shown one at a time. showQuestion caches each item's correct index in
 * correctAns and that answer's text in corantxt, and onDrag checks a dropped view's text against
 * it. Next moves quesIndex up to 9, where Finish replaces it and offers a retake or a return home.
 * A banner ad follows the fragment lifecycle, and an interstitial is loaded for the exit path.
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

public class PracticeTwoFragment extends Fragment implements View.OnTouchListener, View.OnDragListener {
    /**
     * Shared by every instance of this class; loadQuestions shuffles it in place, and getQuesList
     * returns it.
     */
    private static JSONArray questList = null;
    private BufferedReader bReader = null;
    /**
     * Cache of parsed correct indices; -1 means the item has not been shown since intViews last
     * reset the array.
     */
    private int[] correctAns = null;
    /**
     * Index of the question on screen, which showQuestion reads and nextListener caps at 9.
     */
    private int quesIndex = 0;
    /**
     * Correct answer text for the current item, written by showQuestion and read by onDrag.
     */
    private String corantxt;
    AdView mAdView;
    AdRequest adRequest, adRequestB;
    TextView textView1, text1, text2,text5, tVquest;
    private InterstitialAd mInterstitialAd;
    private Button btnFinish, btnNext;

    public PracticeTwoFragment() {
        //required empty public constructor
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On finger down the touched view starts a drag and travels as local state; only that
        // action is consumed.
        boolean rb = false;
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);

            // Devices on API 24 or later use startDragAndDrop, older ones startDrag.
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

        // Drops are the only event handled, yet true is returned for all of them, which keeps the
        // target registered for the drop after ACTION_DRAG_STARTED.
        if (event.getAction() == DragEvent.ACTION_DROP) {

            TextView draggedTextView = (TextView) event.getLocalState();
            TextView dropTarget = (TextView) v;
            draggedTextView.setVisibility(View.VISIBLE);

            // Correctness is judged on text, so corantxt and the two option texts must come from
            // the same Answers array.
            if (draggedTextView.getText().toString().equals(corantxt)) {
                dropTarget.setText("Yes, "+ draggedTextView.getText() + " is the correct answer.");
                dropTarget.setBackgroundColor(Color.GREEN);
                draggedTextView.setVisibility(View.VISIBLE);
                draggedTextView.setBackgroundColor(Color.GREEN);
                // The other option is hidden, so only the matching word stays on screen until the
                // next item resets visibility.
                if(!text1.getText().toString().equals(corantxt)){
                    text1.setVisibility(View.INVISIBLE);
                }
                if(!text2.getText().toString().equals(corantxt)){
                    text2.setVisibility(View.INVISIBLE);
                }

            } else {
                // After a wrong drop only the target changes; both options stay available for
                // another try.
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
        // Loading comes first because intViews needs questList to size correctAns; a failed load
        // surfaces as the toast from intViews.
        try {
            loadQuestions();     //loading question fron json objet array
        }
        catch(Exception anyException) {
            anyException.printStackTrace();
        }
        intViews();

        //ADS
        MobileAds.initialize(getActivity().getBaseContext(), "ca-app-pub-0000000000000000~0000000000");
        // The banner view belongs to the host activity's layout.
        mAdView = getActivity().findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Requested early so it may be ready when Home is chosen in the finish dialog.
        mInterstitialAd = new InterstitialAd(getActivity().getBaseContext());
        mInterstitialAd.setAdUnitId(getString(R.string.pro_inter1));
        AdRequest adRequestB = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequestB);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedIntanceState) {

        View view = null;
        // A smallest width of 480dp or more selects locked landscape and the landscape layout;
        // below that, portrait.
        if(getResources().getConfiguration().smallestScreenWidthDp >= 480 && getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            view = inflater.inflate(R.layout.s_any_land, container, false);
        }
        else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            view = inflater.inflate(R.layout.s_any_port, container, false);
        }
        return view;
    }

    private void intViews() {
        // Binds views, makes text1 and text2 drag sources and text5 the drop target, resets
        // correctAns and shows the first item; failures end in a toast.
        try {
            Typeface titleTypeFace = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Vineitc.ttf");
            textView1 = getView().findViewById(R.id.textView1);
            textView1.setTypeface(titleTypeFace);
            textView1.setText("Fill in the blank with MANY or MUCH.");
            tVquest = getView().findViewById(R.id.tVquest);
            text1 = getView().findViewById(R.id.text1);
            text2 = getView().findViewById(R.id.text2);
            text5 = getView().findViewById(R.id.text5);
            btnNext = getView().findViewById(R.id.btnNext);
            btnFinish = getView().findViewById(R.id.btnFinish);
            btnNext.setOnClickListener(nextListener);
            btnFinish.setOnClickListener(finishListener);
            text1.setOnTouchListener(this);
            text2.setOnTouchListener(this);
            text5.setOnDragListener(this);
            // Sized to the loaded list; with ten items indices 0 to 9 are valid.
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

            // Lines are appended without separators and the result parsed as an object holding a
            // Questions array.
            InputStream isQuestions = getActivity().getBaseContext().getResources().openRawResource(R.raw.much_many);
            bReader = new BufferedReader(new InputStreamReader(isQuestions));
            String aJsonLine = null;
            StringBuilder aBuilder = new StringBuilder();

            while((aJsonLine = bReader.readLine())!= null) {
                aBuilder.append(aJsonLine);
            }

            JSONObject quesObject = new JSONObject(aBuilder.toString());

            questList = quesObject.getJSONArray("Questions");

            Random rnd  = new Random();
            // In-place Fisher–Yates shuffle: with four items, position 3 swaps with a random index
            // from 0 to 3, then 2 with 0 to 2, and so on down to 0.
            for(int shuffleCounter = questList.length()-1 ; shuffleCounter >= 0; shuffleCounter--){
                int intIndex = rnd.nextInt(shuffleCounter + 1);
                Object tempObj = questList.get(intIndex);
                questList.put(intIndex,questList.get(shuffleCounter));
                questList.put(shuffleCounter,tempObj);
            }
        }
        catch (Exception e) {
            // The toast replaces rethrowing, so onViewCreated's catch sees nothing.
            Toast.makeText(getActivity(), "Sorry, an exception has occurred", Toast.LENGTH_SHORT).show();
        }
        finally {
            try {
                // Always runs; a null reader after a failed open throws here and that is caught
                // below.
                bReader.close();
            }
            catch (Exception e) {
                Toast.makeText(getActivity(), "Sorry, an exception has occurred", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showQuestion(int quesIndex) {
        try {
            JSONObject singleQuestion = getQuesList().getJSONObject(this.quesIndex); //this==PracticeTwoFragment.this
            String aQuest = singleQuestion.getString("Question");
            tVquest.setText(aQuest);
            // Parsed once per item from its string form; the value picks the Answers entry whose
            // text becomes corantxt.
            if (correctAns[this.quesIndex] == -1) {
                String correctAnsStr = singleQuestion.getString("CorrectAnswer");
                correctAns[this.quesIndex] = Integer.parseInt(correctAnsStr);
            }

            // Only entries 0 and 1 are displayed, one per option; an item with fewer than two
            // throws into the catch.
            JSONArray aAnswer = singleQuestion.getJSONArray("Answers");
            String showAns0 = aAnswer.getJSONObject(0).getString("Answer");
            text1.setText(showAns0.toCharArray(),0,showAns0.length());

            String showAns1 = aAnswer.getJSONObject(1).getString("Answer");
            text2.setText(showAns1.toCharArray(),0,showAns1.length());

            //correct answer
            corantxt = aAnswer.getJSONObject(this.correctAns[this.quesIndex]).getString("Answer");

            // Both options become visible again with the default colour, clearing marks left by
            // onDrag.
            text1.setVisibility(TextView.VISIBLE);
            text1.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.LightSalmon));
            text2.setVisibility(TextView.VISIBLE);
            text2.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.LightSalmon));

            text5.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.Bisque));
            text5.setText("What's the answer?");

            // The tenth item, index 9, swaps Next for Finish; lower indices keep Next and hide
            // Finish.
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
            // Capping at 9 means an extra tap redisplays the last item.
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
                            // correctAns is cleared and listeners rebound before the index returns
                            // to 0, but the question order stays as first shuffled.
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
                            // Shown only when loaded; going back follows in either case.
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

    private static JSONArray getQuesList(){
        // Null until loadQuestions succeeds.
        return questList;
    }

    @Override
    public void onPause() {
        // Forwarded before the superclass call, and skipped if the banner was never found.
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
