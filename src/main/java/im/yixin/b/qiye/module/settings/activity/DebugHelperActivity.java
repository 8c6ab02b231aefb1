/*
 * Debug screen that lets the user choose a backend environment from EnvManager.EnvOption and
 * restarts the app in it. Saving stores the checked option and logs out. It then kills the app's
 * ":core" process if one is running, and after a two-second delay kills its own process.
 */
package im.yixin.b.qiye.module.settings.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import im.yixin.b.qiye.common.env.EnvManager;
import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.module.login.session.LoginHelper;
import im.yixin.qiye.R;

import java.util.List;

public class DebugHelperActivity extends TActionBarActivity implements View.OnClickListener{

    private RadioGroup envGroup;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debuger_helper);
        envGroup = (RadioGroup) findViewById(R.id.env_group);
        // One radio button per option, tagged with the option itself so onClick reads it back
        // directly; the current option starts checked.
        for (EnvManager.EnvOption option : EnvManager.EnvOption.values()) {
            RadioButton button = new RadioButton(this);
            button.setText(option.envName);
            button.setTag(option);
            envGroup.addView(button);
            button.setChecked(EnvManager.currentOption == option);
        }

        findViewById(R.id.save_exit_btn).setOnClickListener(this);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
    }

    @Override
    public void onClick(View v) {
        // The checked button's tag is saved as the new environment before logging out and killing
        // processes.
        EnvManager.saveEnv((EnvManager.EnvOption) ((RadioButton) findViewById(envGroup.getCheckedRadioButtonId())).getTag(), this);

        LoginHelper.logout(10);
        //kill process
        ActivityManager actvityManager = (ActivityManager) getContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = actvityManager.getRunningAppProcesses();
        // Stays -1 if no ":core" process is found, in which case only this process is killed.
        int pid = -1;
        for (ActivityManager.RunningAppProcessInfo procInfo : procList) {

            if ((getPackageName()+":core").equals(procInfo.processName)) {
                pid = procInfo.pid;
                System.out.println(procInfo.processName + "   " + procInfo.pid);
                break;
            }
        }
        if (pid > 0) {
            android.os.Process.killProcess(pid);
        }
        // Killing this process is posted with a 2000 ms delay on the main looper rather than done
        // inline, so this click handler returns first.
        new Handler(Looper.getMainLooper()).postDelayed(() -> killSelf(), 2000);
    }

    private static void killSelf() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
