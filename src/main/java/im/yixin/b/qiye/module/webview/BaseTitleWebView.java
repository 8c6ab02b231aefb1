/*
 * Hosts a web view fragment under a custom action bar title that holds a title label, a popup
 * "more" menu button and two configurable title buttons. onCreate reads the serialized Option from
 * the launch intent, has the subclass install yxWebViewFragment, then wires the title view and
 * menu; menu items and title button clicks are handed that fragment, so setFragment must run
 * before initTitle and createNormalMenu. The WebViewTitle methods let callers rewrite the title
 * text, background colour, menu items and both buttons. Title button clicks send the button's
 * stored JSON back to the fragment as a "setOptionButtons" message, and back, up and activity
 * results are forwarded to the fragment.
 */
package im.yixin.b.qiye.module.webview;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.qiye.common.util2.ActionBarHelper;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.CommonDialog;
import im.yixin.b.qiye.common.ui.views.popupmenu.MorePopupMenu;
import im.yixin.b.qiye.common.ui.views.popupmenu.PopupMenuItem;
import im.yixin.b.qiye.model.account.AccountHelper;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.webview.action.TitleBtnClickAction;
import im.yixin.b.qiye.module.webview.menu.WVMenuItemFactory;
import im.yixin.b.qiye.module.webview.menu.WebViewMenuItem;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTitleWebView extends TActionBarActivity implements OnClickListener,
		MorePopupMenu.OnItemClickListener, WebViewTitle {

	/**
	 * Intent key under which the serialized YXWebViewFragment.Option arrives; read in
	 * parseIntentParam.
	 */
	public static final String EXTRA_PARAM = "EXTRA_PARAM";
	protected YXWebViewFragment yxWebViewFragment;
	protected TextView mTitle;
	protected View mMenuBtn;
	protected TextView titleBtn1;
	protected TextView titleBtn2;
	protected YXWebViewFragment.Option mOption;
	/**
	 * Created once, in the first setMenuList call with a non-null list, and bound to menuItemList;
	 * that list is cleared and refilled in place so the popup's adapter shows the new items.
	 */
	private MorePopupMenu moreMenu;
	private List<PopupMenuItem> menuItemList;

	/**
	 * Shows or hides one title button from a JSON object with optional "name", "color" and
	 * "bgColor" strings; colours are hex without "#", so "ff0000" is parsed as "#ff0000", and an
	 * unparseable value makes Color.parseColor throw. The whole JSON is kept as the view tag so
	 * onTitleBtn can send it back, and a hidden button's tag is nulled. The casts require the
	 * button background to be a GradientDrawable.
	 */
	private void builtTitleButton(TextView titleBtn, boolean visible, JSONObject jsonObject) {
		titleBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (visible) {
			String btnName = jsonObject.getString("name");
			if (btnName != null) {
				btnName = btnName.trim();
			}
			String textColor = jsonObject.getString("color");
			if (textColor != null) {
				textColor = textColor.trim();
			}
			String btnBg = jsonObject.getString("bgColor");
			if (btnBg != null) {
				btnBg = btnBg.trim();
			}
			titleBtn.setText(btnName);
			titleBtn.setTag(jsonObject.toJSONString());
			if (TextUtils.isEmpty(textColor)) {
				titleBtn.setTextColor(getResources().getColor(R.color.color_black_111111));
			} else {
				titleBtn.setTextColor(Color.parseColor("#" + textColor));
			}
			if (TextUtils.isEmpty(btnBg)) {
				// With no background colour the padding is zeroed and the shape made transparent,
				// so the button reads as plain text; with one, 9dp horizontal padding leaves room
				// around the text inside the filled shape.
				titleBtn.setPadding(0, 0, 0, 0);
				GradientDrawable bg = (GradientDrawable) titleBtn.getBackground();
				bg.setColor(getResources().getColor(R.color.transparent));
			} else {
				titleBtn.setPadding(DensityUtils.dip2px(9.0F),0, DensityUtils.dip2px(9.0F), 0);
				GradientDrawable bg = (GradientDrawable) titleBtn.getBackground();
				bg.setColor(Color.parseColor("#" + btnBg));
			}
		} else {
			titleBtn.setTag(null);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_fragment_container);
		// Order matters: the option is parsed before the subclass builds its fragment from it,
		// initMenu uses the mMenuBtn found by initTitle, and createNormalMenu hands
		// yxWebViewFragment to every item.
		parseIntentParam();
		setFragment();
		initTitle();
		initMenu();

		createNormalMenu();
	}

	protected abstract void setFragment();

	protected void initTitle() {
		View view = ActionBarHelper.setupCustomView(this, R.layout.common_webview_title_layout, -1);
		mTitle = (TextView) view.findViewById(R.id.title);
		// Only when the ENABLE_WEBVIEW_CACHE preference is false (it defaults to true) does
		// tapping the title offer a dialog that clears cache and cookies and reloads.
		if (!FNPreferences.ENABLE_WEBVIEW_CACHE.getBoolean(true)) {
			mTitle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonDialog.DialogListener dialogListener = new CommonDialog.DialogListener() {

						@Override
						public void doCancelAction() {

						}

						@Override
						public void doOkAction() {
							WebView webView = (WebView) yxWebViewFragment.getWebView();
							webView.clearCache(true);
							// CookieSyncManager.getInstance throws unless createInstance has been
							// called first, so the instance is created before syncing.
							CookieSyncManager.createInstance(AccountHelper.getContext());
							CookieManager.getInstance().removeAllCookie();
							CookieSyncManager.getInstance().sync();
							webView.reload();
						}
					};
					CommonDialog.createConfirmDialog(v.getContext(), "", "是否要清除webview缓存并重新加载？", true, dialogListener).show();
				}
			});
		}
		mMenuBtn = view.findViewById(R.id.menu_btn);
		mMenuBtn.setOnClickListener(this);
		titleBtn1 = (TextView) view.findViewById(R.id.title_btn1);
		titleBtn1.setOnClickListener(this);
		titleBtn2 = (TextView) view.findViewById(R.id.title_btn2);
		titleBtn2.setOnClickListener(this);



		mTitle.setTextColor(Color.BLACK);
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeAsUpIndicator(R.drawable.title_closed_normal);
		}

	}

	/**
	 * Installs all six default items unless a six-item list is already set; builtMoreMenu can
	 * later replace it with a subset.
	 */
	protected void createNormalMenu() {
		if (menuItemList == null || menuItemList.size() != 6)
			setMenuList(createMenuItem(new int[]{1, 2, 3, 4, 5, 6}), this);
	}


	/**
	 * Maps each type code to one menu item, in the given order; unknown codes are skipped and
	 * repeated codes give repeated items. For {1, 4, 9} the result is share-to-contact then
	 * copy-link. A null array yields null, which setMenuList ignores.
	 */
	public List<WebViewMenuItem> createMenuItem(int[] shareType) {
		if (shareType == null) {
			return null;
		}
		List<WebViewMenuItem> itemList = new ArrayList<>();
		for (int i : shareType) {
			switch (i) {
				case 1://发给联系人
					itemList.add(WVMenuItemFactory.create(this,yxWebViewFragment, 
							1, "share2Contact", getString(R.string.menu_share_to_contact)));
					break;
				case 2://好友圈
					itemList.add(WVMenuItemFactory.create(this,yxWebViewFragment, 2,
							"menuCircle", getString(R.string.menu_circle)));
					break;
                case 3://在浏览器中打开
                    itemList.add(WVMenuItemFactory.create(this,yxWebViewFragment, 3,
                    		"openBrowser", getString(R.string.menu_open_brower)));
                    break;
                case 4://复制链接
                    itemList.add(WVMenuItemFactory.create(this,yxWebViewFragment, 4,
                    		"copyUrl", getString(R.string.menu_copy)));
                    break;
                case 5://字体大小
                    itemList.add(WVMenuItemFactory.create(this,yxWebViewFragment, 5,
                    		"frontSize", getString(R.string.menu_front_size)));
                    break;
                case 6://刷新
                    itemList.add(WVMenuItemFactory.create(this,yxWebViewFragment, 6,
                    		"menuRefresh", getString(R.string.menu_refresh)));
                    break;
				default:
					break;

			}
		}
		return itemList;
	}

	protected void initMenu() {
		// The menu button is shown only for option type 0, the type CommonWebView.start uses.
		if (mOption != null && mOption.type == 0) {
			mMenuBtn.setVisibility(View.VISIBLE);
		} else {
			mMenuBtn.setVisibility(View.GONE);
		}
	}

	protected void showMenu() {
		// moreMenu stays null until setMenuList has received a list, so the tap does nothing
		// before then.
		if (moreMenu != null)
			moreMenu.show(mMenuBtn);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up closes through the fragment; every item reports as handled.
		if (item.getItemId() == android.R.id.home) {
			yxWebViewFragment.close();
		}
		return true;

	}


	/**
	 * The listener is used only when the popup is first created; later calls keep the first
	 * listener.
	 */
	protected void setMenuList(List<WebViewMenuItem> menuList, MorePopupMenu.OnItemClickListener listener) {
		if (menuList != null) {
			if (menuItemList == null) {
				menuItemList = new ArrayList<>();
			}
			menuItemList.clear();
			if (moreMenu == null) {
				moreMenu = new MorePopupMenu(this, menuItemList, listener);
			}
			menuItemList.addAll(menuList);
			moreMenu.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called, so when the fragment is not visible the back press is dropped.
		if (yxWebViewFragment.isVisible()) {
			yxWebViewFragment.onBackPressed();
		}
	}

	@Override
	public void onReceiveRemote(Remote remote) {

	}

	protected void parseIntentParam() {
		mOption = (YXWebViewFragment.Option) getIntent().getSerializableExtra(EXTRA_PARAM);
		if (mOption != null && !TextUtils.isEmpty(mOption.searchKey)) {
			mOption.url = mOption.url + (mOption.url.contains("?") ? "&" : "?") + "searchBizKey=" + mOption.searchKey;
		}
	}

	public int getLayout() {
		return R.layout.common_web_view;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		yxWebViewFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(PopupMenuItem item) {
		// The cast holds because setMenuList only ever fills the popup with WebViewMenuItem
		// objects.
		final WebViewMenuItem menuItem = (WebViewMenuItem) item;
        if (menuItem.jsAction != null)
            menuItem.jsAction.excute();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.menu_btn:
				showMenu();
				break;
			case R.id.title_btn1:
			case R.id.title_btn2:
				onTitleBtn(v);
				break;
			default:
				break;
		}
	}

	private void onTitleBtn(View v) {
		// The tag is the button's JSON set by builtTitleButton.
		String jsMessage = (String) v.getTag();

		JSMessage message = new JSMessage(0, "setOptionButtons", jsMessage);
		TitleBtnClickAction action = new TitleBtnClickAction(message,yxWebViewFragment);
		action.excute();

	}

	/**
	 * 设置title背景颜色
	 */
	@Override
	public void setTitleBgColor(String bgColor) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(bgColor)));
	}

	@Override
	public void setTitle(String title) {
		mTitle.setText(title);
	}

	@Override
	public void setOptionMenuVisible(boolean visible) {
	}

	/**
	 * @param hide true为隐藏，false为显示
	 */
	@Override
	public void builtMoreMenu(boolean hide, int[] attr) {
		// Hiding leaves the item list as it was; showing re-enables the button and rebuilds items
		// from attr, and a null attr keeps the previous items.
		if (hide) {
			mMenuBtn.setVisibility(View.GONE);
		} else {
			mMenuBtn.setEnabled(true);
			mMenuBtn.setVisibility(View.VISIBLE);
			setMenuList(createMenuItem(attr), this);
		}
	}

	@Override
	public void setBackLocked(int js, boolean isLocked) {
	}

	@Override
	public void setFistVisible(boolean isVisible, JSONObject jsonObject) {
		builtTitleButton(titleBtn1, isVisible, jsonObject);
	}

	@Override
	public void setSecondVisible(boolean isVisible, JSONObject jsonObject) {
		builtTitleButton(titleBtn2, isVisible, jsonObject);
	}

	@Override
	public void resetTitleUi() {
		mTitle.setText("");
		mTitle.setTextColor(getResources().getColor(R.color.color_black_111111));
		// For type 0 the menu button stays as initMenu left it.
		if (mOption != null && mOption.type != 0) {
			mMenuBtn.setVisibility(View.GONE);
		}
		titleBtn1.setVisibility(View.GONE);
		titleBtn2.setVisibility(View.GONE);
	}

	@Override
	public void afterLoaded() {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// super is not called and the bundle is emptied, so no fragment or view state is saved for
		// recreation.
		outState.clear();
	}
}
