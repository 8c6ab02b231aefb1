/*
 * Lists which of six permission groups the app currently holds, so the user can review them and
 * jump to the system settings to change them. refreshPermissions rebuilds the shared permissions
 * list from a fixed catalogue, drops anything not granted, and switches between the empty tip and
 * the normal tip. The RecyclerView adapter reads that same list. It is refreshed in onCreate after
 * initViews and again in onResume with an adapter notify, so coming back from settings shows
 * current grants.
 */
package im.yixin.b.qiye.module.policy;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SystemPermissionManagerActivity extends TActionBarActivity {

    // ui related
    private RecyclerView permissionList;
    /**
     * Created in initViews; onResume notifies it only when it is non-null.
     */
    private PermissionAdapter adapter;
    private TextView skipSettingsView;
    private View emptyTipsView;
    private View tipsView;

    /**
     * After each refresh it holds only the granted entries, in catalogue order. The adapter reads
     * both its size and its items from here.
     */
    private List<PermissionItem> permissions = new ArrayList<>();

    public static void start(Activity activity) {
        if (activity == null) return;

        Intent intent = new Intent(activity, SystemPermissionManagerActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onReceiveRemote(Remote remote) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_permission_manager);
        initViews();
        refreshPermissions();
    }

    // 权限数据刷新
    private void refreshPermissions() {
        // Clearing first stops duplicates, since onCreate and the onResume that follows it both
        // rebuild the list.
        permissions.clear();
        // 1. 存储权限
        permissions.add(new PermissionItem(
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                "存储",
                "发送设备上的照片、媒体内容和文件等功能",
                R.drawable.permission_extern_save
        ));

        // 2. 电话权限
        permissions.add(new PermissionItem(
                new String[]{Manifest.permission.READ_PHONE_STATE},
                "电话",
                "读取通话状态和移动网络信息、设备信息",
                R.drawable.permission_call_phone
        ));

        // 3. 麦克风权限
        permissions.add(new PermissionItem(
                new String[]{Manifest.permission.RECORD_AUDIO},
                "麦克风",
                "发送语音消息，进行音视频通话",
                R.drawable.permission_audio
        ));

        // 4. 位置信息权限
        permissions.add(new PermissionItem(
                new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                },
                "位置信息",
                "发送位置或考勤打卡，提供与地理位置相关的搜索",
                R.drawable.permission_location
        ));

        // 5. 相机权限
        permissions.add(new PermissionItem(
                new String[]{Manifest.permission.CAMERA},
                "相机",
                "拍摄后发送图片或视频，使用视频通话、扫一扫等功能",
                R.drawable.permission_camera
        ));

        // 6. 悬浮窗权限
        permissions.add(new PermissionItem(
                new String[]{
                        Manifest.permission.SYSTEM_ALERT_WINDOW
                },
                "悬浮窗",
                "使用语音和视频通话最小化",
                R.drawable.permission_float_window
        ));

        // Filtering goes through the iterator because removing via the list inside a for-each
        // would throw ConcurrentModificationException. The overlay entry is matched by its title
        // and checked with hasOverlayPermission, because SYSTEM_ALERT_WINDOW is a special
        // permission whose state Settings.canDrawOverlays reports.
        Iterator<PermissionItem> iter = permissions.iterator();
        while (iter.hasNext()) {
            PermissionItem item = iter.next();
            if (item.title.equals("悬浮窗")) {
                if (!hasOverlayPermission()) {
                    iter.remove();
                }
            } else {
                // An entry with several permissions stays only if all are granted. For example,
                // location drops if either fine or coarse is denied.
                if (!isGranted(item.permissions)) iter.remove();
            }
        }

        // With nothing granted, the empty tip shows and the normal tip goes INVISIBLE, keeping its
        // space. Otherwise the empty tip is GONE.
        if (permissions.size() <= 0) {
            emptyTipsView.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.INVISIBLE);
        } else {
            emptyTipsView.setVisibility(View.GONE);
            tipsView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshPermissions();
        // Redraws rows after the rebuild, for example after returning from system settings with a
        // permission revoked.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    private boolean hasOverlayPermission() {
        // Below API 23 overlay drawing is granted at install time, so it counts as held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(this);
        }
        return true;
    }

    private boolean isGranted(String[] permissions) {
        // A null or empty array counts as granted. Only PERMISSION_DENIED fails the check, and the
        // first denied permission returns false.
        if (permissions == null || permissions.length == 0) return true;

        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) return false;
        }

        return true;
    }

    private void initViews() {
        setupToolbar();

        permissionList = findViewById(R.id.permission_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        permissionList.setLayoutManager(layoutManager);

        tipsView = findViewById(R.id.tips_text);
        emptyTipsView = findViewById(R.id.empty_tips_text);

        adapter = new PermissionAdapter();
        permissionList.setAdapter(adapter);

        skipSettingsView = findViewById(R.id.skip_system_settings);
        // The label is wrapped in <u> and parsed by Html.fromHtml so it shows underlined like a
        // link.
        skipSettingsView.setText(Html.fromHtml("<u>" + getString(R.string.goto_system_setting) + "</u>"));
        skipSettingsView.setOnClickListener(view -> onSkipSettingsClicked(view));
    }

    private void onSkipSettingsClicked(View view) {
        openAppSettings();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.left_arrow);
    }

    private void openAppSettings() {
        // Opens this package's app details page in system settings, where permissions can be
        // changed. The list catches up through onResume on return.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS").setData(Uri.fromParts("package", getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Uses the raw adapter type. onBindViewHolder casts to PermissionViewHolder, which holds
     * because createItemHolder is its only holder factory.
     */
    private final class PermissionAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
            bindItemHolder((PermissionViewHolder) holder, i);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return createItemHolder(viewGroup, i);
        }

        public PermissionViewHolder createItemHolder(ViewGroup parent, int offset) {
            // attachToRoot is false because RecyclerView adds rows itself. The parent is still
            // passed so the row's layout params are resolved.
            return new PermissionViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.view_permission_item, parent, false));
        }

        public void bindItemHolder(PermissionViewHolder viewHolder, int offset){
            // offset is the adapter position and indexes the filtered permissions list directly.
            viewHolder.bind(permissions.get(offset));
        }

        @Override
        public int getItemCount() {
            return permissions.size();
        }
    }

    private final class PermissionViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView nameView;
        TextView descView;

        public PermissionViewHolder(@NonNull View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.perm_icon);
            nameView = itemView.findViewById(R.id.perm_name);
            descView = itemView.findViewById(R.id.perm_desc);
        }

        public void bind(PermissionItem item) {
            icon.setImageResource(item.iconRes);
            nameView.setText(item.title);
            descView.setText(item.description);
        }
    }

    /**
     * One catalogue entry: the permissions checked together, a display title and description, and
     * an icon resource.
     */
    public static class PermissionItem {
        /**
         * Every permission here must be granted for the entry to stay listed; refreshPermissions
         * also matches the overlay entry by title.
         */
        String[] permissions;
        String title;
        String description;
        int iconRes;

        public PermissionItem(String[] permissions, String title, String description, int iconRes) {
            this.permissions = permissions;
            this.title = title;
            this.description = description;
            this.iconRes = iconRes;
        }
    }
}
