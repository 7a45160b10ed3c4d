/*
 * Builds a customer-contact list. A phone number comes from the "appsConfig" preferences, a QQ
 * group number is chosen by login and VIP status, and the WeChat account and email come from
 * string resources. Each row is stored as label plus value, with a parallel subtitle list.
 * ContactAdapter reads both lists by position, so every add to contactTexts is paired with an add
 * to subtitles. A tap finds the row's kind by substring match and starts a dial intent, a QQ group
 * join or a mailto intent. The int field resourceId is reused as scratch for many ids.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.util.BlueThemeUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.CustomerConsultUtil;
import com.galtenor.kxqp.util.PrefsHelper;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactActivity extends BaseActivity {
	private Context context;
	private ListView listView;
	private ContactAdapter adapter;
	private List<String> contactTexts;
	/**
	 * Parallel to contactTexts: entry i is the second line under row i. Only the phone row gets
	 * non-empty text, the work-time string.
	 */
	private  List<String> subtitles=new ArrayList<String>();
	private int resourceId;
	private String phone;
	private String email;
	private String phoneLabel;
	private String emailLabel;
	private String qqGroup;
	private String qqGroupLabel;
	private String wechatAccount;
	private String wechatLabel;


	/**
	 * Opened in onCreate and read for the logged-in flag, in both onCreate and handleItemClick.
	 */
	private SharedPreferences userInfoPrefs;

	/**
	 * Sets the back button's icon and handler, then gives the button's parent the blue-theme
	 * drawable named "add_title_bg_blue" as its background.
	 */
	private void initViews() {
		resourceId = R.id.ib_conact_back;
		if(resourceId > 0) {
			ImageButton ib = (ImageButton) findViewById(resourceId);
			resourceId = R.drawable.button_back;
			if(resourceId > 0) {
				ib.setImageDrawable(getResources().getDrawable(resourceId));
			}

			ib.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
					// Hides the soft keyboard using the tapped button's window token, after finish
					// has been requested.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (Build.VERSION.SDK_INT >= 3) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				}
			});

			// This local String shadows the int field of the same name within this block.
			String resourceId = "add_title_bg" + "_blue";
			ViewParent viewParent = ib.getParent();
			if (viewParent != null && viewParent instanceof View) {
				View view = (View) viewParent;
				ViewUtil.setBackground(view, BlueThemeUtil.getDrawable(context, resourceId), "viewParent");
			}
		}
	}

	/**
	 * Checks the phone label, then the QQ group number, then the email label, and the first one
	 * the row text contains decides the action. For example, a row built as phoneLabel+phone
	 * matches the first check and opens the dialer. The QQ check reads contactTexts rather than
	 * list; onCreate passes contactTexts, so both refer to the same rows.
	 */
	public void handleItemClick(List<String> list,int position) {
		if(list != null && list.size() > 0) {
			if (phoneLabel != null && phoneLabel.length() > 0) {
				if (list.get(position).toString().contains(phoneLabel)) {
					if (phone != null && phone.length() > 0) {
						try {
							// ACTION_DIAL opens the dialer with the number filled in and does not
							// place the call.
							Uri uri = Uri.parse("tel:" + phone);
							Intent intent = new Intent(Intent.ACTION_DIAL, uri);
							ContactActivity.this.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("ContactActivity", "e:" + e.getLocalizedMessage());
						}
					}
				}else if (contactTexts.get(position).toString().contains(qqGroup)){
					SharedPreferences preferences = getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
					// True only when the stored status flag is set and isVip also holds.
					boolean state = PrefsHelper.getInstance().getBoolean(userInfoPrefs,CommonData.USER_STATUS) && PrefsHelper.getInstance().isVip(context);

					// The key is read from "vip_qgk" or "qgk" depending on status, with the
					// matching string resource used when the preference is missing or empty.
					String key = preferences.getString( (state ? "vip_qgk" : "qgk"), null );
					if( key==null||key.length()==0 ){
						if( state ) resourceId = R.string.vip_qq_group_key;
						else resourceId = R.string.qq_group_key;
						if( resourceId > 0 ) key = getResources().getString(resourceId);
					}
					// The join itself is done by CustomerConsultUtil, which receives only the
					// context.
					CustomerConsultUtil.joinQQGroup(context);

				}else if (list.get(position).toString().contains(emailLabel)){
					Log.d("ContactActivity", "email");
					// With no email configured, the tap does nothing.
					if(TextUtils.isEmpty(email)){
						return;
					}
					// ACTION_SENDTO with a mailto URI targets email apps. The Throwable catch
					// keeps a device with no such app from crashing.
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
					emailIntent.setData(Uri.parse("mailto:"+ email));
					try {
						startActivity(emailIntent);
					} catch (Throwable e) {
						e.printStackTrace();
						Log.d("ContactActivity", "exception = " + e.getMessage());
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		userInfoPrefs = getSharedPreferences("USERINFO", MODE_MULTI_PROCESS);
		// The layout is inflated by name through BlueThemeUtil. If that returns null, no content
		// is set and none of the list setup below runs.
		View view = BlueThemeUtil.inflateView(context,"lyl_contact");
		if(view != null) {
			setContentView(view);
			initViews();
			TextView title = (TextView) findViewById(R.id.title);
			title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("ContactActivity", "onClick: BuildConfig.BUILD_LOG_SWITCH = false");
				}
			});

			contactTexts = new ArrayList<>();
			SharedPreferences preferences = getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
			//客服电话
			String tel = preferences.getString("tel", null);
			Log.d("ContactActivity", "telephone = " + tel);
			// This string becomes the subtitle of the phone row.
			String introText = (resourceId = R.string.work_time) != 0 ? getResources().getString(resourceId) : "";


			subtitles.clear();
			if( (resourceId = R.string.phone_name ) > 0 ){
				phoneLabel = getResources().getString(resourceId);
				resourceId = R.layout.lyl_contact;
				// The phone row is added only when the "tel" preference is non-empty. Otherwise
				// phone stays null and a tap cannot reach the dialer.
				if( tel!=null&&tel.length()!=0&&resourceId > 0 ){
					phone=tel;
					contactTexts.add(phoneLabel+phone);
					subtitles.add(introText);
				}
			}

			//QQ群标签、值初始化
			String qq_group = null;
			boolean state = PrefsHelper.getInstance().getBoolean(userInfoPrefs,CommonData.USER_STATUS);
			Log.d("ContactActivity", "status = " + state);
			// VIP narrows the status: state ends true only for a logged-in VIP.
			state = state && PrefsHelper.getInstance().isVip(context);
			String vipIntro = state ? ResourceUtil2.getString(context, R.string.vip_qq) : "";
			// The preference key is "vip_qg" for VIP users and "qg" otherwise. vipIntro adds extra
			// text to the row only for VIP users.
			qq_group = preferences.getString((state ? "vip_qg" : "qg"), null);
			Log.d("ContactActivity", "qq_group = " + qq_group);

			//没有设置qq群号的时候才从res获取默认的qq群号
			if( qq_group==null||qq_group.length()==0 ){
				// Used only when no group number was stored, as a resource default chosen by the
				// same VIP state.
				if( state )resourceId = R.string.vip_qq_group;
				else resourceId = R.string.qq_group;
				if( resourceId>0 ) {
					qqGroup = getResources().getString(resourceId);
					if( (resourceId = R.string.qq_group_name ) > 0){
						qqGroupLabel = getResources().getString(resourceId);
						contactTexts.add(qqGroupLabel+qqGroup+vipIntro);
						subtitles.add("");
					}
				}
			}else {
				//否则设置qq群标签，qq群号
				if( (resourceId = R.string.qq_group_name ) > 0 ){
					// A stored group number takes the place of the resource default.
					qqGroupLabel = getResources().getString(resourceId);
					qqGroup=qq_group;
					contactTexts.add(qqGroupLabel+qqGroup+vipIntro);
					subtitles.add("");
				}
			}

			//资源文件中有公众号、邮箱时才加入到显示列表
			if((resourceId=R.string.wechat_official_accounts_value)>0){
				// The WeChat row has no tap action in handleItemClick.
				wechatAccount=getResources().getString(resourceId);
				wechatLabel = ResourceUtil2.getString(context, R.string.wechat_official_accounts);
				contactTexts.add(wechatLabel+wechatAccount);
				subtitles.add("");
			}

			if( (resourceId=R.string.email)>0 ){
				// email is also what handleItemClick checks before it builds the mailto intent.
				email = getResources().getString(resourceId);
				if( (resourceId=R.string.email_name)>0 ){
					emailLabel = getResources().getString(resourceId);
					contactTexts.add(emailLabel + email);
					subtitles.add("");
				}
			}

			if( (resourceId=R.id.lv_contact)>0 ) {
				listView = (ListView) findViewById(resourceId);
				adapter = new ContactAdapter(this, contactTexts,subtitles);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Passes contactTexts, so the click position indexes the same list the
						// adapter displays.
						handleItemClick(contactTexts,position);
					}
				});
			}
		}
	}

	long[] longValues = new long[3];

	/**
	 * Holds the activity's label and subtitle lists by reference. getView indexes both by the same
	 * position, so subtitles must be at least as long as labels.
	 */
	public class ContactAdapter extends BaseAdapter {
		private Context context;
		private  List<String> labels;
		private List<String> subtitles;

		public ContactAdapter(Context context, List<String> labels, List<String> subtitles) {
			this.context = context;
			this.labels = labels;
			this.subtitles = subtitles;
		}

		@Override
		public int getCount() {
			return labels.size();
		}

		@Override
		public Object getItem(int position) {
			return labels.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply its position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view is inflated only when none is recycled. Its ViewHolder is stored in
			// the tag so reused rows skip findViewById.
			if( convertView==null ){
				int res_id = R.layout.lyl_contact_item;
				convertView = LayoutInflater.from(context).inflate(res_id, parent, false);
				holder=new ViewHolder(convertView);
				convertView.setTag(holder);
			}else {
				holder= (ViewHolder) convertView.getTag();
			}
			holder.titleView.setText(labels.get(position));
			holder.subtitleView.setText(subtitles.get(position));
			return convertView;
		}

		class ViewHolder{
			TextView titleView;
			TextView subtitleView;
			public ViewHolder(View view){
					titleView= (TextView) view.findViewById(R.id.tv_contact_item);
					subtitleView= (TextView) view.findViewById(R.id.tv_contact_item2);
			}
		}

	}
}
