/*
 * Binds each RankData to one list row that holds a 3x3 grid of daren avatars and up to two ranked
 * covers. getView inflates item_rank only when no recycled view is given, and initView then looks
 * up the child views into an ItemView holder and attaches click listeners. showView refills the
 * holder from the item on every call. Taps are routed by view tag: grid cells carry a SquareDaren,
 * covers carry a SquareRanking, and the small cover avatars carry a uid String. The listeners cast
 * getContext() to RankActivity, so the adapter must be built with that activity as its context.
 */
package com.lz.social.square.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lz.magazine.WebpagePreview;
import com.lz.social.data.RankData;
import com.lz.social.data.SquareDaren;
import com.lz.social.data.SquareRanking;
import com.lz.social.mine.MyCenterActivity;
import com.bravilin.network.HttpUtil;
import com.lz.social.square.handler.UserProfileHandler;
import com.lz.social.square.ui.RankActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravilin.R;

import java.util.ArrayList;

public class SquareRankAdapter extends ArrayAdapter<RankData> {
	
	/**
	 * Scratch reference only, overwritten on every getView call; each row's real holder lives in
	 * its root view's tag.
	 */
	ItemView itemView = null;
	/**
	 * Shared by both cover author avatars, whose tag is the uid String set in showView. A
	 * case-insensitive match with the uid in HttpUtil.USERINFO opens MyCenterActivity; any other
	 * uid constructs a UserProfileHandler and keeps no reference to it. Unlike the grid listener,
	 * this one plays no transition animation.
	 */
	OnClickListener authorBgClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String uid = (String) v.getTag();
			if (((String) HttpUtil.USERINFO.get("uid")).equalsIgnoreCase(uid)) {
				Intent gintent = new Intent();
				gintent.setClass(getContext(), MyCenterActivity.class);
				gintent.putExtra("userid", uid);
				getContext().startActivity(gintent);
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("userid", uid);
				new UserProfileHandler(getContext(),bundle, uid);
			}
		}
	};
	
	/**
	 * Resource id 0 is passed because getView inflates its own layout, so ArrayAdapter's default
	 * view creation is never used.
	 */
	public SquareRankAdapter(Context context, ArrayList<RankData> entries) {
		super(context, 0, entries);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RankData item = getItem(position);
        if(convertView==null){
        	itemView = new ItemView();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_rank, null);
            initView(itemView, convertView);
        }else{
        	itemView = (ItemView) convertView.getTag();
        }
        showView(itemView,item,position);
        convertView.setTag(itemView);
		return convertView;
	}
	
	/**
	 * One listener instance serves all nine grid cells and both covers, because each reads its
	 * target from the clicked view's tag at tap time; rebinding a row only has to change tags.
	 */
	private void initView(ItemView itemView, View convertView){
		OnClickListener authorClick = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag check matters because clearDaren sets an empty cell's tag to null, so
				// taps on unfilled cells fall through here.
				if(v!=null && v.getTag()!=null){
					SquareDaren daren = (SquareDaren) v.getTag();
					RankActivity activity = (RankActivity) getContext();
					// Compared against RankActivity's uid field, not HttpUtil.USERINFO; a match
					// opens the user's own center with a slide-in animation, and anyone else goes
					// to UserProfileHandler.
					if(!daren.uid.equalsIgnoreCase(activity.uid)){
						Bundle bundle = new Bundle();
						bundle.putString("userid", daren.uid);
						new UserProfileHandler(getContext(),bundle, daren.uid);
					}else{
						Intent gintent = new Intent();
						gintent.setClass(activity, MyCenterActivity.class);
						gintent.putExtra("userid", daren.uid);
						activity.startActivity(gintent);
						activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}
				}
			}
		};
		
		OnClickListener magazineClick = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v!=null && v.getTag()!=null){
					// The tag is the SquareRanking stored by showView, and its nick, click, title
					// and mid travel to WebpagePreview as extras.
					SquareRanking rank = (SquareRanking) v.getTag();
					//点击跳转到杂志预览或者文章预览
					Intent intent = new Intent(getContext(),WebpagePreview.class);
					Bundle bundle = new Bundle();
					//文章作者昵称
					bundle.putString("nickName", rank.nick);
					//文章路径
					bundle.putString("path", rank.click);
					//文章标题
					bundle.putString("title", rank.title);
					//文章ID
					bundle.putString("mid", rank.mid);
					intent.putExtras(bundle);
					getContext().startActivity(intent);
					// overridePendingTransition must follow startActivity to apply to that launch;
					// the cast fails if the context is not a RankActivity.
					RankActivity activity = (RankActivity) getContext();
					activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		};

		itemView.layout_daren = (RelativeLayout) convertView.findViewById(R.id.layout_daren);
		itemView.author_bg_11 = (ImageView) convertView.findViewById(R.id.author_bg_11);
		itemView.author_bg_12 = (ImageView) convertView.findViewById(R.id.author_bg_12);
		itemView.author_bg_13 = (ImageView) convertView.findViewById(R.id.author_bg_13);
		itemView.author_bg_21 = (ImageView) convertView.findViewById(R.id.author_bg_21);
		itemView.author_bg_22 = (ImageView) convertView.findViewById(R.id.author_bg_22);
		itemView.author_bg_23 = (ImageView) convertView.findViewById(R.id.author_bg_23);
		itemView.author_bg_31 = (ImageView) convertView.findViewById(R.id.author_bg_31);
		itemView.author_bg_32 = (ImageView) convertView.findViewById(R.id.author_bg_32);
		itemView.author_bg_33 = (ImageView) convertView.findViewById(R.id.author_bg_33);
		
		itemView.author_bg_11.setOnClickListener(authorClick);
		itemView.author_bg_12.setOnClickListener(authorClick);
		itemView.author_bg_13.setOnClickListener(authorClick);
		itemView.author_bg_21.setOnClickListener(authorClick);
		itemView.author_bg_22.setOnClickListener(authorClick);
		itemView.author_bg_23.setOnClickListener(authorClick);
		itemView.author_bg_31.setOnClickListener(authorClick);
		itemView.author_bg_32.setOnClickListener(authorClick);
		itemView.author_bg_33.setOnClickListener(authorClick);
		
		itemView.author_name_11 = (TextView) convertView.findViewById(R.id.author_name_11);
		itemView.author_name_12 = (TextView) convertView.findViewById(R.id.author_name_12);
		itemView.author_name_13 = (TextView) convertView.findViewById(R.id.author_name_13);
		itemView.author_name_21 = (TextView) convertView.findViewById(R.id.author_name_21);
		itemView.author_name_22 = (TextView) convertView.findViewById(R.id.author_name_22);
		itemView.author_name_23 = (TextView) convertView.findViewById(R.id.author_name_23);
		itemView.author_name_31 = (TextView) convertView.findViewById(R.id.author_name_31);
		itemView.author_name_32 = (TextView) convertView.findViewById(R.id.author_name_32);
		itemView.author_name_33 = (TextView) convertView.findViewById(R.id.author_name_33);
		
		//排行封面
		itemView.layout1 = (RelativeLayout) convertView.findViewById(R.id.layout1);
		itemView.layout2 = (RelativeLayout) convertView.findViewById(R.id.layout2);
		itemView.image_view1 = (ImageView) convertView.findViewById(R.id.image_view1);
		itemView.image_view1.setOnClickListener(magazineClick);
		itemView.image_view2 = (ImageView) convertView.findViewById(R.id.image_view2);
		itemView.image_view2.setOnClickListener(magazineClick);
		
		itemView.author_bg1 = (ImageView) convertView.findViewById(R.id.author_bg1);
		itemView.author_bg2 = (ImageView) convertView.findViewById(R.id.author_bg2);
		//编号
		itemView.title_num1 = (TextView) convertView.findViewById(R.id.title_num1);
		//标题
		itemView.title1 = (TextView) convertView.findViewById(R.id.title1);
		//作者名字
		itemView.author_name1 = (TextView) convertView.findViewById(R.id.author_name1);
		//浏览量
		itemView.liulan1 = (TextView) convertView.findViewById(R.id.liulan1);
		
		itemView.title_num2 = (TextView) convertView.findViewById(R.id.title_num2);
		//标题
		itemView.title2 = (TextView) convertView.findViewById(R.id.title2);
		//作者名字
		itemView.author_name2 = (TextView) convertView.findViewById(R.id.author_name2);
		//浏览量
		itemView.liulan2 = (TextView) convertView.findViewById(R.id.liulan2);
		
		itemView.image_view_tag1 = (ImageView) convertView.findViewById(R.id.image_view_tag1);
		itemView.image_view_tag2 = (ImageView) convertView.findViewById(R.id.image_view_tag2);
	}
	
	/**
	 * Rank labels depend on list position, not on item data. Position 0 shows "NO.1" on the first
	 * cover and hides the second slot; position 1 shows "NO.2" and "NO.3"; any later row shows
	 * both covers unlabelled. The top three therefore span the first two rows.
	 */
	private void showView(ItemView itemView,RankData item,int position) {
		if(item.getDarenList()!=null && item.getDarenList().size()>0){
			itemView.layout_daren.setVisibility(View.VISIBLE);
			// Entries past index 8 are ignored because only nine grid cells exist. Every cell is
			// cleared first, so with fewer than nine daren the unused cells stay empty and a tap
			// there does nothing.
			clearDaren(itemView.author_bg_11, itemView.author_name_11);
			clearDaren(itemView.author_bg_12, itemView.author_name_12);
			clearDaren(itemView.author_bg_13, itemView.author_name_13);
			clearDaren(itemView.author_bg_21, itemView.author_name_21);
			clearDaren(itemView.author_bg_22, itemView.author_name_22);
			clearDaren(itemView.author_bg_23, itemView.author_name_23);
			clearDaren(itemView.author_bg_31, itemView.author_name_31);
			clearDaren(itemView.author_bg_32, itemView.author_name_32);
			clearDaren(itemView.author_bg_33, itemView.author_name_33);
			// Index i fills the cell in row i/3+1, column i%3+1; for example, i=4 lands in
			// author_bg_22. The cell also stores the SquareDaren as its tag for authorClick.
			for(int i=0;i<item.getDarenList().size();i++){
				SquareDaren daren = item.getDarenList().get(i);
				if(i==0){
					imageLoader.displayImage(daren.avatar, itemView.author_bg_11);
					// Nicknames are capped at 8 characters, so "abcdefghij" becomes "abcdefgh...".
					itemView.author_name_11.setText(showText(daren.nick,8));
					itemView.author_bg_11.setTag(daren);
				}else if(i==1){
					imageLoader.displayImage(daren.avatar, itemView.author_bg_12);
					itemView.author_name_12.setText(showText(daren.nick,8));
					itemView.author_bg_12.setTag(daren);
				}else if(i==2){
					imageLoader.displayImage(daren.avatar, itemView.author_bg_13);
					itemView.author_name_13.setText(showText(daren.nick,8));
					itemView.author_bg_13.setTag(daren);
				}else if(i==3){
					imageLoader.displayImage(daren.avatar, itemView.author_bg_21);
					itemView.author_name_21.setText(showText(daren.nick,8));
					itemView.author_bg_21.setTag(daren);
				}else if(i==4){
					imageLoader.displayImage(daren.avatar, itemView.author_bg_22);
					itemView.author_name_22.setText(showText(daren.nick,8));
					itemView.author_bg_22.setTag(daren);
				}else if(i==5){
					imageLoader.displayImage(daren.avatar, itemView.author_bg_23);
					itemView.author_name_23.setText(showText(daren.nick,8));
					itemView.author_bg_23.setTag(daren);
				}else if(i==6){
					imageLoader.displayImage(daren.avatar, itemView.author_bg_31);
					itemView.author_name_31.setText(showText(daren.nick,8));
					itemView.author_bg_31.setTag(daren);
				}else if(i==7){
					imageLoader.displayImage(daren.avatar, itemView.author_bg_32);
					itemView.author_name_32.setText(showText(daren.nick,8));
					itemView.author_bg_32.setTag(daren);
				}else if(i==8){
					imageLoader.displayImage(daren.avatar, itemView.author_bg_33);
					itemView.author_name_33.setText(showText(daren.nick,8));
					itemView.author_bg_33.setTag(daren);
				}
			}
		}else{
			itemView.layout_daren.setVisibility(View.GONE);
		}
		// Indices 0 and 1 are always read, so a non-null ranking array needs at least two
		// elements, though either element may be null.
		if(item.getRanking()!=null){
			SquareRanking ranking1 = item.getRanking()[0];
			SquareRanking ranking2 = item.getRanking()[1];
			if(ranking1!=null){
				itemView.layout1.setVisibility(View.VISIBLE);
				imageLoader.displayImage(ranking1.cover, itemView.image_view1);
				imageLoader.displayImage(ranking1.avatar, itemView.author_bg1);
				// The uid String tag is what authorBgClick compares against the user info.
				itemView.author_bg1.setTag(ranking1.uid);
				itemView.author_bg1.setOnClickListener(authorBgClick);
				// Titles are capped at 6 characters; for example, "Weekly Picks" shows as
				// "Weekly...".
				itemView.title1.setText(showText(ranking1.title,6));
				if(position==0){
					setNumber(itemView.title_num1, "NO.1", itemView.image_view_tag1);
				}else if(position==1){
					setNumber(itemView.title_num1, "NO.2", itemView.image_view_tag1);
				}else{
					setNumber(itemView.title_num1, null, itemView.image_view_tag1);
				}
				itemView.author_name1.setText(ranking1.nick);
				// browse is concatenated with a Chinese "people viewed" suffix, so 120 shows as
				// "120人浏览".
				itemView.liulan1.setText(ranking1.browse+"人浏览");
				itemView.image_view1.setTag(ranking1);
			}
			// The first row always hides the second slot, even when ranking2 exists, so the NO.1
			// cover stands alone.
			if(position==0 || ranking2==null){
				itemView.layout2.setVisibility(View.GONE);
			}else{
				itemView.layout2.setVisibility(View.VISIBLE);
				imageLoader.displayImage(ranking2.cover, itemView.image_view2);
				imageLoader.displayImage(ranking2.avatar, itemView.author_bg2);
				itemView.author_bg2.setTag(ranking2.uid);
				itemView.author_bg2.setOnClickListener(authorBgClick);
				itemView.title2.setText(showText(ranking2.title,6));
				if(position==1){
					setNumber(itemView.title_num2, "NO.3",itemView.image_view_tag2);
				}else{
					setNumber(itemView.title_num2, null, itemView.image_view_tag2);
				}
				itemView.author_name2.setText(ranking2.nick);
				itemView.liulan2.setText(ranking2.browse+"人浏览");
				itemView.image_view2.setTag(ranking2);
			}
		}
	}
	
	/**
	 * Resets one grid cell so a recycled row does not show the previous item's daren. Passing a
	 * null URI makes the loader drop the old avatar for this view, and the null tag makes
	 * authorClick ignore taps.
	 */
	private void clearDaren(ImageView bg, TextView name){
		imageLoader.displayImage(null, bg);
		name.setText("");
		bg.setTag(null);
	}
	
	/**
	 * Returns "" for null, the first length characters plus "..." when the string is longer, and
	 * the string unchanged when its length is at most length.
	 */
	private String showText(String string,int length){
		if(string==null){
			string = "";
		}else if(string.length()>length){
			string = string.substring(0, length)+"...";
		}
		return string;
	}
	
	/**
	 * The number text and its tag image always share one visibility: both are shown with
	 * truenumber, or both are hidden when it is null.
	 */
	private void setNumber(TextView textView,String truenumber,ImageView image_view_tag){
		if(truenumber!=null){
			textView.setVisibility(View.VISIBLE);
			image_view_tag.setVisibility(View.VISIBLE);
			textView.setText(truenumber);
		}else{
			textView.setVisibility(View.GONE);
			image_view_tag.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Per-row holder stored as the row view's tag. Grid fields are suffixed row then column (11 to
	 * 33), and the suffixes 1 and 2 mark the two cover slots.
	 */
	private class ItemView{
		RelativeLayout layout_daren;
		ImageView author_bg_11;
		ImageView author_bg_12;
		ImageView author_bg_13;
		ImageView author_bg_21;
		ImageView author_bg_22;
		ImageView author_bg_23;
		ImageView author_bg_31;
		ImageView author_bg_32;
		ImageView author_bg_33;
		TextView author_name_11;
		TextView author_name_12;
		TextView author_name_13;
		TextView author_name_21;
		TextView author_name_22;
		TextView author_name_23;
		TextView author_name_31;
		TextView author_name_32;
		TextView author_name_33;
		
		RelativeLayout layout1;
		RelativeLayout layout2;
		ImageView image_view1;
		ImageView image_view2;
		ImageView author_bg1;
		ImageView author_bg2;
		TextView title_num1;
		TextView title1;
		TextView author_name1;
		TextView liulan1;
		TextView title_num2;
		TextView title2;
		TextView author_name2;
		TextView liulan2;
		ImageView image_view_tag1;
		ImageView image_view_tag2;
	}
	
	/**
	 * Instance initializers run before the constructor body, so this shared loader is set before
	 * any getView call despite being declared last.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
}
