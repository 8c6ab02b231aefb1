/*
 * Asks for a group name and creates a team from the account ids passed in "EXTRA_DATAS". Confirm
 * trims the name, rejects an empty one, shows a loading dialog and calls TeamApi.createTeam.
 * Remote action 10012 closes the dialog and, if a Team came back, opens its session and finishes
 * this screen. Names are cut to 20 characters while typing, and the scroll view jumps to its
 * bottom after layout changes.
 */
package im.yixin.b.qiye.module.team.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.views.widget.ClearableEditText;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.b.qiye.module.team.display.TeamApi;
import im.yixin.qiye.R;

import java.util.ArrayList;

/**
 * 创建讨论组
 */
public class TeamCreateActivity extends TActionBarActivity implements TextWatcher, View.OnClickListener {
    private ClearableEditText nameEdit;
    private View confirmButton;

    /**
     * Account ids from the launching screen, passed unchanged to createTeam.
     */
    private ArrayList<String> selectedAccounts;

    public static void start(Activity activity, ArrayList<String> friendIds) {
        Intent intent = new Intent(activity, TeamCreateActivity.class);
        intent.putStringArrayListExtra("EXTRA_DATAS", friendIds);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_team);

        initViews();
        loadAccounts();
    }

    private void loadAccounts() {
        selectedAccounts = getIntent().getStringArrayListExtra("EXTRA_DATAS");
    }

    private void initViews() {
        nameEdit = (ClearableEditText) findView(R.id.et_name);
        nameEdit.addTextChangedListener(this);
        nameEdit.hideClearIcon();
        confirmButton = findView(R.id.btn_enter);
        confirmButton.setOnClickListener(this);

        final View scrollContent = findViewById(R.id.scroll_content);
        final int[] height = new int[1];
        // Runs on every layout pass, such as a keyboard resize, and each time posts a scroll to
        // the bottom.
        scrollContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (height[0] == 0) {
                    height[0] = scrollContent.getHeight();
                }
                scrollContent.post(new Runnable() {
                    @Override
                    public void run() {
                        // findViewById on a view with the same id returns that view itself, so
                        // this is scrollContent cast to ScrollView.
                        ScrollView scroll = (ScrollView) scrollContent.findViewById(R.id.scroll_content);
                        scroll.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        });
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        switch (remote.getAction()) {
            case 10012:
                // Dismissed before the null check, so the dialog also closes when no team came
                // back.
                LoadingDialog.dismiss();
                Team team = (Team) remote.getPayload();
                if (team != null) {
                    SessionLauncher.openTeamSession(this, team.getId());
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // A name of spaces only, like "  ", trims to empty and is rejected even though the button
        // is enabled.
        if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            ToastUtils.showToast(this, R.string.team_name_cannot_empty);
            return;
        }
        LoadingDialog.show(this, getString(R.string.loading));
        TeamApi.createTeam(this, nameEdit.getText().toString().trim(), selectedAccounts);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The button is enabled for any non-empty text, including whitespace.
        if (TextUtils.isEmpty(s)) {
            confirmButton.setEnabled(false);
        } else {
            // Example: typing a 25th character keeps the first 20 and sets the cursor at 20. The
            // nested callback then sees length 20 and does not cut again.
            if (s.length() > 20) {
                nameEdit.setText(s.subSequence(0, 20));
                nameEdit.setSelection(20);
            }
            confirmButton.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
