/*
 * Final page of the self-info export: it shows the address the export went to and has an exit
 * button that finishes the host activity. The email is pushed in from outside through
 * setResultEmail.
 */
package im.yixin.b.qiye.module.policy.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.qiye.R;

/**
 * 导出自己信息：导出结果
 */
public class ExportInfoResultFragment extends TFragment {

    public static ExportInfoResultFragment newInstance() {
        return new ExportInfoResultFragment();
    }

    private TextView resultText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_export_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resultText = (TextView) view.findViewById(R.id.export_page_email_text);

        view.findViewById(R.id.exit_btn).setOnClickListener(view1 -> onExitClicked(view1));
    }

    private void onExitClicked(View view) {
        getActivity().finish();
    }

    public void setResultEmail(String email) {
        // Calls made before onViewCreated are dropped, not stored, so the email must be set after
        // the view exists.
        if (resultText == null) { return; }
        resultText.setText(email);
    }

    @Override
    public void onReceiveRemote(Remote remote) {

    }
}
