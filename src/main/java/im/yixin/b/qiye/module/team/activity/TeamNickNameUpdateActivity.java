/*
 * Edits the current user's nickname within a team. The old nickname comes from the intent, so
 * readExtras must run before initViews puts it into the field. afterTextChanged caps the input at
 * 20 characters and keeps an "n/20" counter. Save sends the trimmed text through
 * TeamApi.updateNickname. The screen finishes when a Remote with what 10000 and action 10010
 * carries true.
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

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util2.ActionBarHelper;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.team.display.TeamApi;
import im.yixin.qiye.R;

/**
 * 修改群昵称界面
 */
public class TeamNickNameUpdateActivity extends TActionBarActivity implements TextWatcher, View.OnClickListener {

    private String teamId;
    private String nickName;

    private EditText nameEdit;

    private TextView saveButton;

    private TextView countView;

    public static void start(Context context, String teamId, String nickName) {
        Intent intent = new Intent(context, TeamNickNameUpdateActivity.class);
        intent.putExtra("EXTRA_ID", teamId);
        intent.putExtra("EXTRA_NAME", nickName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_nick_name);
        readExtras();
        initViews();
        initSaveButton();
    }

    private void initViews() {
        // countView is bound before the watcher is added and the text is set, because setText
        // immediately calls afterTextChanged, which writes to it.
        countView = (TextView) findView(R.id.input_count);
        nameEdit = (EditText) findView(R.id.et_name);
        nameEdit.addTextChangedListener(this);
        // A missing nickname gives an empty field and a counter of 0/20.
        nameEdit.setText(nickName);
        if(!TextUtils.isEmpty(nickName)){
            nameEdit.setSelection(nameEdit.getText().length());
        }
    }

    private void readExtras() {
        teamId = getIntent().getStringExtra("EXTRA_ID");
        nickName = getIntent().getStringExtra("EXTRA_NAME");
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Only a true payload for action 10010 closes the screen; a failure leaves the edit in
        // place.
        if (remote.getWhat() == 10000 && remote.getAction() == 10010) {
            boolean success = (Boolean) remote.getPayload();
            if (success) {
                TeamNickNameUpdateActivity.this.finish();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    private void updateCount(int count) {
        countView.setText(count + "/20");
    }

    private void initSaveButton() {
        saveButton = (TextView) ActionBarHelper.inflateRightButton(this, R.layout.action_right_text_button);
        saveButton.setOnClickListener(this);
        saveButton.setText(R.string.team_info_save);
    }

    @Override
    public void onClick(View v) {
        // There is no empty check here, so a blank or all-space nickname is sent as an empty
        // string after trimming.
        if (nameEdit.getText().toString().length() > 20) {
            ToastUtils.showToast(this, AppState.getStringRes(R.string.auto_gen_stringid794));
        } else {
            TeamApi.updateNickname(this, teamId, nameEdit.getText().toString().trim());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        int count = s.length();
        // Example: typing a 21st character cuts the text back to 20 and puts the cursor at the
        // end. The nested afterTextChanged sees 20 characters, and this outer call also clamps its
        // count to 20, so the counter reads 20/20.
        if(!TextUtils.isEmpty(s)  && count > 20){
            nameEdit.setText(s.subSequence(0, 20));
            nameEdit.setSelection(20);
        }
        updateCount(count > 20 ? 20 : count);
    }
}
