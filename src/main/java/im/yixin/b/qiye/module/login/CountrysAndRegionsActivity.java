/*
 * Screen that lets the user pick a country or region and returns its name and dial code to the
 * caller. The list comes from CountryCodes.getCountries() and is shown through MultiTypeAdapter,
 * with type 0 rows for countries and type 1 rows for split headers. A LetterIndexView calls
 * onLetterSelected, which scrolls the list to the section that CountryCodes.sectionIndex gives for
 * that letter. Tapping a country sets RESULT_OK with the extras "countryName" and "countryCode"
 * and finishes.
 */
package im.yixin.b.qiye.module.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.liv.LetterIndexView;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class CountrysAndRegionsActivity extends TActionBarActivity implements
        LetterIndexView.LetterSelectListener {

    private ListView countryList;
    private LetterIndexView letterIndex;
    private TextView hitText;
    private ImageView backLetterImage;

    private MultiTypeAdapter adapter;
    private List<CountryCodes.CountryCode> countries = new ArrayList<CountryCodes.CountryCode>();
    /**
     * Maps each view-type number to its holder class. MultiTypeAdapter creates holders from it by
     * reflection.
     */
    protected SparseArray<Class> viewTypes = new SparseArray<Class>();

    /**
     * The letter last scrolled to. Repeated callbacks for the same letter skip the scroll.
     */
    String currentLetter = "";


    /**
     * Starts the picker for a result with request code 222. The caller reads "countryName" and
     * "countryCode" from the returned intent.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, CountrysAndRegionsActivity.class);
        activity.startActivityForResult(intent, 222);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.countrys_and_regions_activity);
        initViews();
        // initViews must run first, because initIndex and initList use the views it looks up.
        initIndex();
        initList();
    }

    private void initViews() {
        countryList = (ListView) findViewById(R.id.countrys_list_view);
        letterIndex = (LetterIndexView) findViewById(R.id.liv_index);
        hitText = (TextView) findViewById(R.id.lblLetterHit);
        backLetterImage = (ImageView) findViewById(R.id.imgBackLetter);
    }

    private void initIndex() {
        letterIndex.setLetterSelectListener(this);
        letterIndex.setLetters(getResources().getStringArray(R.array.letters_fun_star_abc));
    }

    private void initList() {
        // These keys must match the values CountryCode items return from getViewType. They also
        // make getViewTypeCount return 2.
        viewTypes.put(0, CountryViewHolder.class);
        viewTypes.put(1, SplitViewHolder.class);

        // The list is cleared and refilled, and the adapter holds this same list object.
        countries.clear();
        countries.addAll(CountryCodes.getCountries());
        adapter = new MultiTypeAdapter(this, viewTypes, countries);

        countryList.setAdapter(adapter);
        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CountryCodes.CountryCode countryCode = (CountryCodes.CountryCode) ((ListView) parent).getItemAtPosition(position);
                // Split rows are section headers, so tapping one does nothing.
                boolean isSplit = "split".equals(countryCode.kind);
                if (isSplit) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("countryName", countryCode.localName);
                intent.putExtra("countryCode", countryCode.dialCode);
                setResult(RESULT_OK, intent);
                // The keyboard is hidden before finishing so it does not stay open over the
                // previous screen.
                showKeyboard(false);
                finish();
            }
        });
    }

    @Override
    public void onReceiveRemote(Remote remote) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onLetterSelected(String letter) {
        hitText.setVisibility(View.VISIBLE);
        backLetterImage.setVisibility(View.VISIBLE);
        hitText.setText(letter);

        if (!currentLetter.equals(letter)) {
            currentLetter = letter;
            int section = -1;
            // sectionIndex gives the list position where a letter's section starts.
            if (CountryCodes.sectionIndex.containsKey(letter)) {
                section = CountryCodes.sectionIndex.get(letter);
            } else if ("\u2606".equals(letter)
                    || "\u2191".equals(letter)) {
                // The two symbol entries of the index, which are not in sectionIndex, scroll to
                // the top of the list.
                section = 0;
            }
            // A letter with no section keeps section at -1, so the list does not move. A position
            // past the end of the list is ignored too.
            if (section >= 0 && section <  countryList.getCount()) {
                countryList.setSelectionFromTop(section, 0);
            }

        }
    }

    @Override
    public void onSelectionCleared() {
        // Hides the large letter hint once the finger leaves the index.
        hitText.setVisibility(View.INVISIBLE);
        backLetterImage.setVisibility(View.INVISIBLE);
    }

}
