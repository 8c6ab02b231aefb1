/*
 * Confirmation screen shown after a phone conference is booked, displaying the conference id and
 * host password. The conference comes through the fragment arguments, read in onCreate. init runs
 * after activity creation and uses the host activity stored in onAttach. The fragment does no
 * navigation itself: the first title button asks the host to show the detail fragment, and the
 * tel_message_other view asks it to show the share screen, both with the same conference object.
 */
package im.yixin.b.qiye.module.telemeeting.fragment;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util2.ActionBarHelper;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.module.telemeeting.CreateTelConActivity;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.qiye.R;

public class SuccessFragment extends TFragment implements View.OnClickListener{

    /**
     * Bundle key shared by newInstance and onCreate for the conference.
     */
    private static final String ARG_PARAM1 = "param1";
    private CreateTelConActivity createTelConActivity;

    private TextView mTitle;
    /**
     * Kept as a field because initTitle shows and labels it, and onClick recognises it by its id.
     */
    private TextView titleBtn1;

    private TelBookConferenceResInfo conference;

    public static SuccessFragment newInstance(TelBookConferenceResInfo conference) {
        SuccessFragment fragment = new SuccessFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, conference);
        fragment.setArguments(args);
        return fragment;
    }

    public SuccessFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            conference = (TelBookConferenceResInfo) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.tel_success, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    /**
     * Fills the number and password views directly from the conference, then wires the share entry
     * to onClick.
     */
    private void init(){
        initTitle();
        ((TextView)getView().findViewById(R.id.tem_con_number)).setText(conference.getConfid());
        ((TextView)getView().findViewById(R.id.tem_con_pw)).setText(conference.getEmceepwd());
        getView().findViewById(R.id.tel_message_other).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Obtains the title view the same way as MessageOtherFragment; unlike there, the first button
     * is shown and acts as the confirm action.
     */
    private void initTitle() {
        View modifyView;
        ActionBar actionBar = createTelConActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.title_closed_normal);
            modifyView = actionBar.getCustomView();
        } else {
            modifyView = ActionBarHelper.setupCustomView(createTelConActivity, R.layout.tele_title_layout, -1);
        }
        mTitle = (TextView) modifyView.findViewById(R.id.title);
        mTitle.setText(R.string.tel_book_conference);
        titleBtn1 = (TextView) modifyView.findViewById(R.id.title_btn1);
        titleBtn1.setVisibility(View.VISIBLE);
        titleBtn1.setOnClickListener(this);
        // The button gets the ok-action label in green, and its click leads to the conference
        // detail screen.
        titleBtn1.setText(R.string.settings_modifypw_actionbtn_ok);
        titleBtn1.setTextColor(getResources().getColor(R.color.fn_green));
        if (actionBar!=null){
            actionBar.setHomeAsUpIndicator(R.drawable.title_closed_normal);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        createTelConActivity = (CreateTelConActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onReceiveRemote(Remote remote) {

    }

    @Override
    public void onClick(View v) {
        // Both actions hand the same conference to the host activity, which switches the shown
        // fragment; any other id is ignored.
        switch (v.getId()){
            case R.id.title_btn1:
                createTelConActivity.showDetailFragment(conference);
                break;
            case R.id.tel_message_other:
                createTelConActivity.showMessageOtherFragment(conference);
                break;
        }
    }
}
