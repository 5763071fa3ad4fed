/*
 * Publishes a classic or dynamic magazine, chosen by the "from" extra, and then pushes its link to
 * the social channels the user ticked. onCreate fills the form and fetches hot tags on a
 * background thread; initTagLay turns that JSON into tag buttons, and buttonListener records the
 * chosen themes and activities in hotTheme and hotActivity. Sending checks the form, serializes
 * the magazine with Gson and posts the server reply back as REQUEST_DYNAMIC or REQUEST_CLASSIC.
 * That reply starts a chain of handler messages that visits each channel at most once, in a fixed
 * order, and ends in finishPub. Cover pictures go from a popup menu through onActivityResult,
 * cropping and a cloud upload whose callback stores the new URL.
 */
package com.bravilin.ui.activity.magazine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lz.EZApplication;
import com.lz.imageview.AppUtil;
import com.lz.imageview.share.NetworkChecked;
import com.lz.view.PopupMenu;
import com.lz.view.PopupMenu.IOnClickListener;
import com.lz.view.PopupMenu.ItemBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.bravilin.BaseActivity;
import com.bravilin.R;
import com.bravilin.data.magazine.classic.Activity;
import com.bravilin.data.magazine.classic.MagazineClassic;
import com.bravilin.data.vo.Magazine;
import com.bravilin.network.HttpUtil;
import com.bravilin.ui.MainActivity;
import com.bravilin.ui.activity.magazine.classic.AddDifineTagDialog;
import com.bravilin.ui.activity.magazine.classic.MoreTagDialog;
import com.bravilin.view.RoundAngleImageView;
import com.bravilin.ui.activity.magazine.classic.WebpageEditActivity;
import com.bravilin.ui.activity.magazine.dynamic.MagazineEditActivity;
import com.bravilin.ui.fragment.mycenter.MagazineFragment;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.ui.handler.PublishClassicHandler;
import com.bravilin.ui.handler.PublishDynamicHandler;
import com.lz.util.DialogUtils;
import com.bravilin.util.ImageUtils;
import com.bravilin.util.LogUtils;
import com.bravilin.util.ShareManager;
import com.bravilin.util.StringUtils;
import com.bravilin.util.UploadUtils;
import com.bravilin.util.UploadUtils.UploadToken;
import com.bravilin.util.VersionUtils;
import com.bravilin.view.GobackView;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享网页类微杂志
 */
public class WebpageShare extends BaseActivity {
	/**
	 * Used as message codes, not as activity request codes: the publish callbacks post the
	 * finished request handler under these values, and REQUEST_CAMERA carries an upload error
	 * text.
	 */
	private static final int REQUEST_DYNAMIC = 1102;
	private static final int REQUEST_CLASSIC = 1103;
	private static final int REQUEST_CAMERA = 40033;
	/**
	 * Message codes for tag data: EVT_HOT_TAG follows the hot-tag fetch, and the theme and
	 * activity codes carry the JSON for the "more" dialogs.
	 */
	private static final int EVT_HOT_TAG = 10001;// 热门标签
	private static final int EVT_THEME_TAG = 10002;// 主题标签
	private static final int EVT_ACTIVITY_TAG = 10003;// 活动标签
	/**
	 * Share steps are visited in the order circle, Sina, QQ zone, Tencent, WeChat friend, QQ
	 * friend; each step's handler queues the next one.
	 */
	private static final int EVT_SHARE_SINA = 10010;// 分享到新浪微博
	private static final int EVT_SHARE_TENCENT = 10011;// 分享到腾讯微博
	private static final int EVT_SHARE_CIRCLE = 10012;// 分享到微信朋友圈
	private static final int EVT_SHARE_WEIXIN = 10013;// 分享到微信好友
	private static final int EVT_SHARE_ZONE = 10014;// 分享到QQ空间
	private static final int EVT_SHARE_QQ = 10015;// 分享到QQ好友

	public static WebpagePreview activityPreview = null;
	public static WebpageEditActivity claasicEdit = null;

	private LinearLayout layout_cover;
	private RoundAngleImageView magazine_cover;// 封面
	private GobackView btn_back;// 返回
	private GobackView btn_send;// 发送
	private CheckBox btn_agree;// 协议按钮
	private TextView text_agree;// 协议内容
	private TextView titleView;
	private ImageView sina_icon;// 分享到新浪微博
	private ImageView circle_icon;// 分享到微信朋友圈
	private ImageView qzone_icon;// 分享到QQ空间
	private ImageView tencent_icon;// 分享到腾讯微博
	private ImageView weixin_icon;// 分享到微信
	private ImageView qq_icon;// 分享到qq

	private EditText titleEdit;// 标题

	private DisplayImageOptions options;
	private int screenWidth;// 屏幕宽度

	/**
	 * A new popup is built each time a cover is chosen. Its tag holds the PictureCallback, which
	 * onActivityResult and the upload completion read back.
	 */
	private PopupMenu mPopup = null;// 弹出选择对话框
	private UploadToken upload_token = null;// 上传令牌
	/**
	 * Callback used by the upload completion when mPopup is null. onActivityResult sets it on
	 * every result, falling back to a default cover callback.
	 */
	private PictureCallback uploadCallback = null;// 无弹出菜单时的上传回调

	/**
	 * Both start empty and are filled from the magazine in onCreate (dynamic only when
	 * re-editing). The publish replies refresh them before sharing, and they become the share
	 * title and thumbnail base.
	 */
	private String title = "";// 标题
	private String cover = "";// 封面图片

	/**
	 * Link of the published magazine, taken from the publish handler's reply; every share call
	 * sends it.
	 */
	private String magazineURL = null;
	/**
	 * onCreate sets exactly one of these two, based on "from"; the publish and cover code test
	 * magazineDynamic first and otherwise use magazineClassic.
	 */
	private Magazine magazineDynamic;
	private MagazineClassic magazineClassic;

	/**
	 * Name of the user's own tag. setUserDefineTag loads it from preferences, and the define-tag
	 * dialog's result updates it.
	 */
	private String tagDefineName = "";// 自定义标签名称

	// 标签
	private TextView wei_share_tag_hotchannel;// #编辑标签提示语
	private Button tag_define_button;// 自定义标签按钮
	private TextView more_theme_tv;// 更多按钮（主题）
	private TextView more_activity_tv;// 更多按钮（活动）
	private LinearLayout hot_theme_lay;// 热门标签布局（主题）
	private LinearLayout hot_activity_lay;// 热门标签布局（活动）

	/**
	 * True from the first publish reply until the QQ step ends the chain. While true, finishPub
	 * and resultBack need a second press before leaving.
	 */
	private boolean sharing = false;// 是否分享中
	// 标签数据
	private String tagInfo;// 标签列表
	// 所有添加的标签
	private HashMap<String, String> hotTheme;// 热门主题
	/**
	 * Selected activities, keyed by activity name with a two-element value of aid then name.
	 * buttonListener allows only one entry.
	 */
	private HashMap<String, String[]> hotActivity;// 热门活动

	/**
	 * Each flag is set when its share step first runs, so a late or repeated message for the same
	 * step does nothing.
	 */
	private boolean sina_shared = false;

	private boolean qq_shared = false;
	private boolean weixin_shared = false;
	private boolean circle_shared = false;
	private boolean zone_shared = false;
	private boolean tencent_shared = false;

	/**
	 * Content of the latest "more tags" dialog; it is emptied before a new one is built.
	 */
	private LinearLayout moreLinearlayout;// 更多标签布局

	/**
	 * Copied from the application-wide aid; initTagLay pre-selects the hot activity whose aid
	 * equals it.
	 */
	private String activityId = null;// 专题ID

	/**
	 * Dialog that edits the user's own tag; its dismiss listener, set in onCreate, reloads the tag
	 * button.
	 */
	private AddDifineTagDialog defineTagDialog;// 自定义标签输入窗口

	/**
	 * Without extras, or with a "from" other than "1" or "2", it shows a toast and finishes before
	 * any view is bound. That is why every later step can assume that a layout and one magazine
	 * exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		String from = "";
		if (null != getIntent()) {
			if (bundle == null) {
				DialogUtils.showShortToast(this, "未传递必须参数");
				finish();
				return;
			}
			from = bundle.getString("from");
			// "1" means a classic magazine: title, cover URL, tags and activities are all copied
			// from it, and the share_classic layout is used.
			if ("1".equalsIgnoreCase(from)) {
				this.activityId = EZApplication.aid;

				// 获取微杂志
				magazineClassic = (MagazineClassic) bundle.get("magazine");
				// 设置默认值
				this.title = magazineClassic.getTitle();// 标题
				this.cover = magazineClassic.getCover().getImg().getUrl();// 封面
				// Keeps the magazine's own tag list; initTagLay removes each entry that it matches
				// to a hot theme button.
				this.selectedTags = magazineClassic.getTag();// 选择的标签
				this.selectedActivity = magazineClassic.getActivity();// 选择的活动
				setContentView(R.layout.share_classic);
			} else if ("2".equalsIgnoreCase(from)) {
				// "2" means a dynamic magazine; only tags and activities are always copied, while
				// title and cover come along only on re-edit.
				this.activityId = EZApplication.aid;

				// 获取微杂志
				magazineDynamic = (Magazine) bundle.get("magazine");
				if (bundle.getBoolean("re-edit", false)) {
					// 设置默认值
					this.title = magazineDynamic.getTitle();// 标题
					this.cover = magazineDynamic.getCover();// 封面
				}
				this.selectedTags = magazineDynamic.getTag();// 选择的标签
				this.selectedActivity = magazineDynamic.getActivity();// 选择的活动
				setContentView(R.layout.share_dynamic);
			} else {
				DialogUtils.showShortToast(this, "未传递必须参数");
				finish();
				return;
			}
		}

		// 网络图片缓存策略
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true) // 内存缓存
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Config.RGB_565).build();

		// 获取可用窗口大小
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		// Pixel width of the default display; initTagLay and setMoreTag derive every row width
		// from it.
		screenWidth = display.getWidth();

		layout_cover = (LinearLayout) findViewById(R.id.layout_cover);
		magazine_cover = (RoundAngleImageView) findViewById(R.id.magazine_cover);
		btn_back = (GobackView) findViewById(R.id.btn_share_back);
		btn_send = (GobackView) findViewById(R.id.btn_share_send);
		// The send button begins with the normal send label; EVT_SHARE_CIRCLE later swaps it for a
		// label that makes it close the screen.
		btn_send.setBtnIds(R.drawable.share_unclick, R.drawable.share_click, R.string.send);
		btn_agree = (CheckBox) findViewById(R.id.btn_agree);
		text_agree = (TextView) findViewById(R.id.text_agree);
		titleView = (TextView) findViewById(R.id.webpage_center_title);
		titleView.setText(R.string.share_webpage_share);

		titleEdit = (EditText) findViewById(R.id.magazine_title);

		sina_icon = (ImageView) findViewById(R.id.share2sina_icon);
		circle_icon = (ImageView) findViewById(R.id.share2circle_icon);
		qzone_icon = (ImageView) findViewById(R.id.share2qzone_icon);
		tencent_icon = (ImageView) findViewById(R.id.share2tencent_icon);
		weixin_icon = (ImageView) findViewById(R.id.share2weixin_icon);
		qq_icon = (ImageView) findViewById(R.id.share2qq_icon);

		// One shared listener routes back, send, agreement, cover and every channel icon by view
		// id.
		btn_back.setOnClickListener(listener);
		sina_icon.setOnClickListener(listener);
		circle_icon.setOnClickListener(listener);
		qzone_icon.setOnClickListener(listener);
		tencent_icon.setOnClickListener(listener);
		weixin_icon.setOnClickListener(listener);
		qq_icon.setOnClickListener(listener);
		text_agree.setOnClickListener(listener);
		btn_send.setOnClickListener(listener);
		magazine_cover.setOnClickListener(listener);

		// 标签
		wei_share_tag_hotchannel = (TextView) findViewById(R.id.wei_share_tag_hotchannel);
		tag_define_button = (Button) findViewById(R.id.tag_define_button);
		// Its tag is the user's tag text, a String, so buttonListener treats it as a theme
		// selection.
		tag_define_button.setOnClickListener(buttonListener);

		more_theme_tv = (TextView) findViewById(R.id.more_theme_tv);
		more_theme_tv.setOnClickListener(buttonListener);
		// Text views tagged "theme" or "activity" are what buttonListener's TextView branch reads
		// to decide which list to fetch.
		more_theme_tv.setTag("theme");
		more_activity_tv = (TextView) findViewById(R.id.more_activity_tv);
		more_activity_tv.setOnClickListener(buttonListener);
		more_activity_tv.setTag("activity");
		// Must exist before initTagLay runs, because it fills them for pre-selected tags.
		hotTheme = new HashMap<String, String>();
		hotActivity = new HashMap<String, String[]>();
		hot_theme_lay = (LinearLayout) findViewById(R.id.hot_theme_lay);

		// Only the dynamic layout gets the cover and title pre-filled here; the classic values are
		// used for sharing without being shown.
		if ("2".equalsIgnoreCase(from)) {
			// 显示默认属性
			if (!AppUtil.isStrEmpty(cover)) {
				ImageLoader.getInstance().displayImage(cover, magazine_cover);
			}
			if (!AppUtil.isStrEmpty(title)) {
				titleEdit.setText(title);// 标题
			}
		}

		// 获取标签热门
		if (tagInfo == null) {
			// Nothing is fetched when this check fails, so the hot tag rows stay empty until the
			// screen is opened again.
			if (HttpUtil.getInstance().checkInternet(this)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						String path = "tag/hot.json";
						// Runs off the UI thread. The result is handed over through the tagInfo
						// field, and a message is posted only for a non-null result, so initTagLay
						// is never reached with null.
						tagInfo = HttpUtil.getInstance().magazineGetInfo(path, null, WebpageShare.this);
						if (tagInfo != null) {
							getHandler().sendEmptyMessage(EVT_HOT_TAG);
						}
					}
				}).start();
			}
		} else {
			initTagLay();
		}

		// 自定义标签
		setUserDefineTag();

		// 默认朋友圈分享
		if (ShareManager.getInstance().getWechatApi(this).isWXAppInstalled()) {
			// The circle channel starts ticked whenever WeChat is installed; other channels start
			// unticked.
			setWeixinCircle(true);
		}

		// Seeded with the stored name so the input starts from the current tag.
		defineTagDialog = new AddDifineTagDialog(this, tagDefineName);
		defineTagDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// Only a confirmed entry refreshes the button. setUserDefineTag then reloads the
				// name from preferences, so the button shows whatever is stored there.
				if (defineTagDialog.getDefineState()) {
					// 标签输入成功
					tagDefineName = defineTagDialog.getDefingTagName();
					setUserDefineTag();
				}
			}
		});
	}

	/**
	 * Set in onCreate from the magazine before initTagLay runs; initTagLay replaces null with an
	 * empty list.
	 */
	List<String> selectedTags = null;// 选择的标签
	List<Activity> selectedActivity = null;// 选择的活动

	// 初始化数据
	private void initTagLay() {
		// Builds one row of hot theme buttons and one row of hot activity buttons. It marks those
		// already on the magazine or matching activityId, and drops any button that does not fit
		// the row width.
		if (hot_theme_lay == null) {
			hot_theme_lay = (LinearLayout) findViewById(R.id.hot_theme_lay);
		}
		if (hot_activity_lay == null) {
			hot_activity_lay = (LinearLayout) findViewById(R.id.hot_activity_lay);
		}

		// Row width is the screen minus 20 dp on each side; if 20 dp maps to 60 px on a 1080 px
		// screen, the row is 960 px.
		int layWidth = screenWidth - (int) AppUtil.dip2px(this, 20) * 2;
		int totalWidth1 = 0, totalWidth2 = 0;

		if (null == selectedTags) {
			selectedTags = new ArrayList<String>();
		}

		if (null == selectedActivity) {
			selectedActivity = new ArrayList<Activity>();
		}

		try {
			// 自定义按钮
			Button user_defined = new Button(this);
			String user_definedString = "自定义";
			user_defined.setText(user_definedString);

			// Button width is measured text plus 4 dp padding each side plus 2 px. With 4 dp as 12
			// px, a 100 px label gives 126 px.
			int definedWidth = (int) (user_defined.getPaint().measureText(user_definedString)) + (int) AppUtil.dip2px(this, 4) * 2 + 2;
			LayoutParams defineParams = new LayoutParams(definedWidth, LayoutParams.WRAP_CONTENT);
			defineParams.setMargins(0, 0, (int) AppUtil.dip2px(this, 4), 0);
			user_defined.setLayoutParams(defineParams);

			user_defined.setPadding((int) AppUtil.dip2px(this, 4), (int) AppUtil.dip2px(this, 2), (int) AppUtil.dip2px(this, 4), (int) AppUtil.dip2px(this, 2));
			user_defined.setBackgroundResource(R.drawable.tag_selector);
			user_defined.setSelected(false);
			user_defined.setTextColor(0xff6f7172);
			user_defined.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);// 设置字体大小
			user_defined.setTag(user_definedString);

			// 自定义事件
			user_defined.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// 自定义输入
					defineTagDialog.setCUrrentName(tagDefineName);
					defineTagDialog.show();
				}
			});

			// The custom button's width and margin are counted first, so it always keeps its
			// place, although it is added after the themes.
			totalWidth1 = totalWidth1 + definedWidth + (int) AppUtil.dip2px(this, 4);
			// A JSONException from this parse, or from a missing array, jumps to the catch,
			// leaving whatever rows were built so far.
			JSONObject tagJson = new JSONObject(tagInfo);

			// 主题热门
			JSONArray themeArray = tagJson.getJSONArray("theme");
			for (int i = 0; i < themeArray.length(); i++) {
				String tag = (String) themeArray.get(i);
				Button button = new Button(this);
				button.setText(tag);
				int width = (int) (button.getPaint().measureText(tag)) + (int) AppUtil.dip2px(this, 4) * 2 + 2;
				LayoutParams params = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, (int) AppUtil.dip2px(this, 4), 0);

				button.setLayoutParams(params);
				button.setPadding((int) AppUtil.dip2px(this, 4), (int) AppUtil.dip2px(this, 2), (int) AppUtil.dip2px(this, 4), (int) AppUtil.dip2px(this, 2));
				button.setBackgroundResource(R.drawable.tag_selector);
				button.setSelected(false);
				button.setTextColor(0xff6f7172);
				button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);// 设置字体大小
				button.setTag(tag);

				button.setOnClickListener(buttonListener);

				// A hot theme the magazine already has starts selected and goes into hotTheme.
				if (selectedTags.size() > 0 && selectedTags.contains(tag)) {
					// 选择的标签列表
					hotTheme.put(tag, tag);
					button.setSelected(true);
					button.setTextColor(0xffc11924);
					// Removing the match leaves selectedTags holding only names not shown as hot
					// buttons; the publish methods test new tags against what remains.
					selectedTags.remove(tag);// 删除选择的标签
				}
				totalWidth1 = totalWidth1 + width + (int) AppUtil.dip2px(this, 4);
				// 当前控件总宽度小于布局宽度则加入当前布局
				if (totalWidth1 <= layWidth) {
					// The running total only grows, so once one theme overflows, every later theme
					// is left out too. The custom button is then added after the loop regardless
					// of the total.
					hot_theme_lay.addView(button);
				}
			}

			// 自定义主题放在最后
			hot_theme_lay.addView(user_defined);

			// 活动热门
			JSONArray activityArray = tagJson.getJSONArray("activity");
			for (int i = 0; i < activityArray.length(); i++) {
				JSONObject activityJson = activityArray.getJSONObject(i);
				String tag = activityJson.getString("name");
				Button button = new Button(this);
				button.setText(tag);
				int width = (int) (button.getPaint().measureText(tag)) + (int) AppUtil.dip2px(this, 4) * 2 + 2;
				LayoutParams params = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
				button.setLayoutParams(params);
				params.setMargins(0, 0, (int) AppUtil.dip2px(this, 4), 0);

				button.setPadding((int) AppUtil.dip2px(this, 4), (int) AppUtil.dip2px(this, 2), (int) AppUtil.dip2px(this, 4), (int) AppUtil.dip2px(this, 2));
				button.setBackgroundResource(R.drawable.tag_selector);
				button.setSelected(false);
				button.setTextColor(0xff6f7172);
				button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);// 设置字体大小
				button.setText(tag);

				String[] tagString = new String[2];
				// The button's tag is aid then name. This String[] type is how buttonListener
				// tells activity buttons from theme buttons.
				tagString[0] = activityJson.getString("aid");
				tagString[1] = tag;
				button.setTag(tagString);
				button.setOnClickListener(buttonListener);

				// 设置选中
				for (int j = 0; j < selectedActivity.size(); j++) {
					// A selected activity matches when this button's name ends with its name; the
					// first match is selected and removed from the list, so it cannot match again.
					if (tagString[1].endsWith(selectedActivity.get(j).getAname())) {
						// 匹配则选中，否则不处理
						hotActivity.put(tagString[1], tagString);
						button.setSelected(true);
						button.setTextColor(0xffc11924);
						selectedActivity.remove(j);// 删除选择的标签
						break;
					}
				}

				// Independently of the magazine's own activities, the button whose aid equals
				// activityId is also selected.
				if (activityId != null) {
					// 选中后的样式
					if (activityId.equals(tagString[0])) {
						hotActivity.put(tagString[1], tagString);
						button.setSelected(true);
						button.setTextColor(0xffc11924);
						button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);// 设置字体大小
					}
				}
				totalWidth2 = totalWidth2 + width + (int) AppUtil.dip2px(this, 4);
				// Same overflow rule as the theme row: after the first activity that would exceed
				// layWidth, no more are added.
				if (totalWidth2 <= layWidth) {
					hot_activity_lay.addView(button);
				}
			}
		} catch (JSONException e) {
			// A parse failure is only logged; the rows keep the buttons added before the failure.
			e.printStackTrace();
		}
	}

	/**
	 * Hides any keyboard that focus on the title field brought up whenever the screen returns to
	 * the front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		hideKeyboard();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 设置自定义标签
	 */
	private void setUserDefineTag() {
		// 获取自定义数据
		SharedPreferences sharedPreferences = getSharedPreferences("defingTag", Context.MODE_PRIVATE);
		// Reads key "defineTagName" from the private "defingTag" preferences; an empty or missing
		// value hides the button.
		tagDefineName = sharedPreferences.getString("defineTagName", "");
		if (!tagDefineName.equalsIgnoreCase("")) {
			tag_define_button.setText(tagDefineName);
			tag_define_button.setTag(tagDefineName);
			tag_define_button.setVisibility(View.VISIBLE);
		} else {
			tag_define_button.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示更多标签
	 * 
	 * @param tagName
	 * @param contentString
	 * @return
	 * @throws JSONException
	 */
	public LinearLayout setMoreTag(String tagName, String contentString) throws JSONException {
		// Returns a vertical layout of wrapped rows holding one button per entry of contentString.
		// The "theme" branch reads a JSON array of strings, and any other name reads an array of
		// objects with "name" and "aid". Selection styles follow hotTheme or hotActivity.
		LinearLayout moreLinearLayout = new LinearLayout(WebpageShare.this);
		LayoutParams layParam = new LayoutParams(screenWidth, LayoutParams.WRAP_CONTENT);
		moreLinearLayout.setLayoutParams(layParam);
		moreLinearLayout.setBackgroundColor(Color.WHITE);
		moreLinearLayout.setOrientation(LinearLayout.VERTICAL);
		// Usable row width, the same screen-minus-40 dp figure that initTagLay uses.
		int childWidth = screenWidth - (int) AppUtil.dip2px(this, 20) * 2; // 布局的实际宽度

		if (tagName.equalsIgnoreCase("theme")) {
			// 热门主题
			JSONArray themeArray = new JSONArray(contentString);
			// The visible custom tag joins the theme list as its last entry, so it can be picked
			// here too.
			if (tag_define_button.getVisibility() == View.VISIBLE) {
				themeArray.put(tag_define_button.getText().toString());
			}
			Button[] buttons = new Button[themeArray.length()];
			int[] buttonsWidth = new int[themeArray.length()];

			for (int i = 0; i < themeArray.length(); i++) {
				Button button = new Button(this);
				button.setText((String) themeArray.get(i));
				int width = (int) (button.getPaint().measureText((String) themeArray.get(i))) + (int) AppUtil.dip2px(this, 4) * 2 + 2;
				LayoutParams params = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, (int) AppUtil.dip2px(this, 4), 0);
				button.setLayoutParams(params);
				button.setPadding((int) AppUtil.dip2px(this, 4), (int) AppUtil.dip2px(this, 2), (int) AppUtil.dip2px(this, 4), (int) AppUtil.dip2px(this, 2));
				button.setBackgroundResource(R.drawable.tag_selector);

				// 是否选中标签
				if (hotTheme.containsKey((String) themeArray.get(i))) {
					// Already-selected themes start selected, red, and at a 24 px text size;
					// others use 14 dp grey text.
					button.setSelected(true);
					button.setTextColor(0xffc11924);
					button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24);// 设置字体大小
				} else {
					button.setSelected(false);
					button.setTextColor(0xff6f7172);
					button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);// 设置字体大小
				}

				button.setTag((String) themeArray.get(i));
				button.setOnClickListener(buttonListener); // 被选中后更改标签的样式
				int componentWidth = width + (int) AppUtil.dip2px(this, 4);
				buttons[i] = button;
				buttonsWidth[i] = componentWidth;
			}

			// symbol holds the index of the last button in each row, starting with -1. For widths
			// 400, 400, 300 and 500 against 960, the total reaches 1100 at index 2, so "1" is
			// recorded and the count restarts at 300. The end marker "3" then gives rows 0–1 and
			// 2–3.
			int row = 1;// 总行数
			int totalWidth = 0; // 累计子控件宽度
			Vector<String> symbol = new Vector<String>();
			symbol.add("-1");
			for (int i = 0; i < buttonsWidth.length; i++) {
				totalWidth = totalWidth + buttonsWidth[i];
				if (totalWidth > childWidth) {
					row++; // 行数加一
					totalWidth = buttonsWidth[i];
					symbol.add("" + (i - 1));
				}
			}
			// The final marker closes the last row. With an empty array, symbol is just -1 and -1,
			// giving one empty row.
			symbol.add("" + (buttonsWidth.length - 1));

			// 记录父布局总行数和每一行分开到的子控件位置
			LinearLayout[] childLayouts = new LinearLayout[row];
			for (int i = 0; i < row; i++) {
				childLayouts[i] = new LinearLayout(this);
				childLayouts[i].setLayoutParams(new LayoutParams(screenWidth, LayoutParams.WRAP_CONTENT));
				childLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
				childLayouts[i].setPadding((int) AppUtil.dip2px(this, 20), (int) AppUtil.dip2px(this, 4), (int) AppUtil.dip2px(this, 20), (int) AppUtil.dip2px(this, 4));
			}

			// 序列化控件
			for (int i = 0; i < row; i++) {
				// Row i spans from the previous marker plus one to its own marker, inclusive.
				int startPosition = Integer.parseInt(symbol.get(i)) + 1;
				int endPosition = Integer.parseInt(symbol.get(i + 1));
				for (int j = startPosition; j <= endPosition; j++) {
					childLayouts[i].addView(buttons[j]);
				}
				moreLinearLayout.addView(childLayouts[i]);
			}

		} else {
			// 热门活动
			JSONArray activityArray = new JSONArray(contentString);
			Button[] buttons = new Button[activityArray.length()];
			int[] buttonsWidth = new int[activityArray.length()];

			for (int i = 0; i < activityArray.length(); i++) {
				JSONObject actJson = activityArray.getJSONObject(i);
				String actName = actJson.getString("name");
				String actID = actJson.getString("aid");

				Button button = new Button(this);
				button.setText(actName);
				int width = (int) (button.getPaint().measureText(actName)) + (int) AppUtil.dip2px(this, 4) * 2 + 2;
				LayoutParams params = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, (int) AppUtil.dip2px(this, 4), 0);
				button.setLayoutParams(params);
				button.setPadding((int) AppUtil.dip2px(this, 4), (int) AppUtil.dip2px(this, 2), (int) AppUtil.dip2px(this, 4), (int) AppUtil.dip2px(this, 2));
				button.setBackgroundResource(R.drawable.tag_selector);

				// 是否选中标签
				if (hotActivity.containsKey(actName)) {
					// Selection here follows hotActivity keys, which are activity names.
					button.setSelected(true);
					button.setTextColor(0xffc11924);// 设置字体颜色
					button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);// 设置字体大小
				} else {
					button.setSelected(false);
					button.setTextColor(0xff6f7172);// 设置字体颜色
					button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);// 设置字体大小
				}

				String[] tagString = new String[2];
				tagString[0] = actID;
				tagString[1] = actName;
				button.setTag(tagString);
				button.setOnClickListener(buttonListener);
				int componentWidth = width + (int) AppUtil.dip2px(this, 4);
				buttons[i] = button;
				buttonsWidth[i] = componentWidth;
			}

			// Same row-splitting as the theme branch, applied to the activity button widths.
			int row = 1;// 总行数
			int totalWidth = 0; // 累计子控件宽度
			Vector<String> symbol = new Vector<String>();
			symbol.add("-1");
			for (int i = 0; i < buttonsWidth.length; i++) {
				totalWidth = totalWidth + buttonsWidth[i];
				if (totalWidth > childWidth) {
					row++; // 行数加一
					totalWidth = buttonsWidth[i];
					symbol.add("" + (i - 1));
				}
			}
			symbol.add("" + (buttonsWidth.length - 1));

			// 记录父布局总行数和每一行分开到的子控件位置
			LinearLayout[] childLayouts = new LinearLayout[row];
			for (int i = 0; i < row; i++) {
				childLayouts[i] = new LinearLayout(this);
				childLayouts[i].setLayoutParams(new LayoutParams(screenWidth, LayoutParams.WRAP_CONTENT));
				childLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
				childLayouts[i].setPadding((int) AppUtil.dip2px(this, 20), (int) AppUtil.dip2px(this, 4), (int) AppUtil.dip2px(this, 20), (int) AppUtil.dip2px(this, 4));
			}

			// 序列化控件
			for (int i = 0; i < row; i++) {
				int startPosition = Integer.parseInt(symbol.get(i)) + 1;
				int endPosition = Integer.parseInt(symbol.get(i + 1));
				for (int j = startPosition; j <= endPosition; j++) {
					childLayouts[i].addView(buttons[j]);
				}
				moreLinearLayout.addView(childLayouts[i]);
			}
		}
		// The caller keeps this layout in moreLinearlayout and hands it to a MoreTagDialog.
		return moreLinearLayout;
	}

	/**
	 * Dispatches the codes this class posts through getHandler(): tag data, publish replies and
	 * the share chain steps.
	 */
	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case EVT_THEME_TAG:
			// 获取主题标签
			String themeString = (String) msg.obj;
			try {
				// Clears the previous dialog's buttons before building a new layout from the
				// fetched JSON.
				if (moreLinearlayout != null) {
					moreLinearlayout.removeAllViews();
				}
				moreLinearlayout = setMoreTag("theme", themeString);
				MoreTagDialog moreDialog = new MoreTagDialog(WebpageShare.this, moreLinearlayout, "#热门主题#");
				moreDialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						// Buttons in the dialog change hotTheme but not the row on screen. On
						// dismiss, each hot row button is re-styled by whether its text is a
						// hotTheme key.
						for (int i = 0; i < hot_theme_lay.getChildCount(); i++) {
							Button child = (Button) hot_theme_lay.getChildAt(i);
							if (hotTheme.containsKey(child.getText().toString())) {
								((Button) hot_theme_lay.getChildAt(i)).setSelected(true);
								((Button) hot_theme_lay.getChildAt(i)).setTextColor(0xffc11924);

							} else {
								((Button) hot_theme_lay.getChildAt(i)).setSelected(false);
								((Button) hot_theme_lay.getChildAt(i)).setTextColor(0xff6f7172);
							}
						}
					}
				});

				Window dialogWindow = moreDialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);

				// row1:TOP
				int y = (int) AppUtil.dip2px(this, 39) + this.layout_cover.getHeight() + (int) AppUtil.dip2px(this, 10);
				// The dialog is pinned to the top-left, 39 dp plus the cover block plus 10 dp
				// down, so it opens over the theme row.
				lp.x = 0;// 新位置X坐标
				lp.y = y;// 新位置Y坐标
				dialogWindow.setAttributes(lp);
				moreDialog.show();

			} catch (JSONException e) {
				DialogUtils.showShortToast(WebpageShare.this, "主题标签选择失败");
				e.printStackTrace();
			}
			break;
		case EVT_ACTIVITY_TAG:
			// 获取活动标签
			String activityString = (String) msg.obj;
			// Clears the previous layout before the activity dialog is built.
			if (moreLinearlayout != null) {
				moreLinearlayout.removeAllViews();
			}
			try {
				if (moreLinearlayout != null) {
					moreLinearlayout.removeAllViews();
				}
				// 加载更多标签窗口
				moreLinearlayout = setMoreTag("activity", activityString);
				MoreTagDialog moreDialog = new MoreTagDialog(WebpageShare.this, moreLinearlayout, "#热门活动#");
				moreDialog.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						for (int i = 0; i < hot_activity_lay.getChildCount(); i++) {
							Button child = (Button) hot_activity_lay.getChildAt(i);
							if (hotActivity.containsKey(child.getText().toString())) {
								((Button) hot_activity_lay.getChildAt(i)).setSelected(true);
								((Button) hot_activity_lay.getChildAt(i)).setTextColor(0xffc11924);

							} else {
								((Button) hot_activity_lay.getChildAt(i)).setSelected(false);
								((Button) hot_activity_lay.getChildAt(i)).setTextColor(0xff6f7172);
							}
						}
					}
				});

				Window dialogWindow = moreDialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);
				// row2:TOP
				int y = (int) AppUtil.dip2px(this, 39) + this.layout_cover.getHeight() + (int) AppUtil.dip2px(this, 10) + this.wei_share_tag_hotchannel.getHeight()
						+ (int) AppUtil.dip2px(this, 5) + this.hot_theme_lay.getHeight() + (int) AppUtil.dip2px(this, 4) + this.more_theme_tv.getHeight()
						+ (int) AppUtil.dip2px(this, 5);
				// The activity dialog opens lower than the theme one: the theme heading, row and
				// "more" link plus their spacing are added to the same base offset.
				lp.x = 0;// 新位置X坐标
				lp.y = y;// 新位置Y坐标
				dialogWindow.setAttributes(lp);
				moreDialog.show();

			} catch (JSONException e) {
				DialogUtils.showShortToast(WebpageShare.this, "活动标签选择失败");
				e.printStackTrace();
			}
			break;
		case EVT_HOT_TAG:
			// The hot-tag JSON is now in tagInfo, so the two rows can be built.
			initTagLay();
			break;

		case REQUEST_DYNAMIC: {
			// 弹出提示并跳转
			sharing = true;
			// The publish callback posts the finished PublishDynamicHandler as msg.obj. An empty
			// error message means success.
			final PublishDynamicHandler handler = (PublishDynamicHandler) msg.obj;
			// On success, title and cover are refreshed from the magazine and the chain starts at
			// the circle step; on failure only a toast appears, and nothing is shared.
			if (StringUtils.isEmpty(handler.getErrorMsg())) {
				title = magazineDynamic.getTitle();
				magazineURL = handler.getUrl();
				cover = magazineDynamic.getCover();
				// 开始分享
				getHandler().sendEmptyMessageDelayed(EVT_SHARE_CIRCLE, 100);
			} else {
				// sharing was already set above, so leaving now still needs a second press even
				// though nothing was shared.
				DialogUtils.showShortToast(WebpageShare.this, handler.getErrorMsg());
			}
		}
			break;
		case EVT_SHARE_SINA: {

			// Sina step: a ticked icon (non-null tag) shares and moves to QQ zone when the
			// callback reports; otherwise QQ zone follows after 100 ms.
			if (!sina_shared) {
				sina_shared = true;// 已分享

				if (sina_icon.getTag() != null) {
					// 分享到新浪微博
					String descrString = titleEdit.getText().toString();
					// Sina and Tencent get getDescription2 and a 320-wide thumbnail suffix; the
					// other channels get getDescription1 and a 160-wide one.
					ShareManager.getInstance().shareToSina(WebpageShare.this, title, getDescription2(descrString), magazineURL, cover + "?imageView2/2/w/320",
							new ShareManager.ShareCallback() {
								@Override
								public void onComplete(com.umeng.socialize.bean.SHARE_MEDIA share_media, int i) {
									// A status of 200 counts as success; any other value shows the
									// failure toast, but the chain still goes on.
									if (i == 200) {
										DialogUtils.showShortToast(WebpageShare.this, "新浪微博分享成功");
									} else {
										DialogUtils.showShortToast(WebpageShare.this, "新浪微博分享失败");
									}
									getHandler().sendEmptyMessage(EVT_SHARE_ZONE);
								}
							});
				} else {
					// 分享到QQ空间
					getHandler().sendMessageDelayed(getHandler().obtainMessage(EVT_SHARE_ZONE), 100);
				}
			}

		}
			break;

		case EVT_SHARE_TENCENT: {

			// Tencent step: shares if ticked and then waits 1000 ms before WeChat friend; an
			// unticked icon skips ahead after 100 ms.
			if (!tencent_shared) {
				tencent_shared = true;// 已分享
				// 如果选择腾讯微博，则分享到腾讯微博
				if (tencent_icon.getTag() != null) {
					// 分享到腾讯微博
					String descrString = titleEdit.getText().toString();
					ShareManager.getInstance().shareToTencent(WebpageShare.this, title, getDescription2(descrString), magazineURL, cover + "?imageView2/2/w/320",
							new ShareManager.ShareCallback() {
								@Override
								public void onComplete(com.umeng.socialize.bean.SHARE_MEDIA share_media, int i) {

									if (i == 200) {
										DialogUtils.showShortToast(WebpageShare.this, "腾讯微博分享成功");
									} else {
										DialogUtils.showShortToast(WebpageShare.this, "腾讯微博分享失败");
									}
									getHandler().sendMessageDelayed(getHandler().obtainMessage(EVT_SHARE_WEIXIN), 1000);
								}
							});
				} else {
					// 分享到微信好友
					getHandler().sendMessageDelayed(getHandler().obtainMessage(EVT_SHARE_WEIXIN), 100);
				}
			}
		}
			break;
		case EVT_SHARE_CIRCLE: {// 朋友圈分享

			// 发送按钮改为直接退出
			btn_send.setBtnIds(R.drawable.share_unclick, R.drawable.share_click, R.string.exif_flash_0);
			// From this point the send button closes the screen through finishPub, so a second tap
			// cannot publish again.
			btn_send.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 直接退出
					finishPub();
				}
			});
			// Circle step, first in the chain: shares if ticked, then Sina follows 1000 ms after
			// the callback, or 100 ms later when unticked.
			if (!circle_shared) {
				circle_shared = true;// 已分享
				// 如果选择微信朋友圈，则分享到微信朋友圈
				if (circle_icon.getTag() != null) {
					// 分享
					String descrString = titleEdit.getText().toString();
					ShareManager.getInstance().shareToCircle(WebpageShare.this, title, getDescription1(descrString), magazineURL, cover + "?imageView2/2/w/160",
							new ShareManager.ShareCallback() {
								@Override
								public void onComplete(com.umeng.socialize.bean.SHARE_MEDIA share_media, int i) {
									if (i == 200) {
										DialogUtils.showShortToast(WebpageShare.this, "微信朋友圈分享成功");
									} else {
										DialogUtils.showShortToast(WebpageShare.this, "微信朋友圈分享失败");
									}

									getHandler().sendMessageDelayed(getHandler().obtainMessage(EVT_SHARE_SINA), 1000);
								}
							});
				} else {
					// 分享到新浪微博
					getHandler().sendMessageDelayed(getHandler().obtainMessage(EVT_SHARE_SINA), 100);
				}
			}
			// The application-wide activity id is cleared once sharing starts, whether or not the
			// circle share runs.
			EZApplication.aid = null;
		}
			break;
		case EVT_SHARE_WEIXIN: {
			// WeChat friend step: shares if ticked, then moves on to QQ friend, the last step.
			if (!weixin_shared) {
				weixin_shared = true;// 已分享
				// 如果选择了微信，则分享到微信
				if (weixin_icon.getTag() != null) {
					// 分享到微信
					String descrString = titleEdit.getText().toString();
					ShareManager.getInstance().shareToWeixin(WebpageShare.this, title, getDescription1(descrString), magazineURL, cover + "?imageView2/2/w/160",
							new ShareManager.ShareCallback() {
								@Override
								public void onComplete(com.umeng.socialize.bean.SHARE_MEDIA share_media, int i) {
									if (i == 200) {
										DialogUtils.showShortToast(WebpageShare.this, "微信好友分享成功");
									} else {
										DialogUtils.showShortToast(WebpageShare.this, "微信好友分享失败");
									}

									getHandler().sendMessageDelayed(getHandler().obtainMessage(EVT_SHARE_QQ), 1000);
								}
							});
				} else {
					// 分享到QQ好友
					getHandler().sendMessageDelayed(getHandler().obtainMessage(EVT_SHARE_QQ), 100);
				}
			}
		}
			break;
		case EVT_SHARE_ZONE: {
			// QQ zone step: shares if ticked, then Tencent follows 1000 ms after the callback, or
			// 100 ms later.
			if (!zone_shared) {
				zone_shared = true;// 已分享
				// 如果选择了QQ空间 分享
				if (qzone_icon.getTag() != null) {
					// 分享到QQ空间
					String descrString = titleEdit.getText().toString();
					ShareManager.getInstance().shareToZone(WebpageShare.this, title, getDescription1(descrString), magazineURL, cover + "?imageView2/2/w/160",
							new ShareManager.ShareCallback() {
								@Override
								public void onComplete(com.umeng.socialize.bean.SHARE_MEDIA share_media, int i) {
									if (i == 200) {
										DialogUtils.showShortToast(WebpageShare.this, "QQ空间分享成功");
									} else {
										DialogUtils.showShortToast(WebpageShare.this, "QQ空间分享失败");
									}
									getHandler().sendMessageDelayed(getHandler().obtainMessage(EVT_SHARE_TENCENT), 1000);
								}
							});
				} else {
					// 分享到腾讯微博
					getHandler().sendMessageDelayed(getHandler().obtainMessage(EVT_SHARE_TENCENT), 100);
				}
			}
		}
			break;
		case EVT_SHARE_QQ: {
			// QQ friend step ends the chain: sharing is cleared and finishPub is called, so it
			// closes on the first call.
			if (!qq_shared) {
				qq_shared = true;// 已分享
				// 如果选择了QQ好友 分享
				if (qq_icon.getTag() != null) {
					// 分享到QQ
					String descrString = titleEdit.getText().toString();
					ShareManager.getInstance().shareToQQ(WebpageShare.this, title, getDescription1(descrString), magazineURL, cover + "?imageView2/2/w/160",
							new ShareManager.ShareCallback() {
								@Override
								public void onComplete(com.umeng.socialize.bean.SHARE_MEDIA share_media, int i) {
									if (i == 200) {
										DialogUtils.showShortToast(WebpageShare.this, "QQ好友分享成功");
									} else {
										DialogUtils.showShortToast(WebpageShare.this, "QQ好友分享失败");
									}
									sharing = false;
									finishPub();
								}
							});
				} else {
					// 分享结束，直接退出
					sharing = false;
					// No QQ share: the chain ends at once and the screen closes.
					finishPub();
				}
			}
		}

			break;
		case REQUEST_CLASSIC: {
			// Classic publish reply: it works like the dynamic case, but title and cover are kept
			// as they are and only the URL is taken.
			sharing = true;
			PublishClassicHandler handlerClassic = (PublishClassicHandler) msg.obj;
			if (StringUtils.isEmpty(handlerClassic.getErrorMsg())) {
				magazineURL = handlerClassic.getUrl();
				getHandler().sendEmptyMessageDelayed(EVT_SHARE_CIRCLE, 100);
			} else {
				DialogUtils.showShortToast(WebpageShare.this, handlerClassic.getErrorMsg());
			}
		}
			break;
		}
	}

	/**
	 * Sina and Tencent description: the typed text, or a default sentence quoting the title when
	 * nothing was typed.
	 */
	private String getDescription2(String desc) {
		return StringUtils.isEmpty(desc) ? "我分享了一篇微杂志《" + title + "》，请点开链接查看 " : desc;
	}

	/**
	 * Description for the other channels: the typed text, or just the title when empty.
	 */
	private String getDescription1(String desc) {
		return StringUtils.isEmpty(desc) ? title : desc;
	}

	/**
	 * Counts exit attempts across finishPub and resultBack and is never reset, so one early press
	 * arms both.
	 */
	private int exit_counts = 0;

	/**
	 * Closes the publishing flow: it finishes any open edit and preview screens, flags the
	 * magazine list for refresh, closes itself and messages MainActivity. While sharing is true,
	 * the first attempt only shows a toast.
	 */
	private void finishPub() {
		exit_counts++;
		// Example: during sharing, the first call makes exit_counts 1 and only warns; the second
		// makes it 2 and exits. When not sharing, the first call exits.
		if (sharing && exit_counts <= 1) {
			DialogUtils.showShortToast(WebpageShare.this, "确认分享完毕后，再按一次关闭");
		} else {
			if (WebpageEditActivity.instance != null) {
				WebpageEditActivity.instance.finish();
			}
			// 动态
			if (MagazineEditActivity.instance != null) {
				MagazineEditActivity.instance.finish();
			}

			if (WebpagePreview.instance != null) {
				WebpagePreview.instance.finish();// 微杂志预览
			}

			// 刷新界面数据
			MagazineFragment.refreshData = true;
			// 当前界面关闭
			finish();

			// 通知主界面
			Message message = MainActivity.instance.getHandler().obtainMessage(10);
			message.arg1 = 5;
			MainActivity.instance.getHandler().sendMessage(message);

			// The static instance references are cleared after their screens were finished above,
			// so later checks skip them.
			WebpageEditActivity.instance = null;
			MagazineEditActivity.instance = null;
			WebpagePreview.instance = null;
		}
	}

	/**
	 * Back handling: it uses the same double-press guard as finishPub, then either closes the
	 * whole flow or just this screen with a slide animation.
	 */
	private void resultBack() {
		exit_counts++;
		if (sharing && exit_counts <= 1) {
			DialogUtils.showShortToast(WebpageShare.this, "确认分享完毕后，再按一次返回");
		} else {
			// textId is compared with the label that EVT_SHARE_CIRCLE sets, which only happens
			// after a successful publish; only then does back close the whole flow.
			if (btn_send.textId == R.string.exif_flash_0) {// 发表成功，直接退出
				finishPub();
			} else {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		}
	}

	/**
	 * Back is always consumed and sent to resultBack; other keys keep the default behaviour.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ok = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			resultBack();
			ok = true;
		} else {
			ok = super.onKeyDown(keyCode, event);
		}

		return ok;
	}

	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		// Hides the keyboard for whichever view has focus; nothing happens when no view is
		// focused, and any exception is swallowed.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				View v = getCurrentFocus();
				if (v != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Handles tag buttons and the two "more" links. A button's tag type decides its list: a String
	 * marks a theme and a String[] marks an activity. Map keys are always the button text.
	 */
	View.OnClickListener buttonListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view instanceof Button) {
				boolean bol = !((Button) view).isSelected();
				// A button that is not yet selected is being added; the five-theme limit is
				// checked first, so it also blocks adding an activity.
				if (bol) {
					// 添加标签，以主题为准
					if (hotTheme.size() >= 5) {
						DialogUtils.showShortToast(WebpageShare.this, "您最多只能同时添加5个标签");
					} else {
						if (view.getTag() instanceof String) {
							String key = ((Button) view).getText().toString();
							if (!hotTheme.containsKey(key)) {
								hotTheme.put(key, (String) view.getTag());
								((Button) view).setSelected(bol);
								((Button) view).setTextColor(0xffc11924);
							}
						} else {
							// 添加活动
							if (hotActivity.size() >= 1) {
								// Only one activity may be chosen; a second is refused until the
								// first is deselected.
								DialogUtils.showShortToast(WebpageShare.this, "每篇微杂志只能添加一个活动标签");
							} else {
								String key = ((Button) view).getText().toString();
								if (!hotActivity.containsKey(key)) {
									hotActivity.put(key, (String[]) view.getTag());
									((Button) view).setSelected(bol);
									((Button) view).setTextColor(0xffc11924);
								}
							}
						}
					}
				} else {
					((Button) view).setSelected(bol);
					((Button) view).setTextColor(0xff6f7172);
					// Deselection needs no limit check; it restyles the button and removes its
					// text from the matching map, if present.
					if (view.getTag() instanceof String) {
						// 删除标签，取消主题
						String key = ((Button) view).getText().toString();
						if (hotTheme.containsKey(key)) {
							hotTheme.remove(key);
						}
					} else {
						// 删除活动，取消活动
						String key = ((Button) view).getText().toString();
						if (hotActivity.containsKey(key)) {
							hotActivity.remove(key);
						}
					}
				}
			} else if (view instanceof TextView) {
				// Any other TextView must carry a String tag, or this cast fails; "theme" and
				// "activity" each start a background fetch.
				String textViewTag = (String) view.getTag();
				if (textViewTag.equalsIgnoreCase("theme")) {
					// 展现热门主题
					new Thread(new Runnable() {
						@Override
						public void run() {
							String path = "tag/theme.json";
							String resultString = HttpUtil.getInstance().magazineGetInfo(path, "", WebpageShare.this);
							if (resultString != null) {
								// The result is posted only when the fetch returned data and a
								// handler exists, so a failed request shows no dialog.
								if (getHandler() != null) {
									Message msg = new Message();
									msg.what = EVT_THEME_TAG;// 热门主题
									msg.obj = resultString;
									getHandler().sendMessage(msg);
								}
							}
						}
					}).start();
				} else if (textViewTag.equalsIgnoreCase("activity")) {
					// 获取活动标签
					new Thread(new Runnable() {
						@Override
						public void run() {
							String path = "tag/activity.json";
							String resultString = HttpUtil.getInstance().magazineGetInfo(path, "", WebpageShare.this);
							if (resultString != null) {
								if (getHandler() != null) {
									Message msg = new Message();
									msg.what = EVT_ACTIVITY_TAG;// 热门活动
									msg.obj = resultString;
									getHandler().sendMessage(msg);
								}
							}
						}
					}).start();
				}
			}
		}
	};

	/**
	 * 以下方法 设置分享图标的选择状态
	 * 
	 * @param checked
	 */
	private void setSinaState(boolean checked) {
		// A non-null tag of "checked" is the selection state read by the share steps; null means
		// the channel is skipped. The other set methods below follow the same pattern.
		if (checked) {
			sina_icon.setImageResource(R.drawable.sweibo_selected);
			sina_icon.setTag("checked");
		} else {
			sina_icon.setImageResource(R.drawable.sweibo_unselect);
			sina_icon.setTag(null);
		}
	}

	private void setWeixinState(boolean checked) {
		if (checked) {
			weixin_icon.setImageResource(R.drawable.weixin_selected);
			weixin_icon.setTag("checked");
		} else {
			weixin_icon.setImageResource(R.drawable.weixin_unselect);
			weixin_icon.setTag(null);
		}
	}

	private void setWeixinCircle(boolean checked) {
		if (checked) {
			circle_icon.setImageResource(R.drawable.circle_selected);
			circle_icon.setTag("checked");
		} else {
			circle_icon.setImageResource(R.drawable.circle_unselect);
			circle_icon.setTag(null);
		}
	}

	private void setTencentState(boolean checked) {
		if (checked) {
			tencent_icon.setImageResource(R.drawable.tweibo_selected);
			tencent_icon.setTag("checked");
		} else {
			tencent_icon.setImageResource(R.drawable.tweibo_unselect);
			tencent_icon.setTag(null);
		}
	}

	private void setQzoneState(boolean checked) {
		if (checked) {
			qzone_icon.setImageResource(R.drawable.qzone_selected);
			qzone_icon.setTag("checked");
		} else {
			qzone_icon.setImageResource(R.drawable.qzone_unselect);
			qzone_icon.setTag(null);
		}
	}

	private void setQQState(boolean checked) {
		if (checked) {
			qq_icon.setImageResource(R.drawable.qq_selected);
			qq_icon.setTag("checked");
		} else {
			qq_icon.setImageResource(R.drawable.qq_unselect);
			qq_icon.setTag(null);
		}
	}

	/**
	 * 查看协议内容
	 */
	private void showAgreements() {
		// 加载自定义界面
		LinearLayout view = (LinearLayout) LayoutInflater.from(WebpageShare.this).inflate(R.layout.view_agreements, null);
		WebView webView = (WebView) view.findViewById(R.id.webview);
		TextView textView = (TextView) view.findViewById(R.id.btn_ok);
		webView.loadUrl("http://api.publisher.example:6060/pages/system/agreements.html");

		// The OK text view in the inflated layout dismisses the agreement dialog.
		final Dialog dialog = DialogUtils.showViewDialog(this, view); // 自定义弹层
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 控制更多操作
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every channel toggle first hides the keyboard and does nothing without network
			// access; checkInternet shows the settings dialog instead.
			switch (v.getId()) {
			case R.id.btn_share_send:
				// 发布微杂志
				publishMagazine();
				break;
			case R.id.text_agree:
				showAgreements();// 查看协议
				break;
			case R.id.btn_share_back:
				// 返回动作
				hideKeyboard();
				resultBack();
				break;
			case R.id.share2sina_icon: {
				hideKeyboard();
				if (checkInternet()) {
					if (sina_icon.getTag() == null) {
						setSinaState(true);
					} else {
						setSinaState(false);
					}
				}
			}
				break;
			case R.id.share2circle_icon: {
				hideKeyboard();
				if (checkInternet()) {
					// 判断是否安装
					if (circle_icon.getTag() == null) {
						// WeChat channels can be ticked only when the app is installed and
						// supports the API; unticking needs no check.
						if (ShareManager.getInstance().getWechatApi(WebpageShare.this).isWXAppInstalled() && ShareManager.getInstance().getWechatApi(WebpageShare.this).isWXAppSupportAPI()) {
							// 已安装
							setWeixinCircle(true);
						} else {
							DialogUtils.showShortToast(WebpageShare.this, getText(R.string.share_wechat_not_supported).toString());
						}
					} else {
						setWeixinCircle(false);
					}
				}
			}
				break;
			case R.id.share2tencent_icon:
				hideKeyboard();
				if (checkInternet()) {
					if (tencent_icon.getTag() == null) {
						setTencentState(true);
					} else {
						setTencentState(false);
					}
				}
				break;
			case R.id.share2qzone_icon:
				hideKeyboard();
				if (checkInternet()) {
					if (qzone_icon.getTag() == null) {
						setQzoneState(true);
					} else {
						setQzoneState(false);
					}
				}
				break;
			case R.id.share2weixin_icon: {
				hideKeyboard();
				if (checkInternet()) {
					// 判断是否安装
					if (weixin_icon.getTag() == null) {
						if (ShareManager.getInstance().getWechatApi(WebpageShare.this).isWXAppInstalled() && ShareManager.getInstance().getWechatApi(WebpageShare.this).isWXAppSupportAPI()) {
							// 已安装
							setWeixinState(true);
						} else {
							DialogUtils.showShortToast(WebpageShare.this, getText(R.string.share_wechat_not_supported).toString());
						}
					} else {
						setWeixinState(false);
					}
				}
			}
				break;
			case R.id.share2qq_icon:
				hideKeyboard();
				if (checkInternet()) {
					if (qq_icon.getTag() == null) {
						setQQState(true);
					} else {
						setQQState(false);
					}
				}
				break;
			// Tapping the cover asks for a new picture, cropped to 640 by 360.
			case R.id.magazine_cover:
				// 设置图标
				selectPicture(magazine_cover, 640, 360);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 发布微杂志
	 */
	private void publishMagazine() {
		// Order of checks: network, then login (which leaves for the login screen), then the
		// agreement box, and only then the type-specific publish.
		hideKeyboard();
		if (checkInternet()) {
			if (!HttpUtil.getInstance().ISLOGIN) {
				DialogUtils.showShortToast(this, "请登录后发表微杂志");
				// 跳转到登录界面
				moveToLogin();
				return;
			}
			if (!btn_agree.isChecked()) {
				DialogUtils.showShortToast(this, "请先确认并勾选发布协议");
			} else {
				// 分享到动态微杂志
				if (magazineDynamic != null) {
					publishDynamic();
				} else if (magazineClassic != null) {
					// 分享到经典微杂志
					publishClassic();
				}
			}
		}
	}

	/**
	 * 发布动态微杂志
	 */
	private void publishDynamic() {

		// A non-blank typed title replaces the magazine's title; a blank field keeps the existing
		// one.
		if (titleEdit.getText().toString().trim().length() > 0) {
			magazineDynamic.setTitle(titleEdit.getText().toString().trim());
		}

		// 必须设置标题
		if (StringUtils.isEmpty(magazineDynamic.getTitle())) {
			// With no title, focus moves to the title field so the user can type at once.
			DialogUtils.showShortToast(this, "请设置微杂志标题");

			titleEdit.setFocusable(true);
			titleEdit.setFocusableInTouchMode(true);
			titleEdit.requestFocus();
			titleEdit.requestFocusFromTouch();
		} else if (StringUtils.isEmpty(magazineDynamic.getCover())) {
			// 必须设置分享封面
			DialogUtils.showShortToast(this, "请设置微杂志分享封面");
			// With no cover, the picture menu opens; publishing has to be started again after the
			// upload.
			selectPicture(magazine_cover, 640, 360);
		} else {
			// 标签
			List<String> tags = magazineDynamic.getTag();
			// Appends each selected theme not still in selectedTags to the magazine's own tag
			// list.
			if (hotTheme != null && hotTheme.size() > 0) {
				for (Iterator<String> it = hotTheme.keySet().iterator(); it.hasNext();) {
					String key = it.next(); // 标签名称
					String tagName = hotTheme.get(key); // 标签名称
					if (tagName != null && !selectedTags.contains(tagName)) {
						// 添加的标签
						tags.add(tagName);
					}
				}
			}
			magazineDynamic.setTag(tags);

			// 活动
			List<Activity> huodongs = new ArrayList<Activity>();
			// Activities are rebuilt from hotActivity alone, replacing whatever the magazine had.
			if (hotActivity != null && hotActivity.size() > 0) {
				for (Iterator<String> it = hotActivity.keySet().iterator(); it.hasNext();) {
					String key = it.next();
					String[] activityName = hotActivity.get(key);
					Activity item = new Activity();
					item.setAid(activityName[0]);
					item.setAname(activityName[1]);
					huodongs.add(item);
				}
			}
			magazineDynamic.setActivity(huodongs);

			// 提交发表，提示发表中
			DialogUtils.showShortToast(this, "微杂志上传中请稍候...");

			// Final so the callback can post it; handlerMessage reads its URL or error from
			// msg.obj.
			final PublishDynamicHandler handler = new PublishDynamicHandler();
			Bundle bundle = new Bundle();
			// An existing id is sent as "mid", which lets the request update an existing magazine;
			// the magazine travels as Gson JSON.
			if (!StringUtils.isEmpty(magazineDynamic.getMid())) {
				bundle.putString("mid", magazineDynamic.getMid());
			}
			bundle.putString("flag", "1");
			bundle.putString("magazine", new Gson().toJson(magazineDynamic));
			handler.request(this, bundle, new BaseHandler.IRequestCallBack() {
				@Override
				public void doingCallBack() {
					getHandler().sendMessage(getHandler().obtainMessage(REQUEST_DYNAMIC, handler));
				}
			});
		}
	}

	/**
	 * 判断当前网络连接方式
	 * 
	 */
	private boolean checkInternet() {
		// Returns false and opens the connection dialog when no connection is available.
		boolean flag = true;
		NetworkChecked netCheck = NetworkChecked.getInstance(WebpageShare.this.getApplicationContext());
		if (!netCheck.internetEnable()) {
			showWifiDialog();
			flag = false;
		}
		return flag;
	}

	private void showWifiDialog() {
		// The positive button calls connectWiFi(false) and opens general settings; the neutral one
		// calls connectWiFi(true) and opens Wi-Fi settings.
		Dialog dialog = new AlertDialog.Builder(WebpageShare.this)
				.setMessage(R.string.setting_share_wifi_connection)
				.setPositiveButton(getResources().getString(R.string.setting_gprs), new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						NetworkChecked netCheck = NetworkChecked.getInstance(WebpageShare.this.getApplicationContext());
						netCheck.connectWiFi(false);
						Intent intent = new Intent(Settings.ACTION_SETTINGS);
						startActivity(intent);
					}
				}).setNeutralButton(getResources().getString(R.string.setting_wifi), new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						NetworkChecked netCheck = NetworkChecked.getInstance(WebpageShare.this.getApplicationContext());
						netCheck.connectWiFi(true);
						Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
						startActivity(intent);
					}
				}).create();
		dialog.show();
	}

	/**
	 * 发布经典微杂志
	 */
	private void publishClassic() {

		// 必须设置标题
		if (StringUtils.isEmpty(title)) {
			// Only this activity's title field gets the fallback, for the share text; the classic
			// magazine's own title is not changed here.
			title = "无标题";
		}
		// 标签
		List<String> tags = magazineClassic.getTag();
		// A magazine without tags gets a new list so selected themes can be added.
		if (null == tags) {
			tags = new ArrayList<String>();
		}

		if (hotTheme != null && hotTheme.size() > 0) {
			for (Iterator<String> it = hotTheme.keySet().iterator(); it.hasNext();) {
				String key = it.next(); // 标签名称
				String tagName = hotTheme.get(key); // 标签名称
				if (tagName != null && !selectedTags.contains(tagName)) {
					// 添加的标签
					tags.add(tagName);
				}
			}
		}
		magazineClassic.setTag(tags);

		// 活动标签
		List<Activity> huodongs = new ArrayList<Activity>();
		if (hotActivity != null && hotActivity.size() > 0) {
			for (Iterator<String> it = hotActivity.keySet().iterator(); it.hasNext();) {
				String key = it.next();
				String[] activityName = hotActivity.get(key);
				Activity item = new Activity();
				item.setAid(activityName[0]);
				item.setAname(activityName[1]);
				huodongs.add(item);
			}
		}
		magazineClassic.setActivity(huodongs);

		// 提交发表，提示发表中
		DialogUtils.showShortToast(this, "微杂志上传中请稍候...");

		// Same request as the dynamic case, but the reply comes back as REQUEST_CLASSIC.
		final PublishClassicHandler handler = new PublishClassicHandler();
		Bundle bundle = new Bundle();
		if (!StringUtils.isEmpty(magazineClassic.getMid())) {
			bundle.putString("mid", magazineClassic.getMid());
		}
		bundle.putString("flag", "1");

		bundle.putString("magazine", new Gson().toJson(magazineClassic));

		handler.request(this, bundle, new BaseHandler.IRequestCallBack() {
			@Override
			public void doingCallBack() {
				getHandler().sendMessage(getHandler().obtainMessage(REQUEST_CLASSIC, handler));
			}
		});
	}

	// 图片回调
	abstract public class PictureCallback {
		/**
		 * The defaults are always overwritten by the constructor; they give the crop size and
		 * output size.
		 */
		public int width = 640;
		public int height = 360;

		PictureCallback(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public abstract void onSuccess(String url);

		public abstract void onFailed(String reason);
	}

	/**
	 * 选择分享封面
	 * 
	 * @param picture
	 *            图片控件
	 * @param width
	 *            输出宽度
	 * @param height
	 *            输出高度
	 */
	public void selectPicture(final ImageView picture, final int width, final int height) {
		// On success it stores the uploaded URL as the cover of whichever magazine exists and
		// shows it; on failure it shows the reason as a toast.
		PictureCallback callback = new PictureCallback(width, height) {
			@Override
			public void onSuccess(String url) {
				if (!StringUtils.isEmpty(url)) {
					// 保存封面
					if (magazineDynamic != null) {
						magazineDynamic.setCover(url);
					} else {
						magazineClassic.getCover().getImg().setUrl(url);
					}
					ImageLoader.getInstance().displayImage(url, picture, options);
				}
			}

			@Override
			public void onFailed(String reason) {
				DialogUtils.showShortToast(WebpageShare.this, reason);
			}
		};

		String[] items = { "相册图片", "直接拍照" };
		// Item 0 opens the picture picker and item 1 the camera, as handled in imageChooseItem.
		imageChooseItem(picture, items, callback);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes handled: 0 is a finished crop, 1 the camera, 2 the picture picker and
		// 20000 a publish retry. The social SDK's SSO handler also gets every result.
		super.onActivityResult(requestCode, resultCode, data);
		PictureCallback callback = null;
		// An open picture popup owns the callback stored in its tag. The result also goes to
		// the social login handler for this request code.
		if (mPopup != null) {
			// The popup's tag is the callback built in selectPicture.
			callback = (PictureCallback) mPopup.getTag();
		}
		if (ShareManager.getInstance().getController() != null) {
			UMSsoHandler ssoHandler = ShareManager.getInstance().getController().getConfig().getSsoHandler(requestCode);
			if (null != ssoHandler) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}

		// With no popup, a default callback with the same 640 by 360 size updates the cover view.
		if (callback == null) {
			callback = new PictureCallback(640, 360) {
				@Override
				public void onSuccess(String url) {
					if (!StringUtils.isEmpty(url)) {
						// 保存封面
						if (magazineDynamic != null) {
							magazineDynamic.setCover(url);
						} else {
							magazineClassic.getCover().getImg().setUrl(url);
						}
						ImageLoader.getInstance().displayImage(url, magazine_cover);
					}
				}

				@Override
				public void onFailed(String reason) {
					DialogUtils.showShortToast(WebpageShare.this, reason);
				}
			};
		}

		// Stored so the upload completion can reach this callback when no popup exists.
		uploadCallback = callback;

		Uri camera_uri = null;
		try {
			switch (requestCode) {
			case 0:
				if (null != data) {
					// Before Honeycomb the cropped bitmap arrives in the "data" extra; later
					// versions read the crop from the portrait path on disk.
					if (!VersionUtils.hasHoneycomb()) {
						Bundle extras = data.getExtras();
						if (null != extras) {
							// The upload name is a random UUID, lowercased with its hyphens
							// removed, plus ".jpg".
							String filepath = UUID.randomUUID().toString().toLowerCase().replaceAll("-", "") + ".jpg";
							uploadPicture(filepath, (Bitmap) extras.getParcelable("data"));
						}
						return;
					}
					ImageUtils.scanPhoto(this, ImageUtils.getProtraitPath());
					new File(ImageUtils.getProtraitPath()).exists();

					String filepath = UUID.randomUUID().toString().toLowerCase().replaceAll("-", "") + ".jpg";
					uploadPicture(filepath, BitmapFactory.decodeFile(ImageUtils.getProtraitPath()));
				}
				break;
			case 1:
				// -1 is Activity.RESULT_OK, so a cancelled camera does nothing.
				if (resultCode == -1) {
					// The crop helper's URI is preferred, with the intent's data as a fallback.
					camera_uri = ImageUtils.getCropUri();

					if ((null == camera_uri) && (null != data)) {
						camera_uri = data.getData();
					}

					if (null == camera_uri) {
						callback.onFailed("图片获取失败2");
						break;
					}
					// The crop result comes back with request code 0 and is sized by the
					// callback's width and height.
					ImageUtils.startActionCrop(this, 0, camera_uri, callback.width, callback.height, callback.width, callback.height);
				}
				break;
			case 2:
				// The picker returns its chosen paths in "share_list"; only the first path is
				// cropped.
				if (resultCode == -1) {
					Bundle bd = data.getExtras();
					if (null != bd) {
						ArrayList<String> filepath = (ArrayList<String>) data.getExtras().getSerializable("share_list");
						if (null != (filepath)) {
							File file = new File(filepath.get(0));
							if (null == callback) {
								DialogUtils.showShortToast(this, "回调处理不能为空");
								break;
							}
							ImageUtils.startActionCrop(this, 0, Uri.fromFile(file), callback.width, callback.height, callback.width, callback.height);
						} else {
							DialogUtils.showShortToast(this, "图片获取失败");
						}
					} else {
						DialogUtils.showShortToast(this, "图片获取失败");
					}
				}
				break;
			case 20000: {
				publishMagazine();
			}
				break;
			}
		} catch (Exception e) {
			// Any failure while handling the result goes to the callback as a message containing
			// the exception text.
			if ((null != callback) && (null != e)) {
				callback.onFailed("处理失败(" + e.getMessage() + ")");
				LogUtils.e(null, "处理失败", e);
			}
		}
	}

	/**
	 * 上传图片到云平台
	 * 
	 * @param picfile
	 *            上传文件名
	 * @param picdata
	 *            图片数据
	 */
	private void uploadPicture(final String picfile, final Bitmap picdata) throws Exception {
		// A token is fetched for the "picture" scope; without one the upload is dropped after a
		// toast.
		upload_token = UploadUtils.getUploadToken(this, "picture");
		if (null == upload_token) {
			DialogUtils.showShortToast(this, "获取文件上传令牌失败");
			return;
		}

		UploadManager uploadManager = new UploadManager();
		// The bitmap is converted to bytes and uploaded under picfile; completion is reported
		// asynchronously.
		uploadManager.put(ImageUtils.bitmap2Bytes(picdata), picfile, upload_token.getToken(), new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				// The result goes to the callback stored on the popup, or to the fallback callback
				// when there is no popup.
				PictureCallback cb = (mPopup != null) ? (PictureCallback) mPopup.getTag() : uploadCallback;
				// On failure the callback gets the error and REQUEST_CAMERA is posted with the
				// text; on success the public URL is the token's base followed by the file name.
				if (!info.isOK()) {
					cb.onFailed(info.error);
					getHandler().sendMessage(getHandler().obtainMessage(REQUEST_CAMERA, "图片上传失败(" + info.error + ")"));
				} else {
					cb.onSuccess(upload_token.getBase() + picfile);
					LogUtils.d(null, "upload success(" + picfile + ")");
				}
			}
		}, null);
	}

	/**
	 * 弹出图片来源选择菜单
	 * 
	 * @param v
	 *            当前选择的图片控件
	 * @param items
	 *            操作项目列表
	 * @param callback
	 *            图片回调
	 */
	private void imageChooseItem(View v, final String[] items, final PictureCallback callback) {
		// No callback means no menu.
		if (null == callback) {
			return;
		}

		ArrayList<ItemBean> list = new ArrayList<ItemBean>();
		for (int i = 0, size = items.length; i < size; i++) {
			ItemBean item = new ItemBean();
			item.setValue(items[i]);
			item.setId(i);
			list.add(item);
		}

		// An open menu is closed before a new one replaces it, so only one callback is ever stored
		// in mPopup.
		if ((null != mPopup) && mPopup.isShowing()) {
			mPopup.dismiss();
		}

		mPopup = new PopupMenu(this);
		mPopup.setData(v, list);
		// The callback travels as the popup's tag and is read back in onActivityResult and after
		// the upload.
		mPopup.setTag(callback);
		mPopup.setIOnClickListener(new IOnClickListener() {
			@Override
			public void onClick(View v, ItemBean obj) {
				// Id 0 opens PictureSelectActivity for exactly one picture with request code 2; id
				// 1 starts the camera with request code 1.
				if (obj.getId() == 0) {
					Intent intent = new Intent(WebpageShare.this, PictureSelectActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("from", 40);
					bundle.putInt("min_counts", 1);
					bundle.putInt("max_counts", 1);
					intent.putExtras(bundle);
					startActivityForResult(intent, 2);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				} else if (obj.getId() == 1) {
					ImageUtils.startActionCamera(WebpageShare.this, 1);
				}
			}
		});
	}
}
