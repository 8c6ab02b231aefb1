/*
 * Shows the details of one kind of personal data the app collects, chosen by an integer type
 * passed in the launching intent, together with how many times it was collected in a chosen
 * period. onCreate calls loadData, which reads the type, binds the views, asks
 * UserCollectViewModel for the count, observes its result LiveData and then fills the static texts
 * through updateView. The count is requested for the last 7 days by default, and the date dialog
 * switches timeRange between 0 (7 days) and 1 (30 days) and fetches again. A response is shown
 * only when its time range and type match the current state, so timeRange is shared by the
 * request, the dialog and the result filter.
 */
package im.yixin.b.qiye.module.settings.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.fastjson.JSON;

import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.qiye.common.util.StatusBarUtils;
import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.settings.dialog.SelectDateDialog;
import im.yixin.b.qiye.module.settings.logic.UserCollectViewModel;
import im.yixin.b.qiye.network.http.res.DisplayUserCollectResult;
import im.yixin.b.qiye.network.http.util.UIResult;
import im.yixin.qiye.R;

public class InfoCollectionDetailsActivity extends AppCompatActivity {
    /**
     * Intent extra key under which start stores the info type and loadData reads it back.
     */
    private static String infoTypeExtra = "info_type";
    private TextView titleView;
    private TextView collectResultTitleView;
    private TextView dateView;
    private TextView purposeView;
    private TextView sceneView;
    private TextView countView;
    private TextView contentView;
    private HeadImageView avatarView;
    private Contact contact;
    private UserCollectViewModel viewModel;
    /**
     * Info type shown by this screen; loadData overwrites it from the intent, and the switch in
     * updateView handles the values 1 to 8.
     */
    private int infoType = 1;
    /**
     * Selected period: 0 for the last 7 days, 1 for the last 30 days. It is compared with each
     * result's time range in showData and with the dialog choice to skip fetching a period that is
     * already shown.
     */
    private int timeRange = 0;// 默认7天内

    /**
     * Opens the details screen for one info type; InfoCollectionListActivity passes the value of
     * the tapped list item.
     */
    public static void start(Activity context, int infoType) {
        Intent intent = new Intent();
        intent.setClass(context, InfoCollectionDetailsActivity.class);
        intent.putExtra(infoTypeExtra, infoType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before super.onCreate and setContentView, because window
        // features can no longer be changed once content has been installed.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_collection_details);

        loadData();
    }

    private void loadData() {
        Intent intent = getIntent();
        // getIntExtra returns -1 when the extra is absent, and then the screen closes below before
        // any view is bound or any request is sent.
        infoType = intent.getIntExtra(infoTypeExtra, -1);
        if (infoType == -1) {
            onBackPressed();
            return;
        }

        // Views are bound first because the observer and updateView write into them.
        initViews();

        // NewInstanceFactory builds the view model through its no-argument constructor; the
        // provider scopes it to this activity, so a configuration change gets the same instance
        // back.
        viewModel =
                new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(UserCollectViewModel.class);
        // The first request covers the last 7 days to match timeRange 0; 7*24*60*60*1000 is
        // 604,800,000 ms, which still fits in an int.
        viewModel.fetchDisplayUserCollect(timeRange, infoType, millisSince(7 * 24 * 60 * 60 * 1000));
        // The raw Observer receives Object, so each value is cast to UIResult before being
        // dispatched to handleResult.
        viewModel.getResult().observe(this, new Observer() {
            @Override
            public void onChanged(Object data) {
                handleResult((UIResult<DisplayUserCollectResult.Data>) data);
            }

            // A success is logged and passed to showData, and a failure shows its error message as
            // a toast. A null value or any other result type is ignored.
            public void handleResult(UIResult<DisplayUserCollectResult.Data> data) {
                if (data != null) {
                    if (data instanceof UIResult.Success) {
                        UIResult.Success<DisplayUserCollectResult.Data> success =
                                (UIResult.Success<DisplayUserCollectResult.Data>) data;
                        DisplayUserCollectResult.Data result = success.getData();
                        Logger.e("-->>", JSON.toJSONString(result) + " time=" + timeRange);
                        showData(result);
                    } else if (data instanceof UIResult.Failure) {
                        UIResult.Failure failure = (UIResult.Failure) data;
                        ToastUtils.showToast(failure.getErrorMsg());
                    }
                }
            }
        });

        // Sets the count to 0 and fills the static texts. An observer registered in onCreate only
        // receives values once the activity is started, so this zero does not overwrite a
        // delivered count.
        updateView();
    }

    /**
     * Drops a response whose time range differs from the current selection, so a late 7-day
     * response that arrives after 30 days was picked cannot overwrite the 30-day count. The count
     * is written only when the response type equals the info type shown.
     */
    private void showData(DisplayUserCollectResult.Data result) {
        if (result.getTime_range() != timeRange) {
            return;
        }

        if (result.getType() == infoType) {
            countView.setText(AppState.getFormattedString(R.string.count1, result.getNumber()));
        }
    }

    /**
     * Returns the epoch-millisecond time that lies millis before now, for example now minus
     * 604,800,000 for 7 days, which is used as the start of the requested period.
     */
    private long millisSince(long millis) {
        long now = System.currentTimeMillis();
        return now - millis;
    }

    private void updateView() {
        // The signed-in user's contact is required, and without it the screen closes, because
        // cases 1, 2, 3 and 5 read fields from it.
        loadContact();
        if (contact == null) {
            onBackPressed();
            return;
        }

        int count = 0;
        countView.setText(AppState.getFormattedString(R.string.count1, count));

        String name = "";
        // Each case sets the title, the collect result title built from the same name, the purpose
        // and the scene, then shows either the text content or the avatar. Any other type leaves
        // these views as the layout defines them.
        switch (infoType) {
            case 1:
                name = AppState.getStringRes(R.string.name);
                titleView.setText(name);
                collectResultTitleView.setText(AppState.getFormattedString(R.string.collect_result_title, name));
                purposeView.setText(AppState.getStringRes(R.string.used_to_perfect_network_identification));
                sceneView.setText(AppState.getStringRes(R.string.when_modify_personal_info));
                contentView.setVisibility(View.VISIBLE);
                avatarView.setVisibility(View.GONE);

                contentView.setText(contact.getName());
                break;
            case 2:
                name = AppState.getStringRes(R.string.modify_pf_ed_mobile_hint0);
                titleView.setText(name);
                collectResultTitleView.setText(AppState.getFormattedString(R.string.collect_result_title, name));
                purposeView.setText(AppState.getStringRes(R.string.used_to_register_login));
                sceneView.setText(AppState.getStringRes(R.string.when_modify_personal_info));
                contentView.setVisibility(View.VISIBLE);
                avatarView.setVisibility(View.GONE);

                // TextUtils.isEmpty covers both null and an empty string, and either one falls
                // back to the "nothing" string.
                String mobile = contact.getBindMobile();
                if (TextUtils.isEmpty(mobile)) {
                    mobile = AppState.getStringRes(R.string.nothing);
                }
                contentView.setText(mobile);
                break;
            case 3:
                name = AppState.getStringRes(R.string.email);
                titleView.setText(name);
                collectResultTitleView.setText(AppState.getFormattedString(R.string.collect_result_title, name));
                purposeView.setText(AppState.getStringRes(R.string.used_to_register_login));
                sceneView.setText(AppState.getStringRes(R.string.when_modify_personal_info));
                contentView.setVisibility(View.VISIBLE);
                avatarView.setVisibility(View.GONE);

                String email = contact.getEmail();
                if (TextUtils.isEmpty(email)) {
                    email = AppState.getStringRes(R.string.nothing);
                }
                contentView.setText(email);
                break;
            case 4:
                name = AppState.getStringRes(R.string.avatar);
                titleView.setText(name);
                collectResultTitleView.setText(AppState.getFormattedString(R.string.collect_result_title, name));
                purposeView.setText(AppState.getStringRes(R.string.used_to_improve_basic_user_info));
                sceneView.setText(AppState.getStringRes(R.string.when_modify_personal_info));
                // Only this type hides the text content and shows the avatar image instead, loaded
                // for the current account.
                contentView.setVisibility(View.GONE);
                avatarView.setVisibility(View.VISIBLE);
                avatarView.loadAvatar(AppState.getAccount());
                break;
            case 5:
                name = AppState.getStringRes(R.string.gender);
                titleView.setText(name);
                collectResultTitleView.setText(AppState.getFormattedString(R.string.collect_result_title, name));
                purposeView.setText(AppState.getStringRes(R.string.used_to_improve_basic_user_info));
                sceneView.setText(AppState.getStringRes(R.string.when_modify_personal_info));
                contentView.setVisibility(View.VISIBLE);
                avatarView.setVisibility(View.GONE);

                // Sex 1 maps to the male string and 2 to the female string; any other value,
                // including 0, shows the "nothing" string.
                int gender = contact.getSex();
                String genderText = AppState.getStringRes(R.string.nothing);
                if (gender == 1) {
                    genderText = AppState.getStringRes(R.string.male);
                } else if (gender == 2) {
                    genderText = AppState.getStringRes(R.string.female);
                }
                contentView.setText(genderText);

                break;
            case 6:
                name = AppState.getStringRes(R.string.location0);
                titleView.setText(name);
                collectResultTitleView.setText(AppState.getFormattedString(R.string.collect_result_title, name));
                purposeView.setText(AppState.getStringRes(R.string.get_user_location));
                sceneView.setText(AppState.getStringRes(R.string.clock_in_and_send_location));
                contentView.setVisibility(View.VISIBLE);
                avatarView.setVisibility(View.GONE);

                // Types 6, 7 and 8 show a fixed description string instead of data read from the
                // contact.
                contentView.setText(AppState.getStringRes(R.string.location_collect_content));
                break;
            case 7:
                name = AppState.getStringRes(R.string.main_tab_contact);
                titleView.setText(name);
                collectResultTitleView.setText(AppState.getFormattedString(R.string.collect_result_title, name));
                purposeView.setText(AppState.getStringRes(R.string.start_conference_call));
                sceneView.setText(AppState.getStringRes(R.string.scene_start_conference_call));
                contentView.setVisibility(View.VISIBLE);
                avatarView.setVisibility(View.GONE);

                contentView.setText(AppState.getStringRes(R.string.contacts_collect_content));
                break;
            case 8:
                name = AppState.getStringRes(R.string.unique_device_id);
                titleView.setText(name);
                collectResultTitleView.setText(AppState.getFormattedString(R.string.collect_result_title, name));
                purposeView.setText(AppState.getStringRes(R.string.purpose_unique_device_id));
                sceneView.setText(AppState.getStringRes(R.string.scene_unique_device_id));
                contentView.setVisibility(View.VISIBLE);
                avatarView.setVisibility(View.GONE);

                contentView.setText(AppState.getStringRes(R.string.content_unique_device_id));
                break;
            default:
                break;
        }
    }

    private void loadContact() {
        // Prefers the in-memory contact cache and falls back to the database when the cache has no
        // entry for the current account; contact stays null if both lookups miss.
        contact = ContactsDataCache.getInstance().getContact(AppState.getAccount());
        if (contact == null) {
            contact = ContactsDataCache.getInstance().getContactFromDB(AppState.getAccount());
        }
    }

    private void initViews() {
        titleView = findViewById(androidx.room.R.id.title);
        collectResultTitleView = findViewById(R.id.tv_collect_result_title);
        dateView = findViewById(R.id.tv_statistics_date);
        purposeView = findViewById(R.id.tv_purpose_content);
        sceneView = findViewById(R.id.tv_scene);
        countView = findViewById(R.id.tv_statistics_count);
        contentView = findViewById(R.id.tv_content);
        avatarView = findViewById(R.id.iv_avatar);

        // The view with id right serves as the back control in the title bar.
        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfoCollectionDetailsActivity.this.onBackPressed();
            }
        });
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectDateDialog.show(InfoCollectionDetailsActivity.this)
                        .setListener(new SelectDateDialog.OnDateSelectedListener() {
                            @Override
                            public void onDateSelected(DialogFragment dialog, View view) {
                                if (view.getId() == R.id.tv_one_month) {// 最近30天
                                    // Picking the period that is already active does nothing. A
                                    // different period updates timeRange before fetching, so
                                    // showData accepts the new response, and then the date label
                                    // is updated.
                                    if (timeRange != 1) {
                                        timeRange = 1;
                                        viewModel.fetchDisplayUserCollect(timeRange, infoType,
                                                millisSince(30L * 24 * 60 * 60 * 1000));// 30天的毫秒数
                                        updateDateText(timeRange);
                                    }
                                } else if (view.getId() == R.id.tv_seven_days) {
                                    if (timeRange != 0) {
                                        timeRange = 0;
                                        viewModel.fetchDisplayUserCollect(timeRange, infoType,
                                                millisSince(7 * 24 * 60 * 60 * 1000));// 7天的毫秒数
                                        updateDateText(timeRange);
                                    }
                                }
                                // The dialog closes for any choice, including an unchanged one;
                                // dismissAllowingStateLoss avoids the exception that dismiss
                                // throws once the activity state has been saved.
                                dialog.dismissAllowingStateLoss();
                            }
                        });
            }
        });
        StatusBarUtils.applyStatusBarPadding(this, findViewById(R.id.titlebar));
        StatusBarUtils.setLightStatusBar(this, true);
    }

    /**
     * Only ranges 0 and 1 have labels; any other value leaves the date text as it was.
     */
    private void updateDateText(int timeRange) {
        if (timeRange == 0) {
            dateView.setText(AppState.getStringRes(R.string.seven_days));
        } else if (timeRange == 1) {
            dateView.setText(AppState.getStringRes(R.string.last_30_days));
        }
    }
}
