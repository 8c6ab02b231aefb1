/*
 * Base screen hosting a web view fragment under a custom action bar with a title, two configurable
 * buttons and a popup "more" menu. onCreate reads the option passed in the intent, lets the
 * subclass install the fragment, builds the title bar and fills the menu. Pages then drive the bar
 * through the WebViewTitle callbacks: title text, background colour, button labels and colours,
 * and which menu items appear. Taps on the menu and on the buttons are turned into actions run
 * against the fragment.
 */
package im.yixin.b.qiye.module.webview;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.alibaba.fastjson.JSONObject;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.popupmenu.PopupMenu;
import im.yixin.b.qiye.common.ui.views.popupmenu.PopupMenuItem;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.qiye.common.util2.ActionBarHelper;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.b.qiye.module.webview.action.TitleBtnClickAction;
import im.yixin.b.qiye.module.webview.menu.WVMenuItemFactory;
import im.yixin.b.qiye.module.webview.menu.WebViewMenuItem;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseWebViewActivity extends TActionBarActivity implements  PopupMenu.ItemClickListener, WebViewTitle, View.OnClickListener {


    public static final String EXTRA_PARAM = "EXTRA_PARAM";
    /**
     * Read from the intent extra; it may be null, and every use checks that.
     */
    protected YXWebViewFragment.Option mOption;

    /**
     * 标题栏上的两个按钮
     */
    protected TextView titleBtn1;

    protected TextView titleBtn2;

    /**
     * 标题
     */
    protected TextView mTitle;

    protected View mMenuBtn;

    private PopupMenu moreMenu;

    protected YXWebViewFragment yxWebViewFragment;

    /**
     * Backing list of the popup; it is refilled in place rather than replaced.
     */
    private List<PopupMenuItem> menuItemList;//点击按键的菜单项

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment_container);
        // Order matters: the option must be parsed first, initMenu needs mMenuBtn from initTitle,
        // and the menu items take yxWebViewFragment, which setFragment is expected to assign.
        parseIntentParam();
        setFragment();
        initTitle();
        initMenu();
        createNormalMenu();
    }

    protected void initTitle(){
        View view = ActionBarHelper.inflate(this,R.layout.common_webview_title_layout);
        mTitle = (TextView) view.findViewById(R.id.title);

        mMenuBtn = view.findViewById(R.id.menu_btn);

        mMenuBtn.setOnClickListener(this);

        titleBtn1 = (TextView) view.findViewById(R.id.title_btn1);
        titleBtn1.setOnClickListener(this);

        titleBtn2 = (TextView) view.findViewById(R.id.title_btn2);
        titleBtn2.setOnClickListener(this);


        mTitle.setTextColor(Color.BLACK);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setHomeAsUpIndicator(R.drawable.title_closed_normal);
        }
    }

    protected void createNormalMenu() {

        // Skips the rebuild when six items are already present, whatever those items are.
        if(menuItemList!=null && menuItemList.size()== 6){
            return;
        }

        setMenuList(createMenuItem(new int[]{1, 2, 3, 4, 5, 6}), BaseWebViewActivity.this);
    }

    /**
     * Maps each id 1 to 6 to its menu item in the given order; unknown ids are dropped, duplicates
     * give duplicate items, and a null array yields null, which setMenuList ignores.
     */
    public List<WebViewMenuItem> createMenuItem(int[] items){

        if(items == null){
            return null;
        }
        List<WebViewMenuItem> list = new ArrayList<>();
        for(int item : items){
            switch (item){
                case 1:
                    list.add(WVMenuItemFactory.create(BaseWebViewActivity.this, yxWebViewFragment, 1, "share2Contact", getString(R.string.menu_share_to_contact)));
                    break;
                case 2:
                    list.add(WVMenuItemFactory.create(BaseWebViewActivity.this, yxWebViewFragment, 2, "menuCircle", getString(R.string.menu_circle)));
                    break;
                case 3:
                    list.add(WVMenuItemFactory.create(BaseWebViewActivity.this, yxWebViewFragment, 3, "openBrowser", getString(R.string.menu_open_brower)));
                    break;
                case 4:
                    list.add(WVMenuItemFactory.create(BaseWebViewActivity.this, yxWebViewFragment, 4, "copyUrl", getString(R.string.menu_copy)));
                    break;
                case 5:
                    list.add(WVMenuItemFactory.create(BaseWebViewActivity.this, yxWebViewFragment, 5, "frontSize", getString(R.string.menu_front_size)));
                    break;
                case 6:
                    list.add(WVMenuItemFactory.create(BaseWebViewActivity.this, yxWebViewFragment, 6, "menuRefresh", getString(R.string.menu_refresh)));
                    break;
                default:

            }
        }
        return list;
    }

    protected void initMenu(){
        // The menu button shows only for option type 0; with no option it stays hidden.
        if( mOption != null && mOption.type==0){
            mMenuBtn.setVisibility(View.VISIBLE);
        }else {
            mMenuBtn.setVisibility(View.GONE);
        }
    }

    protected void showMenu(){
        if (null != moreMenu) {
            moreMenu.showBelow(mMenuBtn);
        }
    }

    @Override
    public void onReceiveRemote(Remote data) {

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes through the fragment; true is returned for every item, so no item reaches
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            yxWebViewFragment.close();
        }
        return true;
    }

    @Override
    public void afterLoaded() {

    }


    @Override
    public void setBackLocked(int seconds, boolean closeImmediately) {


    }

    /**
     * A null list leaves the current menu untouched.
     */
    protected void setMenuList(List<WebViewMenuItem> list, PopupMenu.ItemClickListener clickListener){

        if(list==null){
            return;
        }

        if(null == menuItemList){
            menuItemList = new ArrayList<>();
        }

        menuItemList.clear();

        if (null == moreMenu) {
            // The popup is built once over menuItemList, so the click listener of a later call is
            // not used.
            moreMenu = new PopupMenu(this, menuItemList, clickListener);
        }

        // The list is cleared and refilled before refresh, so the popup shows only the latest
        // items.
        menuItemList.addAll(list);

        moreMenu.refresh();
    }

    public int getLayout() {
        return R.layout.common_web_view;
    }

    protected abstract void setFragment();

    @Override
    public void onBackPressed() {
        // When the fragment is not visible, back does nothing, since super is never called.
        if(yxWebViewFragment.isVisible()){
            yxWebViewFragment.onBackPressed();
        }
    }

    @Override
    public void setOptionMenuVisible(boolean visible) {

    }

    protected void parseIntentParam() {
        Intent intent = getIntent();
        mOption = (YXWebViewFragment.Option) intent.getSerializableExtra(EXTRA_PARAM);
        if(null == mOption){
            return ;
        }

        //附带查询关键字生成url
        if(!StringUtils.isEmpty(mOption.searchKey)){
            // Appends the search key with "?" or "&" depending on whether a query exists: "page"
            // becomes "page?searchBizKey=k", and "page?x=1" becomes "page?x=1&searchBizKey=k".
            mOption.url=mOption.url+(mOption.url.contains("?")?"&":"?")+"searchBizKey="+mOption.searchKey;
        }
    }

    private void builtTitleButton(TextView view, boolean visible, JSONObject json){
        view.setVisibility(visible?View.VISIBLE:View.GONE);
        // json is read only when visible, so it may be null for hiding.
        if(visible){

            String title  = json.getString("name");
            if(title!=null){
                title = title.trim();
            }
            String color = json.getString("color");
            if(color!=null){
                color = color.trim();
            }
            String bgColor = json.getString("bgColor");
            if(bgColor!=null){
                bgColor = bgColor.trim();
            }
            view.setText(title);
            // The raw JSON stays on the view so onTitleBtn can send it back when tapped.
            view.setTag(json.toJSONString());
            if(StringUtils.isEmpty(color)){
                view.setTextColor(getResources().getColor(R.color.color_black_111111));
            }else {
                // Colours arrive without "#", e.g. "ff0000" becomes "#ff0000"; a malformed value
                // makes Color.parseColor throw IllegalArgumentException.
                view.setTextColor(Color.parseColor("#"+color));
            }
            // With no background colour the button is transparent with no padding; with one it
            // gets 9dp side padding. The background must be a GradientDrawable for the cast.
            if(StringUtils.isEmpty(bgColor)){
                view.setPadding(0,0,0,0);
                ((GradientDrawable)view.getBackground()).setColor(getResources().getColor(R.color.transparent));
            }else {
                view.setPadding(DensityUtils.dp2px(9.0F),0,DensityUtils.dp2px(9.0F),0);
                ((GradientDrawable)view.getBackground()).setColor(Color.parseColor("#"+bgColor));
            }
        }else {
            view.setTag(null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clears everything super saved, so a recreated activity gets no saved view or fragment
        // state.
        outState.clear();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results are forwarded only to the fragment; super is not called.
        yxWebViewFragment.onActivityResult(requestCode,resultCode,data);

    }
    @Override
    public void onItemClick(PopupMenuItem item) {

        // Every popup item is assumed to be a WebViewMenuItem; items without a jsAction do
        // nothing.
        WebViewMenuItem wvItem = (WebViewMenuItem)item;
        if(wvItem.jsAction !=null){
            wvItem.jsAction.excute();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.menu_btn:
                showMenu();
                break;
            case R.id.title_btn1:
            case R.id.title_btn2:
                onTitleBtn(v);
                break;
            default:

        }
    }


    private void onTitleBtn(View v){
        // The tag holds the JSON stored by builtTitleButton, or null if the button was hidden.
        String data = (String)v.getTag();
        JSMessage msg = new JSMessage(0,"setOptionButtons",data);
        new TitleBtnClickAction(msg,yxWebViewFragment).excute();
    }
    @Override
    public void setTitleBgColor(String color) {
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            // Unlike the button colours, this value is parsed as given, so it must already carry
            // the "#".
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
        }
    }


    @Override
    public void setTitle(String title) {
        mTitle.setText(title);
    }

    @Override
    public void builtMoreMenu(boolean hide,int[] menusList) {
        if(hide){
            mMenuBtn.setVisibility(View.GONE);
        }else {
            // A null or unknown id list leaves the previous menu, yet the button is still shown
            // and enabled.
            mMenuBtn.setEnabled(true);
            mMenuBtn.setVisibility(View.VISIBLE);
            List<WebViewMenuItem> list = createMenuItem(menusList);
            setMenuList(list,BaseWebViewActivity.this);
        }
    }

    @Override
    public void setFistVisible(boolean visible, JSONObject json) {
        builtTitleButton(titleBtn1,visible,json);
    }

    @Override
    public void setSecondVisible(boolean visible, JSONObject json) {
        builtTitleButton(titleBtn2,visible,json);
    }

    @Override
    public void resetTitleUi(){
        mTitle.setText("");
        mTitle.setTextColor(getResources().getColor(R.color.color_black_111111));

        // Type 0 keeps its menu button; other types hide it.
        if( mOption != null && mOption.type!=0){
            mMenuBtn.setVisibility(View.GONE);
        }

        // Only visibility changes, so the buttons keep their old text and tags until
        // builtTitleButton runs again.
        titleBtn1.setVisibility(View.GONE);
        titleBtn2.setVisibility(View.GONE);
    }
}
