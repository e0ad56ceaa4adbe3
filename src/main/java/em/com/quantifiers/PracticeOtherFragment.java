/*
 * Runs the same ten-item drag-and-drop quiz as its sibling, but over the "other" raw question
 * bank. On view creation the bank is parsed and shuffled into a static list, the views are bound,
 * and position 0 is shown. Dragging one of two answer chips onto the target checks it against the
 * stored correct text. Next moves through positions 0 to 9, and Finish offers to retake or to go
 * home through an interstitial ad. The banner ad's lifecycle follows the fragment.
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
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class PracticeOtherFragment extends Fragment implements View.OnTouchListener, View.OnDragListener{

    /**
     * Field so the finally block can close it after parsing.
     */
    private BufferedReader bReader = null;
    /**
     * One array per class, shared by all its instances and replaced whenever questions are loaded.
     */
    private static JSONArray questList = null;
    /**
     * Cache of correct-answer indexes by position; -1 marks a position not yet parsed.
     */
    private int[] correctAns = null;
    /**
     * Correct answer text for the question on screen, used by onDrag to judge a drop.
     */
    private String corantxt;
    private int quesIndex = 0;

    private InterstitialAd mInterstitialAd;

    AdRequest adRequest;
    AdRequest adRequestB;
    AdView mAdView;

    private Button btnNext;
    private Button btnFinish;
    TextView textView1;
    TextView tVquest;
    TextView text1;
    TextView text2;
    TextView text5;

    private View.OnClickListener nextListener = new View.OnClickListener() {

        public void onClick(View v) {
            // Stepping past the last position is clamped back to 9.
            quesIndex++;
            if (quesIndex >= 10){
                quesIndex = 9;
            }
            showQuestion(quesIndex);
        }
    };

    private View.OnClickListener finishListener = new View.OnClickListener(){
        public void onClick(View v) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle("Fine!");
            alertDialog.setMessage("That was a 10 item practice session. Restart the activity from Main to get a new set of items.");
            // Retake resets the views and answer cache but keeps the current shuffle, so the same
            // items return in the same order.
            alertDialog.setPositiveButton("Retake", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    intViews();
                    quesIndex = 0;
                    showQuestion(quesIndex);
                }
            });
            alertDialog.setNegativeButton("Home", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Shown only once its asynchronous load has completed; the back navigation
                    // happens either way.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                    if(getActivity() != null){
                        getActivity().onBackPressed();
                    }
                }
            });

            alertDialog.show();
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before intViews, which reads the list's length and displays the first entry.
        try {
            loadQuestions();
        } catch (Exception e) {
            e.printStackTrace();
        }
        intViews();

        //load Ads
        // get the banner Ad
        MobileAds.initialize(getActivity().getBaseContext(), "ca-app-pub-0000000000000000~0000000000");
        // The banner lives in the hosting activity's layout.
        mAdView = getActivity().findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(getActivity().getBaseContext());
        mInterstitialAd.setAdUnitId(getString(R.string.pro_inter1));
        AdRequest adRequestB = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequestB);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view;
        // A smallest width of 480dp or more selects the landscape layout and locks the activity to
        // landscape; otherwise portrait is used.
        if (getResources().getConfiguration().smallestScreenWidthDp >= 480) {
            if (getActivity() != null) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                view = inflater.inflate(R.layout.s_any_land, container, false);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                view = inflater.inflate(R.layout.s_any_port, container, false);
            }
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            view = inflater.inflate(R.layout.s_any_port, container, false);
        }
        return view;
    }

    /**
     * Looks up the widgets in the fragment's view, wires Next, Finish, the two touch sources and
     * the drop target, and fills correctAns with -1 before showing the first item. It depends on
     * getView(), so it is valid only after onCreateView. Exceptions, such as an unloaded list,
     * become a toast.
     */
    private void intViews() {
        try {

            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/Vineitc.ttf");

            textView1 = getView().findViewById(R.id.textView1);
            textView1.setTypeface(typeface);
            textView1.setText("Fill in the blank with the right option.");
            tVquest = getView().findViewById(R.id.tVquest);
            text1 = getView().findViewById(R.id.text1);
            text2 = getView().findViewById(R.id.text2);
            text5 = getView().findViewById(R.id.text5);
            btnNext = getView().findViewById(R.id.btnNext);
            btnFinish = getView().findViewById(R.id.btnFinish);
            /* Attach next and finish click event handlers */
            btnNext.setOnClickListener(nextListener);
            btnFinish.setOnClickListener(finishListener);
            text1.setOnTouchListener(this);
            text2.setOnTouchListener(this);
            text5.setOnDragListener(this);
            // Sized to the whole loaded bank, so the ten positions require at least ten questions.
            correctAns = new int[getQuesList().length()];
            Arrays.fill(correctAns, -1);
            showQuestion(0);
        } catch (Exception e) {
            Toast.makeText(getActivity(),
                    "Sorry, an exception has occurred",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only ACTION_DROP changes anything; returning true for all events keeps the target registered
     * for the drop. A match colours the target and the dragged chip green and hides the other
     * chip. A mismatch colours the target red and keeps both chips available.
     */
    public boolean onDrag(View v, DragEvent event) {
        // Check the dropped answer against the correct one
        switch (event.getAction()) {
            case DragEvent.ACTION_DROP:
                // onTouch passed the touched chip as local state, so this is the chip being
                // dropped.
                final TextView dragged = (TextView) event.getLocalState();
                TextView targetTxt = (TextView) v;
                dragged.setVisibility(View.VISIBLE);
                if(dragged.getText().toString().equals(corantxt)){
                    targetTxt.setText("Yes, " + dragged.getText() + " is the correct answer.");
                    targetTxt.setBackgroundColor(Color.GREEN);
                    dragged.setVisibility(View.VISIBLE);
                    dragged.setBackgroundColor(Color.GREEN);
                    // Any chip not carrying the correct text is hidden.
                    if(!text1.getText().toString().equals(corantxt)){
                        text1.setVisibility(View.INVISIBLE);
                    }
                    if(!text2.getText().toString().equals(corantxt)){
                        text2.setVisibility(View.INVISIBLE);
                    }
                }else{
                    targetTxt.setText("Sorry, try again!");
                    targetTxt.setBackgroundColor(Color.RED);
                    dragged.setVisibility(View.VISIBLE);
                }
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean ret = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(
                        v);
                // API 24 and later use startDragAndDrop; earlier releases use startDrag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    v.startDragAndDrop(null, shadowBuilder, v, 0);
                } else {
                    v.startDrag(null, shadowBuilder, v, 0);
                }
                ret = true;
                break;
        }
        return ret;
    }

    /**
     * Reads the resource line by line, parses the "Questions" array into questList and shuffles
     * it. Failures are caught and toasted rather than thrown, leaving questList unchanged.
     */
    private void loadQuestions() throws Exception {
        try {
            bReader = new BufferedReader(
                    new InputStreamReader(
                            getActivity().getBaseContext().
                                    getResources().
                                    openRawResource(R.raw.other)));
            String strTmp = null;
            StringBuilder quesString = new StringBuilder();

            while ((strTmp = bReader.readLine()) != null) {
                // Line breaks are dropped by readLine, so lines are concatenated directly.
                quesString.append(strTmp);
            }

            questList = new JSONObject(quesString.toString()).getJSONArray("Questions");
            // shuffle the questions
            Random rnd = new Random();
            // In-place Fisher–Yates shuffle. For example, with 4 items, i=3 swaps with j in 0–3,
            // then i=2 with j in 0–2, and so on down to 0.
            for (int i = questList.length()-1; i>=0 ; i--){
                int j = rnd.nextInt(i+1);
                Object object = questList.get(j);
                questList.put(j, questList.get(i));
                questList.put(i, object);
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(),
                    "Sorry, an exception has occurred",
                    Toast.LENGTH_SHORT).show();
        } finally {
            try {
                // Closes the stream on success and on failure; an error while closing is toasted.
                bReader.close();
            } catch (Exception e) {
                Toast.makeText(getActivity(),
                        "Sorry, an exception has occurred",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Displays the question at quesIndex, puts the first two answers in text1 and text2, and
     * records the correct answer's text in corantxt. It then resets colours, visibility and the
     * prompt, and shows Finish instead of Next at position 9. Exceptions from a short list or a
     * missing key become a toast.
     */
    private void showQuestion(int i) {
        try {
            JSONObject aQues = getQuesList().getJSONObject(quesIndex);
            String quesValue = aQues.getString("Question");
            tVquest.setText(quesValue);

            // Parsed once per position and reused on later visits until intViews resets the cache.
            if (correctAns[quesIndex] == -1) {
                String correctAnsStr = aQues.getString("CorrectAnswer");
                correctAns[quesIndex] = Integer.parseInt(correctAnsStr);
            }

            JSONArray ansList = aQues.getJSONArray("Answers");
            String aAns = ansList.getJSONObject(0).getString("Answer");
            text1.setText(aAns.toCharArray(), 0, aAns.length());
            aAns = ansList.getJSONObject(1).getString("Answer");
            text2.setText(aAns.toCharArray(), 0, aAns.length());
            // CorrectAnswer indexes Answers; a value of "0" makes corantxt equal to text1's text.
            corantxt = ansList.getJSONObject(correctAns[quesIndex])
                    .getString("Answer");

            // Clears the result of the previous drop before the new question is answered.
            text1.setVisibility(View.VISIBLE);
            text1.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.LightSalmon));
            text2.setVisibility(View.VISIBLE);
            text2.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.LightSalmon));
            text5.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.Bisque));
            text5.setText("What's the answer?");

            if(quesIndex == 9){
                btnNext.setVisibility(View.GONE);
                btnNext.setEnabled(false);
                btnFinish.setVisibility(View.VISIBLE);
            }
            if(quesIndex < 9){
                btnNext.setVisibility(View.VISIBLE);
                btnNext.setEnabled(true);
                btnFinish.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Toast.makeText(getActivity(),
                    "Sorry, an exception has occurred at showing quest",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Null until a load succeeds.
     */
    private static JSONArray getQuesList() {
        return questList;
    }

    @Override
    public void onPause() {
        // Null until onViewCreated has run, hence the check.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume(){
        if(mAdView != null){
            mAdView.resume();
        }
        super.onResume();
    }

    @Override
    public void onDestroy(){
        if(mAdView != null){
            mAdView.destroy();
        }
        super.onDestroy();
    }

}
