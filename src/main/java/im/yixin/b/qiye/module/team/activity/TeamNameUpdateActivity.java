/*
 * Shows a team's name and lets an admin change it. The onCreate order matters: views are bound,
 * then extras are read, then the admin-only save button is created, then loadTeamName fills the
 * field. Filling the field fires the text watcher, which sets the counter and the save button's
 * state, so the button must already exist. Saving sends the trimmed name through
 * TeamApi.updateTeamField with action 10009. The screen closes only when a Remote with what 10000
 * and that action reports success. Input is capped at 20 characters.
 */
package im.yixin.b.qiye.module.team.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util2.ActionBarHelper;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.ui.views.widget.ClearableEditText;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.team.display.TeamApi;
import im.yixin.qiye.R;

/**
 * 修改群名称界面
 */
public class TeamNameUpdateActivity extends TActionBarActivity implements TextWatcher, View.OnClickListener {

    private String teamId;

    private EditText nameEdit;

    private TextView tipView;

    private TextView bottomTipView;

    private Team team;

    /**
     * Taken as passed in the intent, it decides both editability and whether a save button exists;
     * it is not checked against the team.
     */
    private boolean isAdmin;

    private TextView saveButton;

    public static void start(Context context, String teamId, boolean isAdmin) {
        Intent intent = new Intent(context, TeamNameUpdateActivity.class);
        intent.putExtra("EXTRA_ID", teamId);
        intent.putExtra("EXTRA_IS_ADMIN", isAdmin);
        context.startActivity(intent);
    }

    /**
     * Posted from onDestroy with a 100 ms delay, so it runs after super.onDestroy has returned. It
     * refocuses the field and then calls showKeyboard(false).
     */
    Runnable hideKeyboardTask = new Runnable() {
        @Override
        public void run() {
            nameEdit.requestFocus();
            showKeyboard(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_name);
        initViews();
        readExtras();
        initSaveButton();
        loadTeamName();
    }

    private void initViews() {
        nameEdit = (EditText) findView(R.id.et_name);
        tipView = (TextView) findView(R.id.tv_tip);
        bottomTipView = (TextView) findView(R.id.tv_bottom_tip);
        nameEdit.addTextChangedListener(this);
    }

    /**
     * The null check is needed because non-admins never get a save button.
     */
    private void setSaveEnabled(boolean enabled) {
        if (saveButton != null) {
            saveButton.setEnabled(enabled);
            if (enabled) {
                saveButton.setTextColor(getResources().getColor(R.color.fn_green));
            } else {
                saveButton.setTextColor(getResources().getColor(R.color.fn_green_disable));
            }
        }
    }

    private void readExtras() {
        isAdmin = getIntent().getBooleanExtra("EXTRA_IS_ADMIN", false);
        teamId = getIntent().getStringExtra("EXTRA_ID");
    }

    /**
     * Requires the team to be in TeamCache, since its name is read without a null check.
     */
    private void loadTeamName() {
        team = TeamCache.getInstance().getTeam(teamId);
        if (!isAdmin) {
            nameEdit.setEnabled(false);
            bottomTipView.setVisibility(View.VISIBLE);
            ((ClearableEditText) nameEdit).hideClearIcon();
            tipView.setVisibility(View.GONE);
        }else {
            showKeyboardDelayed(nameEdit);
        }
        // setText fires onTextChanged, so the "n/20" counter and the save button state are right
        // before the user types anything.
        nameEdit.setText(team.getName());
        nameEdit.setSelection(nameEdit.getText().length());
    }

    @Override
    protected void onDestroy() {
        // 回收的时候隐藏一下键盘
        getHandler().postDelayed(hideKeyboardTask, 100);

        super.onDestroy();
    }

    private void initSaveButton() {
        if (isAdmin) {
            saveButton = (TextView) ActionBarHelper.inflateRightButton(this, R.layout.action_right_text_button);
            saveButton.setOnClickListener(this);
            saveButton.setText(R.string.team_info_save);
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // 10009 matches the action passed to updateTeamField in onClick. A false payload leaves
        // the screen open so the user can retry.
        if (remote.getWhat() == 10000 && remote.getAction() == 10009) {
            boolean success = (Boolean) remote.getPayload();
            if (success) {
                finish();
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onClick(View v) {
        // The same trimmed text is checked and sent. For example, "  Sales  " is saved as "Sales",
        // and an all-space name is refused with a toast.
        if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            ToastUtils.showToast(this, AppState.getStringRes(R.string.team_name_cannot_empty));
        } else {
            TeamApi.updateTeamField(this, teamId, nameEdit.getText().toString().trim(), TeamFieldEnum.Name, 10009);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Example: pasting 25 characters cuts the text to the first 20. That setText re-enters
        // this method with length 20, which takes the else branch, so the nested call updates the
        // counter and the save state.
        if(s.length() > 20){
            nameEdit.setText(s.subSequence(0, 20));
            nameEdit.setSelection(nameEdit.getText().length());
        }else{
            tipView.setText(s.length() + "/20");
            // The untrimmed text is tested, so a name of only spaces still enables save; onClick
            // rejects it after trimming.
            setSaveEnabled(!TextUtils.isEmpty(nameEdit.getText()));
        }
    }
}
