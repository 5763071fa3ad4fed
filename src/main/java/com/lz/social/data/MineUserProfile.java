/*
 * Parses a user's profile page reply into four parts held by this object: basic relation data, the
 * user's own details, enterprise details and the list of magazines. The constructor creates all
 * four parts, so none of them is null before parsing. JsonToObject reads "basic" first because its
 * type decides whether the "qiye" object is read. Everything runs in one try block, so any missing
 * required part logs the error and returns null.
 */
package com.lz.social.data;

import com.bravilin.data.vo.BaseObject;
import com.bravilin.util.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineUserProfile extends BaseObject<MineUserProfile>{
	//关系类型的值
    //未知
    public static final String RELATION_UNKNOWN  = "30";
    //同一个人
    public static final String RELATION_SAMEPER  = "40";
    //未关注
    public static final String RELATION_UNFOCUS  = "20";
    //已关注
    public static final String RELATION_FOCUSED = "10";
    
    //性别类型的值
    //男
    public static final int SEX_MALE = 10;
    //女
    public static final int SEX_FEMALE = 20;
    //未知
    public static final int SEX_SECRET = 30;
    
    //用户类型
    //个人
	public static final int TYPE_PERSON = 10;	
	//商家
    public static final int TYPE_BUSSINESS = 20;
    

	/**
	 * basic is a non-static inner class, so it can only be created through a MineUserProfile
	 * instance, as the constructor does.
	 */
	public class basic{
		//当前用户
        public String frmuid;
        //请求的对方的用户Id
        public String requid;
        //对方帐号与当前帐号的关系类型
        public String relation;
        //用户类型
		public int type;
		
		public basic(){
			frmuid = "";
			requid = "";
			relation = "";
			type = 0;
		}
	}
	
	/**
	 * Also a non-static inner class; its sex, fans and focus values are ints that start at 0.
	 */
	public class user{
        //昵称
        public String nick;
        //签名
        public String signature;
        //性别
        public int sex;
        //粉丝人数
        public int fans;
        //关注人数
        public int focus;
        //头像图片
        public String avatarURL;
        //用户背景图片
        public String background;
        
        public user(){
        	nick = "";
        	signature = "";
        	sex = 0;
        	fans = 0;
        	focus = 0;
        	avatarURL = "";
        	background = "";
        }
	}
	
	/**
	 * A static nested class, so it can be created without a MineUserProfile instance; focusItems
	 * holds the uid and avatar of each highlighted follower.
	 */
	public static class qiye{
        //企业名称
        public String name;
        //企业签名
        public String signature;
        //LOGO URL
        public String avatarURL;
        //背景图
        public String background;
        //网页URL
        public String url;
        //企业信息
        public String detail;
        //企业粉丝
        public String fans;
        //HOT关注
        public ArrayList<focus> focusItems;
        
        public static class focus {
            //用户UID
            public String uid;
            //HOT用户的头像
            public String avatarURL;
            
            public focus(){
            	uid = "";
            	avatarURL = "";
            }
        }
        
        public qiye(){
        	name = "";
        	signature = "";
        	avatarURL = "";
        	background = "";
        	detail = "";
        	fans = "";
        	url = "";
        	focusItems = new ArrayList<qiye.focus>();
        }
    }
	
	public static class magazine{
		//杂志ID
        public String mid;
        //点击URL
        public String clickURL;
        //杂志标题
        public String title;
        //封面地址
        public String coverURL;
        //归档日期
        public String date;
        //浏览人数
        public int browse;
        //点赞人数
        public int like;
        
        public magazine(){
        	mid = "";
        	clickURL = "";
        	title = "";
        	coverURL = "";
        	date = "";
        	browse = 0;
        	like = 0;
        }
    }
	
	//基本信息
	public basic basicItem;
	//用户信息
	public user userItem;
	//企业信息，仅在用户类别为企业时有效
	public qiye qiyeItem;
	//用户杂志集合
	public ArrayList<magazine> magazineItems;
	
	public MineUserProfile(){
		basicItem = new basic();
		userItem = new user();
		qiyeItem = new qiye();
		magazineItems = new ArrayList<MineUserProfile.magazine>();
	}
	
	@Override
	public MineUserProfile JsonToObject(JSONObject jsonObj) {
		try {
			
			// getJSONObject throws when "basic" or "user" is missing, which ends parsing and
			// returns null.
			JSONObject basicjsonObj = jsonObj.getJSONObject("basic");
			basicItem.frmuid = optString(basicjsonObj, "frmuid", "");
			basicItem.requid = optString(basicjsonObj, "requid", "");
			basicItem.relation = optString(basicjsonObj, "relation", "");
			// A missing type counts as a personal account, so the enterprise block below is
			// skipped.
			basicItem.type = optInt(basicjsonObj, "type", TYPE_PERSON);
			
			JSONObject userjsonObj = jsonObj.getJSONObject("user");
			userItem.nick = optString(userjsonObj, "nick", "");
			userItem.signature = optString(userjsonObj, "signature", "");
			// A missing sex falls back to SEX_SECRET, which is 30, not 0.
			userItem.sex = optInt(userjsonObj, "sex", SEX_SECRET);
			userItem.fans = optInt(userjsonObj, "fans", 0);
			userItem.focus = optInt(userjsonObj, "focus", 0);
			userItem.avatarURL = optString(userjsonObj, "avatar", "");
			userItem.background = optString(userjsonObj, "background", "");
			
			// Only type 20 reads the "qiye" key; for any other type, qiyeItem keeps the empty
			// values set in its constructor.
			if (basicItem.type == TYPE_BUSSINESS){
				JSONObject qiyejsonObj = jsonObj.getJSONObject("qiye");
				qiyeItem.name = optString(qiyejsonObj, "name", "");
				qiyeItem.signature = optString(qiyejsonObj, "signature", "");
				qiyeItem.avatarURL = optString(qiyejsonObj, "avatar", "");
				qiyeItem.background = optString(qiyejsonObj, "background", "");
				qiyeItem.detail = optString(qiyejsonObj, "detail", "");
				qiyeItem.fans = optString(qiyejsonObj, "fans", "");
				// The enterprise web page address is read from the "click" key, not from "url".
				qiyeItem.url = optString(qiyejsonObj, "click", "");
				
				// For an enterprise account the "focus" array is required: if it is missing, the
				// exception returns null even though basic and user are already filled.
				JSONArray focusArray = qiyejsonObj.getJSONArray("focus");
				qiye.focus focus = null;
				JSONObject object = null;
				for (int i = 0; i < focusArray.length(); i ++ ){
					focus = new MineUserProfile.qiye.focus();
					object = focusArray.getJSONObject(i);
					focus.uid = optString(object, "uid", "");
					focus.avatarURL = optString(object, "avatar", "");
					qiyeItem.focusItems.add(focus);
				}
			}
			
			magazine mag = null;
			// The "magazine" array is required for every account. An empty array gives an empty
			// list, and a missing one returns null.
			JSONArray array = jsonObj.getJSONArray("magazine");
			JSONObject maObject = null;
			// Items are appended, so calling JsonToObject twice on the same object lists each
			// magazine twice.
			for (int i = 0; i < array.length(); i ++ ){
				mag = new MineUserProfile.magazine();
				maObject = array.getJSONObject(i);
				mag.mid = optString(maObject, "mid", "");
				mag.clickURL = optString(maObject, "click", "");
				mag.title = optString(maObject, "title", "");
				mag.coverURL = optString(maObject, "cover", "");
				mag.date = optString(maObject, "date", "");
				mag.browse = optInt(maObject, "browse", 0);
				mag.like = optInt(maObject, "like", 0);
				magazineItems.add(mag);
			}
		} catch (Exception e) {
			LogUtils.e(e);
			// Fields filled before the failure stay on this object, but the caller receives null
			// and cannot reach them through the return value.
			return null;
		}
		
		return this;
	}

}
